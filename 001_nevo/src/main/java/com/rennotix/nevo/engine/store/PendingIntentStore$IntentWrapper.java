package com.rennotix.nevo.engine.store;

import android.annotation.SuppressLint;
import android.content.Intent;

import unnamed.IntentHelper;

@SuppressLint("ParcelCreator")
class PendingIntentStore$IntentWrapper extends Intent {

	/**
	 * Keeps the filter fields and moves the extras and package into the selector.
	 * restoreFromSelector reverses this.
	 */
	public PendingIntentStore$IntentWrapper(final Intent o) {
		super(o.cloneFilter());
		final Intent selector = new Intent();
		IntentHelper.copyExtras(selector, o);
		final String pkg = getPackage();
		if (pkg != null) {
			selector.setPackage(pkg);
			setPackage(null);
		}
		setSelector(selector);
	}

	/**
	 * An intent without a selector is returned unchanged.
	 */
	public static Intent restoreFromSelector(final Intent intent) {
		if (intent == null) return null;
		final Intent selector = intent.getSelector();
		if (selector != null) {
			IntentHelper.copyExtras(intent, selector);
			intent.setSelector(null);
			intent.setPackage(selector.getPackage());
		}
		return intent;
	}
}
