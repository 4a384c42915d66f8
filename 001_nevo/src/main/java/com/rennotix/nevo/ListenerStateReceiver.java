/*
 * Reacts to any broadcast by reading the engine state and, once Engine reports it settled, turns
 * its own manifest component off and posts a notice built from that state; an unsettled state
 * leaves everything unchanged for the next broadcast.
 */
package com.rennotix.nevo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import unnamed.Engine;
import unnamed.Notifier;

public class ListenerStateReceiver extends BroadcastReceiver {

	/**
	 * Enables or disables this receiver's component. DONT_KILL_APP keeps the running process alive
	 * while the setting changes.
	 */
	public static void setListenerEnabled(final Context context, final boolean enable) {
		final PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, ListenerStateReceiver.class),
									  enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									  PackageManager.DONT_KILL_APP);
	}

	@Override public void onReceive(Context context, Intent intent) {
		final int state = Engine.getState(context);
		if (! Engine.isSettled(state)) return;
		// The receiver disables itself before posting, so later broadcasts reach it only after
		// setListenerEnabled(context, true) is called again.
		setListenerEnabled(context, false);
		Notifier.post("ListenerStateReceiver", this, SettingsActivity.buildStateNotice(context, state));
	}
}
