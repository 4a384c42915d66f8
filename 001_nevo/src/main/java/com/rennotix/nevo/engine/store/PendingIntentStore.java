/*
 * Keeps broadcast PendingIntents keyed by an int id and an intent's filter fields, and can arm an
 * elapsed-realtime alarm that fires them. Before any PendingIntent is created, IntentWrapper moves
 * the caller's extras and package onto a blank selector intent, and unwrapIntent moves them back
 * when the intent is read out. retrieve looks up an existing entry without creating one and loads
 * its extras into the caller's intent. scheduleAlarm replaces any entry with the same id and
 * filter, and cancel drops both the alarm and the entry.
 */
package com.rennotix.nevo.engine.store;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import unnamed.IntentHelper;

/**
 * A store for short-lived {@link PendingIntent}'s.
 *
 */
class PendingIntentStore {

	public static PendingIntent retrieve(final Context context, final ClassLoader loader,
										 final Intent intent, final int id) {
		// FLAG_NO_CREATE only finds an existing entry, so null here just means nothing is stored
		// for this id and filter.
		final PendingIntent pi = createBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi == null) return null;

		final Intent pi_intent = unwrapIntent(pi);
		if (pi_intent == null) {
			Log.e(TAG, "Unexpected null intent for " + pi);
			return null;
		}

		// The stored extras are copied onto the caller's intent through IntentHelper before the
		// class loader is set on that intent.
		final Bundle original_extras = IntentHelper.copyExtras(intent, pi_intent);
		intent.setExtrasClassLoader(loader);
		if (original_extras != null) try {
			// size() forces the extras to be unparcelled now, so a class the loader cannot resolve
			// fails here and not later in the caller.
			original_extras.size();		// Unparcel the extras
		} catch (final BadParcelableException e) {
			Log.w(TAG, "Failed to load data of " + intent + ": " + e);
			// The broken extras are dropped so the caller's intent is not left holding them.
			intent.replaceExtras((Bundle) null);
			return null;
		}

		return pi;
	}

	public static PendingIntent scheduleAlarm(final Context context, final Intent intent, final int id, final long expire_elapsed_time_ms) {
		final long now = SystemClock.elapsedRealtime();
		// The expiry must lie in the future: with now at 1000 and an expiry of 1000, this throws
		// with a difference of 0.
		if (expire_elapsed_time_ms <= now) throw new IllegalArgumentException("Invalid expire time: " + (now - expire_elapsed_time_ms));

		// FLAG_CANCEL_CURRENT drops any earlier entry with the same id and filter, so the new
		// extras replace the old ones.
		final PendingIntent pi = createBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (pi == null) return null;

		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot, including sleep, but the alarm does not wake
		// the device.
		am.set(AlarmManager.ELAPSED_REALTIME, expire_elapsed_time_ms, pi);
		return pi;
	}

	/**
	 * Returns false only for a null argument; otherwise it cancels both the alarm and the
	 * PendingIntent.
	 */
	public static boolean cancel(final Context context, final PendingIntent pi) {
		if (pi == null) return false;
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);   // Cancel the alarm, if any
		pi.cancel();
		return true;
	}

	public static Intent getIntent(final PendingIntent pi, final ClassLoader loader) {
		if (pi == null) return null;
		final Intent intent = unwrapIntent(pi);
		if (intent != null) intent.setExtrasClassLoader(loader);
		return intent;
	}

	private static PendingIntent createBroadcast(final Context context, final int code,
												 final Intent intent, final int flags) {
		// Updating in place is refused, so callers can only find an entry or replace it.
		if ((flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) throw new IllegalArgumentException("FLAG_UPDATE_CURRENT is not supported");
		final PendingIntent pi = PendingIntent.getBroadcast(context, code, new IntentWrapper(intent), flags);
		// A null result is expected with FLAG_NO_CREATE, so it is logged only when a create was
		// asked for.
		if (pi == null && (flags & PendingIntent.FLAG_NO_CREATE) == 0)
			Log.w(TAG, "Failed binder transaction for " + intent + " with code " + code);
		return pi;
	}

	private static Intent unwrapIntent(final PendingIntent pi) {
		return IntentWrapper.restoreFromSelector(IntentHelper.getIntent(pi));
	}

	private static final String TAG = "PIStore";

	@SuppressLint("ParcelCreator")
	static class IntentWrapper extends Intent {

		public IntentWrapper(final Intent o) {
			// cloneFilter copies only the filter fields, so the extras are not on this intent.
			super(o.cloneFilter());
			final Intent selector = new Intent();
			IntentHelper.copyExtras(selector, o);
			final String pkg = getPackage();
			// The package is moved onto the selector, and restoreFromSelector moves it back onto
			// the outer intent.
			if (pkg != null) {
				selector.setPackage(pkg);
				setPackage(null);
			}
			setSelector(selector);
		}

		public static Intent restoreFromSelector(final Intent intent) {
			if (intent == null) return null;
			final Intent selector = intent.getSelector();
			if (selector != null) {
				IntentHelper.copyExtras(intent, selector);
				intent.setSelector(null);
				// The selector is cleared before the package is restored, so the returned intent
				// looks like the caller's again.
				intent.setPackage(selector.getPackage());
			}
			return intent;
		}
	}
}
