/*
 * These tests cover the setup path end to end. The home screen shows setup text without
 * notification access and guide text with it. The setup button enables ListenerStateReceiver and
 * opens the listener settings, and returning to home starts ActivationCheckingService. That
 * service stops itself once the listener connects, or posts a failure notice with two actions when
 * its timeout expires. Access is granted by writing Settings.Secure, and connection is simulated
 * through NevoListener's callbacks. Connection state is read through the static
 * NevoListener.isConnected, so it outlives each test; the @After method and
 * FormulaRequestActivityTest both rely on the public connect to reset it.
 */
package com.rennotix.nevo.setup;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.rennotix.nevo.ListenerStateReceiver;
import com.rennotix.nevo.NevoStart;
import com.rennotix.nevo.SettingsActivity;
import com.rennotix.nevo.engine.NevoGearSink;
import com.rennotix.nevo.engine.NevoListener;
import com.rennotix.nevo.mobile.NevoHomeActivity;
import com.rennotix.nevo.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	static Application app() { return RuntimeEnvironment.getApplication(); }

	/** The user grants Nevo's listener notification access (the host's part). */
	static void grantAccess() {
		// Writes NevoListener as the only enabled listener, replacing any earlier value.
		Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", new ComponentName(app(), NevoListener.class).flattenToString());
	}

	/** Android connects (or disconnects) Nevo's listener. */
	public static NevoListener connect(final boolean connected) {
		// A new service instance each time; whether the engine is online is read through the
		// static NevoListener.isConnected.
		final NevoListener listener = Robolectric.buildService(NevoListener.class).create().get();
		if (connected) listener.onListenerConnected();
		else listener.onListenerDisconnected();
		// Lets receivers and notices triggered by the callback run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return listener;
	}

	@After public void disconnect() {
		// Skipped when already offline, so tests that never connected trigger no disconnect
		// callback.
		if (NevoListener.isConnected()) connect(false);
	}

	static List<String> screen(final Activity activity) {
		// Idles first so the views reflect everything posted during launch.
		shadowOf(Looper.getMainLooper()).idle();
		return NevoStart.texts(activity.getWindow().getDecorView());
	}

	static List<Notification> notices() {
		return shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Finds a posted notification by its title resource and returns null when none matches.
	 */
	static Notification notice(final int title) {
		for (final Notification notice : notices())
			if (app().getString(title).equals(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) return notice;
		return null;
	}

	static boolean receiverEnabled() {
		// Only an explicit ENABLED state counts; the default state reads as not enabled.
		return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), ListenerStateReceiver.class))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	@Test public void homeShowsSetupWithoutAccessAndGuideWithIt() throws Exception {
		assertTrue(screen(NevoStart.launch()).contains(app().getString(R.string.setup_text)));
		grantAccess();
		assertTrue(screen(NevoStart.launch()).contains(app().getString(R.string.guide_text)));
	}

	@Test public void setUpSendsToAccessSettingsAndWatchesOnReturn() {
		final ActivityController<NevoHomeActivity> home = Robolectric.buildActivity(NevoHomeActivity.class).setup();
		home.get().findViewById(R.id.setup_button).performClick();
		assertTrue(receiverEnabled());
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		// Going back through restart to resume stands for the user returning from the settings
		// screen, which is when the watch service is expected to start.
		home.pause().stop().restart().start().resume();
		assertEquals(ActivationCheckingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	static ActivationCheckingService watch() {
		// Started with flags 0 and start id 1, as a single plain start.
		return Robolectric.buildService(ActivationCheckingService.class).create().startCommand(0, 1).get();
	}

	@Test public void watchStopsWhenTheEngineComesOnlineBeforeTimeout() {
		grantAccess();
		final ActivationCheckingService watch = watch();
		assertNotNull(shadowOf(watch).getLastForegroundNotification());
		// The listener connects one second in, and ten more seconds pass; the watch has stopped
		// itself and posted no failure notice.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		connect(true);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(shadowOf(watch).isStoppedBySelf());
		assertNull(notice(R.string.setup_n_title_activation_failure));
	}

	/** The user taps the action: Android starts what it holds; gives what that opens in the end. */
	static Intent tap(final Notification.Action action) throws Exception {
		action.actionIntent.send();
		Robolectric.buildActivity(NevoGearSink.class, shadowOf(app()).getNextStartedActivity()).create();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test public void watchTimesOutWithAFailureNoticeWhoseActionsWork() throws Exception {
		grantAccess();		// The listener does not connect.
		final ActivationCheckingService watch = watch();
		// Still running at four seconds and stopped by six, so the timeout falls between them.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertFalse(shadowOf(watch).isStoppedBySelf());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shadowOf(watch).isStoppedBySelf());
		final Notification failure = notice(R.string.setup_n_title_activation_failure);
		// The first action opens this package's application details, and the second opens the
		// compatibility web page.
		final Intent settings = tap(failure.actions[0]);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
		assertEquals("https://nevo.example/compatibility", tap(failure.actions[1]).getDataString());
	}

	@Test public void appSettingsFallBackToTheWebPage() {
		// With checkActivities on, starting an activity that nothing resolves fails. Only the
		// https browser filter is registered, so openAppSettings must fall back to the web page.
		shadowOf(app()).checkActivities(true);
		final IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("https");
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		final ComponentName component = new ComponentName("com.example.browser", "com.example.browser.Browser");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, browser);
		ActivationCheckingService.openAppSettings(app());
		assertEquals("https://nevo.example/compatibility", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test public void receiverPostsOneNoticeWhenTheStateSettles() {
		// Turns the receiver on first. The disconnect below counts as still waiting, so the
		// receiver stays on and nothing is posted.
		ListenerStateReceiver.setListenerEnabled(app(), true);
		grantAccess();
		connect(false);						// Waiting: not settled
		assertTrue(receiverEnabled());
		assertTrue(notices().isEmpty());
		// Connecting settles the state: the receiver turns itself off and exactly one notice opens
		// SettingsActivity.
		connect(true);
		assertFalse(receiverEnabled());
		assertEquals(1, notices().size());
		assertEquals(SettingsActivity.class.getName(), shadowOf(notice(R.string.state_notice_active).contentIntent).getSavedIntent().getComponent().getClassName());
		// With the receiver off, a later change adds no further notice.
		connect(false);
		assertEquals(1, notices().size());
	}

	@Test public void settingsScreenTakesTheForwardedIntentAndTellsTheState() {
		// The INTERNAL category is the same one ExtStart's filter adds, and the manifest resolves
		// this intent to SettingsActivity.
		final Intent forwarded = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
				.addCategory("com.rennotix.nevo.category.INTERNAL");
		assertEquals(SettingsActivity.class.getName(), app().getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
		forwarded.setClass(app(), SettingsActivity.class);
		assertTrue(screen(Robolectric.buildActivity(SettingsActivity.class, forwarded).setup().get()).contains(app().getString(R.string.setup_text)));
		// The same screen shows the active text once the engine is online.
		connect(true);
		assertTrue(screen(Robolectric.buildActivity(SettingsActivity.class).setup().get()).contains(app().getString(R.string.setup_text_active)));
	}
}
