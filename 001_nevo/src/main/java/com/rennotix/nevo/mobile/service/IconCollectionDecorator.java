/*
 * A notification decorator that records the small icon of each notification it processes in the
 * ICON_PREFERENCE shared preferences. Each icon is keyed by package, installed version, resource
 * id and level. For each key it sets a seen flag and, once, a hash of the icon's PNG. Binding with
 * the icon-client action returns a separate DecoratorBinderImpl instead of the decorator's usual
 * binder.
 */
package com.rennotix.nevo.mobile.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;

import unnamed.NotificationDecorator;
import unnamed.DecoratorBinder;
import unnamed.DecoratorBinderImpl;

public class IconCollectionDecorator extends NotificationDecorator {

    public PackageManager mPM;

    private DecoratorBinder mBinder = new DecoratorBinderImpl(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // mPM must be set here before apply runs, because save passes it to computeMd5.
        mPM = getPackageManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        // Any other action keeps the binder from the base class, so both kinds of client can bind
        // to the same service.
        if (getResources().getString(R.string.icon_decorator_client_action).equals(intent.getAction())) {
            return mBinder;
        }

        return binder;
    }

    @Override
    protected void apply(StatusBarNotificationEvo evo) {
        StatusBarIcon icon = new StatusBarIcon(evo, getPackageManager());

        try {
            save(icon);
        } catch (PackageManager.NameNotFoundException e) {
            // The package is gone; nothing to save.
        }
    }

    /**
     * Icons with no resource id are skipped entirely.
     */
    private void save(StatusBarIcon icon) throws PackageManager.NameNotFoundException {
        if (icon.hasResource()) {
            String uniqueKey = icon.getUniqueKey(getPackageManager());
            Log.d("IconDecorator", "icon saving: " + uniqueKey);
            // The "icon_" flag is written only when it is still at its default of 0, so repeated
            // notifications leave it at 1.
            if (getSharedPreferences("ICON_PREFERENCE", MODE_PRIVATE).getInt("icon_" + uniqueKey, 0) == 0) {
                getSharedPreferences("ICON_PREFERENCE", MODE_PRIVATE).edit().putInt("icon_" + uniqueKey, 1).apply();
            }

            // The hash is computed only while no "md5_" entry exists. If computeMd5 returns null,
            // putString stores nothing, so a later notification tries again.
            if (getSharedPreferences("ICON_PREFERENCE", MODE_PRIVATE).getString("md5_" + uniqueKey, null) ==  null) {
                getSharedPreferences("ICON_PREFERENCE", MODE_PRIVATE).edit().putString("md5_" + uniqueKey, icon.computeMd5(mPM)).apply();
            }
        }
    }


}
