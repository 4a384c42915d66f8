/*
 * Shows the setup fragment with a flag that tells whether the engine is active, and builds the
 * notice that reports the engine state and opens this screen.
 */
package com.rennotix.nevo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennotix.nevo.mobile.R;

import unnamed.BaseActivity;
import unnamed.Engine;
import unnamed.Notifier;
import unnamed.SetupFragment;

/**
 * The settings screen: the setup, told whether the engine is ready.
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * The notice that tells the engine's state and opens this screen.
	 */
	public static Notifier buildStateNotice(final Context context, final int state) {
		final Notifier notice = Notifier.with(context);
		// Only state 1 counts as active; 0 and the waiting state 3 both get the inactive title.
		notice.title(state == 1 ? R.string.state_notice_active : R.string.state_notice_inactive).text(R.string.state_notice_text);
		notice.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), PendingIntent.FLAG_IMMUTABLE));
		// Tapping the notice opens this screen and dismisses the notice.
		notice.setAutoCancel(true);
		return notice;
	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nevo_home);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.settings_title);
		setSupportActionBar(toolbar);
		// On recreation the fragment manager restores the fragment it had, so adding one again
		// would replace it with a fresh copy and lose its state.
		if (savedInstanceState != null) return;
		final Bundle args = new Bundle();
		args.putBoolean(SetupFragment.KEY_FLAG, Engine.isReady(this));
		showFragment(SetupFragment.class, args);
	}

	@Override public int getContainerId() {
		return R.id.container;
	}
}
