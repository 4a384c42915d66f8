/*
 * Makes PendingIntents that carry an Action's class name, and, as the receiving end, loads that
 * class and runs its instance. A hub from from(context) is only for making intents; the receiver
 * side needs no state.
 */
package com.rennotix.nevo.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennotix.nevo.engine.NevoGearSink;

/**
 * PendingIntents that run an action inside Nevo: a tap starts {@link NevoGearSink}, which re-sends the
 * intent as a broadcast to this receiver, which runs the action.
 */
public class PendingIntentHub extends BroadcastReceiver {

	/**
	 * An action's class holds its one instance in the static field INSTANCE.
	 */
	public interface Action {
		void run(Context context);
	}

	public static PendingIntentHub from(final Context context) {
		final PendingIntentHub hub = new PendingIntentHub();
		// Only get needs this context; an instance the system creates to deliver a broadcast
		// leaves it null, and onReceive uses its argument instead.
		hub.context = context;
		return hub;
	}

	/**
	 * Each action gets its own request code, so that its PendingIntent is not another action's.
	 */
	public PendingIntent get(final Action action) {
		final String name = action.getClass().getName();
		final Intent intent = new Intent(ACTION_RUN).setClass(context, NevoGearSink.class).putExtra(EXTRA_ACTION, name);
		// FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent that already exists under
		// the same request code; FLAG_IMMUTABLE stops the sender from filling in the intent.
		return PendingIntent.getActivity(context, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override public void onReceive(final Context context, final Intent intent) {
		try {
			((Action) Class.forName(intent.getStringExtra(EXTRA_ACTION)).getField("INSTANCE").get(null)).run(context);
		} catch (final ReflectiveOperationException e) {
			Log.e(TAG, "Unknown action: " + intent.getStringExtra(EXTRA_ACTION), e);
		}
	}

	private Context context;

	private static final String ACTION_RUN = "com.rennotix.nevo.action.RUN";
	private static final String EXTRA_ACTION = "action";
	private static final String TAG = "Nevo.PIHub";
}
