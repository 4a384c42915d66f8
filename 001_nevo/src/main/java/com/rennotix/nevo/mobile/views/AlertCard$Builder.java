package com.rennotix.nevo.mobile.views;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import unnamed.ActionHandler;
import unnamed.AlertCardFragment;
import unnamed.Colors;

public class AlertCard$Builder {

	public AlertCard$Builder(final Activity activity, final int title) {
		this(activity, activity.getString(title));
	}

	public AlertCard$Builder(final Activity activity, final CharSequence title) {
		this.title = title;
		this.activity = activity;
		// Defaults are a neutral background with white text. Only the background can be changed
		// later.
		backgroundColor = Colors.card_bg_neutral;
		textColor = Colors.white;
	}

	public AlertCard$Builder addSegment(final CharSequence label, final CharSequence value) {
		segments.add(new AlertCard$Builder$Segment(label, value));
		return this;
	}

	/**
	 * A label of 0 gives a segment with a null label. The value is always a resource lookup.
	 */
	public AlertCard$Builder addSegment(final int label /* optional: 0 to ignore */, final int value) {
		return addSegment(label == 0 ? null : activity.getString(label), activity.getString(value));
	}

	public AlertCard$Builder addAction(final int label, final ActionHandler fragment) {
		return addAction(activity.getString(label), fragment);
	}

	public AlertCard$Builder addAction(final CharSequence label, final ActionHandler handler) {
		actions.add(new AlertCard$Builder$Action(label, handler));
		return this;
	}

	public AlertCard$Builder setBackgroundColor(final int color) {
		backgroundColor = color;
		return this;
	}

	/**
	 * Each call makes a new fragment and card from the builder's current title, colours, segments
	 * and actions.
	 */
	public AlertCard build() {
		final AlertCardFragment fragment = new AlertCardFragment();
		Bundle args = new Bundle();
		args.putCharSequence("KEY_TITLE", title);
		args.putInt("KEY_COLOR_TEXT", textColor);
		args.putInt("KEY_COLOR_BACKGROUND", backgroundColor);
		args.putParcelableArrayList("KEY_SEGMENTS", segments);
		args.putParcelableArrayList("KEY_ACTIONS", actions);
		fragment.setArguments(args);
		return new AlertCard(fragment);
	}

	/**
	 * Builds and shows at once through the activity's framework FragmentManager.
	 */
	public void show() { build().show(activity.getFragmentManager()); }

	private final Activity activity;
	private final CharSequence title;
	private final ArrayList<AlertCard$Builder$Segment> segments = new ArrayList<>();
	private final ArrayList<AlertCard$Builder$Action> actions = new ArrayList<>();
	private int textColor;
	private int backgroundColor;
}
