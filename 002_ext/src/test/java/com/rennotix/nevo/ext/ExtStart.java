/*
 * The launch mimics Android: Nevo is installed in the shadow package manager with its settings
 * activity and filter, then the plain notification-preferences intent is resolved. The class that
 * intent resolves to is loaded from this test classpath and created with the intent made explicit.
 * start only prints the outcome, while NotificationPreferencesForwardTest reuses both helpers with
 * assertions.
 */
package com.rennotix.nevo.ext;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts 002_ext in Robolectric, its host here, as Android does: the system's app-notification-settings
 * intent goes to the activity that the manifest resolves. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtStart {

	/**
	 * The component that forwards are expected to name exactly.
	 */
	static final ComponentName NEVO_SETTINGS = new ComponentName("com.rennotix.nevo.mobile", "com.rennotix.nevo.SettingsActivity");

	/** Nevo as Android knows it from Nevo's manifest: the internal activity's filter, under the given uid. */
	static void installNevo(final int uid) {
		final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		final PackageInfo nevo = new PackageInfo();
		nevo.packageName = NEVO_SETTINGS.getPackageName();
		nevo.applicationInfo = new ApplicationInfo();
		nevo.applicationInfo.packageName = nevo.packageName;
		// The uid is a parameter so tests can install Nevo under this process's uid or a different
		// one. forwardsToNevosInternalActivity installs it under this process's uid and gets a
		// forward; finishesWhenNothingMatches uses another uid and gets none.
		nevo.applicationInfo.uid = uid;
		pm.installPackage(nevo);
		final ActivityInfo activity = new ActivityInfo();
		activity.packageName = nevo.packageName;
		activity.name = NEVO_SETTINGS.getClassName();
		activity.applicationInfo = nevo.applicationInfo;
		pm.addOrUpdateActivity(activity);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);
		filter.addCategory("com.rennotix.nevo.category.INTERNAL");
		pm.addIntentFilterForActivity(NEVO_SETTINGS, filter);
	}

	/** Sends the system's intent to the activity that it resolves to, and gives that activity. */
	static Activity sendNotificationPreferences() throws Exception {
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);
		final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// finishesWhenNothingMatches calls this with no Nevo installed and still gets an activity,
		// so this module's own manifest supplies a match.
		final ResolveInfo resolved = pm.resolveActivity(intent, 0);
		System.out.println("Resolved to: " + resolved.activityInfo.name);
		// Made explicit so the created activity receives the intent as addressed to it.
		intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
		// The resolved class must be on this classpath; asSubclass throws if it is not an
		// Activity.
		return Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).create().get();
	}

	@Test public void start() throws Exception {
		installNevo(android.os.Process.myUid());
		final Activity activity = sendNotificationPreferences();
		final Intent forwarded = shadowOf(activity).getNextStartedActivity();
		System.out.println("Finished: " + activity.isFinishing());
		// Prints the target component and its categories, or "nothing" when no activity was
		// started.
		System.out.println("Forwarded to: " + (forwarded == null ? "nothing" : forwarded.getComponent().flattenToShortString() + " " + forwarded.getCategories()));
	}
}
