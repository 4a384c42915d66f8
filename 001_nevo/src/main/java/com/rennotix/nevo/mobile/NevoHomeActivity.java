/*
 * Home screen that sets up the toolbar and status bar, and chooses its first fragment based on
 * whether this app's notification listener is enabled. Before Android M it also starts
 * IconUploadService. When access is missing, SetupFragment is shown on every creation. Otherwise
 * GuideFragment is shown only on a fresh start, not when state is being restored. On destroy it
 * unregisters from the activity, theme and service trackers.
 */
package com.rennotix.nevo.mobile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.rennotix.nevo.mobile.service.IconUploadService;

import unnamed.ActivityTracker;
import unnamed.BaseActivity;
import unnamed.GuideFragment;
import unnamed.ServiceTracker;
import unnamed.SetupFragment;
import unnamed.ThemeManager;

public class NevoHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nevo_home);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            startService(new Intent(this, IconUploadService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.green_dark));

        // The setup screen receives KEY_FLAG set to false through its arguments Bundle.
        if (!isNotificationAccessEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SetupFragment.KEY_FLAG, false);
            showFragment(SetupFragment.class, bundle);
        } else if (savedInstanceState == null)
            showFragment(GuideFragment.class, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().unregister(this);
        ThemeManager.getInstance().unregister(this);
        ServiceTracker.getInstance().unregister(this);
    }

    /**
     * Reads the secure setting as a colon-separated list of flattened component names. For
     * example, "a/.A:b/.B" splits into two names. The method returns true as soon as one listed
     * service belongs to this app's uid. Entries that cannot be parsed or whose service is not
     * found are skipped. An empty or missing setting gives false.
     */
    public boolean isNotificationAccessEnabled() {
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    try {
                        if (getPackageManager().getServiceInfo(cn, 0).applicationInfo.uid == android.os.Process.myUid()) {
                            return true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports the container view from activity_nevo_home to the base class.
     */
    @Override
    public int getContainerId() {
        return R.id.container;
    }

}
