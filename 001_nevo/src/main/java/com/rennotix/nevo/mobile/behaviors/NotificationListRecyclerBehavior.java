/*
 * Resizes the list so it ends where the app list actions view begins, and recomputes the height
 * each time that view moves.
 */
package com.rennotix.nevo.mobile.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ViewIds;

/**
 * Make the height of the RecyclerView adapt to the app list actions view
 *
 */
public class NotificationListRecyclerBehavior extends CoordinatorLayout.Behavior {

	public NotificationListRecyclerBehavior() {}

	public NotificationListRecyclerBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
		// The child is cast to RecyclerView, so this behavior only suits a RecyclerView child.
		return dependsOnActions(parent, (RecyclerView) child, dependency);
	}

	@Override public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
		return updateHeight(parent, (RecyclerView) child, dependency);
	}

	public boolean dependsOnActions(final CoordinatorLayout parent,
									final RecyclerView view, final View dependency) {
		return dependency.getId() == ViewIds.app_list_actions;
	}

	public boolean updateHeight(final CoordinatorLayout parent,
								final RecyclerView view, final View dependency) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		final float translation_y = ViewCompat.getTranslationY(dependency);
		// For a 1000 px parent and a 200 px dependency, translationY 0 gives 800 and 200 gives
		// 1000. A translationY of 300 would give 1100, but the min caps the height at the
		// parent's.
		p.height = Math.min((int) (parent.getHeight() - (dependency.getHeight() - translation_y)), parent.getHeight());
		view.setLayoutParams(p);
		// The default behavior returns false here, even though the layout params were just
		// changed.
		return super.onDependentViewChanged(parent, view, dependency);
	}

	private static final String TAG = NotificationListRecyclerBehavior.class.getSimpleName();
}
