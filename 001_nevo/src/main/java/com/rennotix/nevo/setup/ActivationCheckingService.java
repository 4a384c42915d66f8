/*
 * Runs as a foreground service that shows a checking notification and waits for the engine to
 * reach one of four states. It polls Engine.getState every 200 ms on a single Handler, while a
 * second callback fires after the timeout. Whichever runs first clears all pending callbacks
 * through the shared handler, so only one outcome happens. Success stops the service and removes
 * its notification. A timeout stops the service but keeps the notification detached, then posts a
 * failure notice offering settings and troubleshooting actions. The static helpers open the
 * compatibility web page or the engine's app details screen.
 */
package com.rennotix.nevo.setup;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.util.PendingIntentHub;

import unnamed.Channels;
import unnamed.Engine;
import unnamed.NotificationBuilder;
import unnamed.Notifier;
import unnamed.SettingsAction;
import unnamed.TroubleshootAction;
import unnamed.WebPages;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * Waits in foreground for the engine state, and notifies the failure if it does not settle before timeout.
 */
public class ActivationCheckingService extends Service {

	public static void openCompatibilityPage(final Context context) {
		WebPages.open(context, "https://nevo.example/compatibility");
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. If no activity
	 * handles app details, the compatibility page opens instead.
	 */
	public static void openAppSettings(final Context context) {
		try {
			final Uri uri = Uri.fromParts("package", context.getString(R.string.engine_pkg), null);
			context.startActivity(new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, uri).addFlags(FLAG_ACTIVITY_NEW_TASK));
		} catch (final ActivityNotFoundException e) {
			WebPages.open(context, "https://nevo.example/compatibility");
		}
	}

	@Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final NotificationBuilder builder = new NotificationBuilder(this, R.drawable.ic_stat_default);
		builder.title(R.string.setup_n_title_checking_activation);
		builder.text(R.string.setup_n_text_waiting_for_engine_online);
		// With a 5-second timeout this is 5000 ms, the same delay as the failure callback below.
		builder.timeout(ACTIVATION_CHECKING_TIMEOUT_SECONDS * 1_000L);
		builder.color(0xFF3367D6);
		Channels.ActivationCheck.startForeground(this, builder);
		// Pending callbacks from an earlier start are cleared first, so a repeated start does not
		// leave two timers or two polling loops running.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(this::showActivationFailure, ACTIVATION_CHECKING_TIMEOUT_SECONDS * 1_000L);
		// The state is checked every 200 ms until it is among those listed, or the timeout ends
		// the service.
		handler.postDelayed(this::checkActivationState, 200);
		return START_STICKY;
	}

	public final void checkActivationState() {
		final int state = Engine.getState(this);
		// Only these four values end the wait. Any other state reschedules another check in 200
		// ms.
		if (state == -1 || state == 0 || state == 1 || state == 2) {
			handler.removeCallbacksAndMessages(null);
			stopForegroundService(true);
		} else handler.postDelayed(this::checkActivationState, 200);
	}

	public final void showActivationFailure() {
		handler.removeCallbacksAndMessages(null);
		// False detaches instead of removing, leaving the checking notification in place while the
		// failure notice is posted.
		stopForegroundService(false);
		final Notifier notifier = Notifier.with(this);
		notifier.title(R.string.setup_n_title_activation_failure);
		final Notifier body = notifier.body().text(R.string.setup_n_text_activation_failure);
		body.action(R.string.action_settings, PendingIntentHub.from(this).get(SettingsAction.INSTANCE));
		body.action(R.string.action_troubleshoot, PendingIntentHub.from(this).get(TroubleshootAction.INSTANCE));
		body.show();
	}

	public final void stopForegroundService(final boolean remove_notification) {
		// From Android N the flag form of stopForeground is used, and older versions take the
		// boolean form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(remove_notification ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_DETACH);
		else stopForeground(remove_notification);
		stopSelf();
	}

	@Override public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * The Handler is created with the service on the main thread, so the polling and timeout
	 * callbacks run there in sequence.
	 */
	public final Handler handler = new Handler();

	private static final int ACTIVATION_CHECKING_TIMEOUT_SECONDS = 5;
}
