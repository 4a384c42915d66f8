/*
 * Uses standalone library classes under Robolectric. It covers a preference that opens its
 * address, two view groups that keep touches from their children, decorator helpers that resolve
 * edit and selected activities through the package manager, and parceling of decorator info. A
 * plain Activity serves as context and as window host.
 */
package com.rennotix.nevo.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;
import com.rennotix.nevo.mobile.common.component.BigContentCardView;
import com.rennotix.nevo.mobile.common.preference.LicenseAddressPreference;
import com.rennotix.nevo.mobile.views.FrameLayoutTouchDisabled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public parts that nothing in Nevo calls yet, used as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test public void licensePreferenceOpensItsAddress() {
        final LicenseAddressPreference preference = new LicenseAddressPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.address, "https://example.org/license").build());
        preference.performClick(null);
        // Returns the intent the click started, or null if nothing was started.
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/license"), opened.getData());
    }

    @Test public void childrenGetNoTouchButTheViewDoes() {
        // Both view groups go through the same checks, each with a fresh child and listener.
        for (final ViewGroup view : new ViewGroup[] { new BigContentCardView(activity), new FrameLayoutTouchDisabled(activity) }) {
            final List<Integer> touches = new ArrayList<>();
            final boolean[] clicked = { false };
            final Button child = new Button(activity);
            // The flag turns true only if the child receives a whole click.
            child.setOnClickListener(v -> clicked[0] = true);
            // The child fills the parent, so the touch point lands inside it.
            view.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // List.add returns true, so this listener consumes both events it sees.
            view.setOnTouchListener((v, event) -> touches.add(event.getAction()));
            activity.setContentView(view);
            // Measuring and laying out at 200 by 200 gives the child real bounds. Without them the
            // touch would miss the child and the check would pass whatever the view does.
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 200, 200);
            final long now = SystemClock.uptimeMillis();
            for (final int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
            assertFalse(clicked[0]);
            // The parent's own listener saw exactly the down and the up.
            assertEquals(2, touches.size());
        }
    }

    @Test public void decoratorActivitiesResolveByTheirUri() {
        final PackageManager pm = activity.getPackageManager();
        final ComponentName decorator = new ComponentName("com.example.decorator", "com.example.decorator.Bold");
        final ComponentName edit = new ComponentName("com.example.decorator", "com.example.decorator.Edit");
        // The Edit activity gets an EDIT filter in the preference category, on the decorator data
        // scheme.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_PREFERENCE);
        filter.addDataScheme("decorator");
        shadowOf(pm).addActivityIfNotPresent(edit);
        shadowOf(pm).addIntentFilterForActivity(edit, filter);
        // resolveEditActivity finds Edit for the Bold decorator of the same package.
        assertEquals(edit.getClassName(), NevoDecoratorInfo.resolveEditActivity(pm, decorator).activityInfo.name);
        // No activity is registered for the selected case, so it resolves to null.
        assertNull(NevoDecoratorInfo.resolveSelectedActivity(pm, decorator));
    }

    @Test public void decoratorInfoParcelKeepsEveryField() {
        // The arguments are 5, 1, 2, 3; the asserts below read 1 back as mode and 2 as rank.
        final NevoDecoratorInfo info = new NevoDecoratorInfo(new ComponentName("com.example.decorator", "com.example.decorator.Bold"), 5, 1, 2, 3);
        final Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        final NevoDecoratorInfo read = NevoDecoratorInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.getComponent(), read.getComponent());
        // Equal toString output checks the fields that toString prints.
        assertEquals(info.toString(), read.toString());
        assertEquals(1, read.getMode());
        assertEquals(2, read.getRank());
    }
}
