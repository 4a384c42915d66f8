/*
 * A CoordinatorLayout behavior that lifts a floating action button over the app list actions view,
 * following that view as it slides.
 */
package com.rennotix.nevo.mobile.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ViewIds;

public class NotificationListFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

	public NotificationListFABBehavior() {}

	public NotificationListFABBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public boolean layoutDependsOn(final CoordinatorLayout parent,
											 final FloatingActionButton button, final View dependency) {
		return dependsOnActions(parent, button, dependency);
	}

	@Override public boolean onDependentViewChanged(final CoordinatorLayout parent,
													final FloatingActionButton button, final View dependency) {
		return updateButtonTranslation(parent, button, dependency);
	}

	public boolean dependsOnActions(final CoordinatorLayout parent,
									final FloatingActionButton button, final View dependency) {
		// Only the view with the app list actions id drives this button; every other sibling is
		// ignored.
		return dependency.getId() == ViewIds.app_list_actions;
	}

	public boolean updateButtonTranslation(final CoordinatorLayout parent,
										   final FloatingActionButton button, final View dependency) {
		// For a 200 px dependency with translationY 0, this gives -200, lifting the button by its
		// full height. A translationY of 200 gives 0, and anything larger is clamped to 0, so the
		// button never moves down.
		final float translation_y = ViewCompat.getTranslationY(dependency) - dependency.getHeight();
		ViewCompat.setTranslationY(button, Math.min(0.f, translation_y));
		// Returning true tells CoordinatorLayout that the button's position changed.
		return true;
	}
}
