package com.rennotix.nevo.mobile.views;

import android.app.FragmentManager;

import unnamed.AlertCardFragment;
import unnamed.ViewIds;

/**
 * A popup card that shows some alert with several options.
 *
 */
public class AlertCard {

	/**
	 * Valid only after show(). Both fields are cleared, so a second call, or one before show(),
	 * throws NullPointerException.
	 */
	public void dismiss() {
		fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		fragmentManager = null;
		fragment = null;
	}

	public void show(final FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		// Replaces whatever is in the alert_card container. commitAllowingStateLoss lets this run
		// after state is saved, at the cost of the change being lost on restore.
		fragmentManager.beginTransaction()
				.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
				.replace(ViewIds.alert_card, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Links the fragment back so it can reach this card.
	 */
	AlertCard(final AlertCardFragment fragment) {
		this.fragment = fragment;
		fragment.setAlertCard(this);
	}

	private AlertCardFragment fragment;
	private FragmentManager fragmentManager;
}
