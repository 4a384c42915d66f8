/*
 * A settings preference that reads a string attribute from its XML declaration. When tapped, it
 * opens that string as a URI with an ACTION_VIEW intent, through the context it was built with.
 */
package com.rennotix.nevo.mobile.common.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.rennotix.nevo.mobile.R;

public class LicenseAddressPreference extends Preference {

    // Attribute
    private String address;

    /**
     * Kept because onClick needs a context to start the activity.
     */
    private Context context;

    public LicenseAddressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // The TypedArray is shared and must be recycled; the finally keeps that even if reading
        // the attribute throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LicenseAddress);
        try {
            address = a.getString(R.styleable.LicenseAddress_address);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.address));
        context.startActivity(intent);
    }
}
