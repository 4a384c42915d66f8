/*
 * A Builder gathers a title, colours, label and value segments, and actions. build() puts these
 * into the argument Bundle of a new AlertCardFragment and wraps that fragment in an AlertCard.
 * show places the fragment into the alert_card container, and dismiss removes it. Segments and
 * actions implement Parcelable so they can travel in the fragment arguments.
 */
package com.rennotix.nevo.mobile.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.ActionCreator;
import unnamed.ActionHandler;
import unnamed.AlertCardFragment;
import unnamed.Colors;
import unnamed.SegmentCreator;
import unnamed.ViewIds;

/**
 * A popup card that shows some alert with several options.
 *
 */
public class AlertCard {

	public void dismiss() {
		// This uses the manager stored by show, so dismiss must come after show. After it both
		// references are null, so the card cannot be shown or dismissed again.
		fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		fragmentManager = null;
		fragment = null;
	}

	public void show(final FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		// replace swaps out any fragment already in the alert_card container.
		// commitAllowingStateLoss still commits after the activity has saved its state, at the
		// risk of losing the change on restore.
		fragmentManager.beginTransaction()
				.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
				.replace(ViewIds.alert_card, fragment)
				.commitAllowingStateLoss();
	}

	AlertCard(final AlertCardFragment fragment) {
		this.fragment = fragment;
		// The fragment gets a back-reference to this card.
		fragment.setAlertCard(this);
	}

	private AlertCardFragment fragment;
	private FragmentManager fragmentManager;

	public static class Builder {

		public Builder(final Activity activity, final int title) {
			this(activity, activity.getString(title));
		}

		public Builder(final Activity activity, final CharSequence title) {
			this.title = title;
			this.activity = activity;
			// The text colour is set only here; the builder offers no setter for it.
			backgroundColor = Colors.card_bg_neutral;
			textColor = Colors.white;
		}

		public Builder addSegment(final CharSequence label, final CharSequence value) {
			segments.add(new Segment(label, value));
			return this;
		}

		/**
		 * A label id of 0 gives a segment with a null label.
		 */
		public Builder addSegment(final int label /* optional: 0 to ignore */, final int value) {
			return addSegment(label == 0 ? null : activity.getString(label), activity.getString(value));
		}

		public Builder addAction(final int label, final ActionHandler fragment) {
			return addAction(activity.getString(label), fragment);
		}

		public Builder addAction(final CharSequence label, final ActionHandler handler) {
			actions.add(new Action(label, handler));
			return this;
		}

		public Builder setBackgroundColor(final int color) {
			backgroundColor = color;
			return this;
		}

		public AlertCard build() {
			final AlertCardFragment fragment = new AlertCardFragment();
			Bundle args = new Bundle();
			args.putCharSequence("KEY_TITLE", title);
			args.putInt("KEY_COLOR_TEXT", textColor);
			args.putInt("KEY_COLOR_BACKGROUND", backgroundColor);
			// The lists are passed by reference, so adding to the builder after build() may change
			// the arguments the fragment sees.
			args.putParcelableArrayList("KEY_SEGMENTS", segments);
			args.putParcelableArrayList("KEY_ACTIONS", actions);
			fragment.setArguments(args);
			return new AlertCard(fragment);
		}

		public void show() { build().show(activity.getFragmentManager()); }

		private final Activity activity;
		private final CharSequence title;
		private final ArrayList<Segment> segments = new ArrayList<>();
		private final ArrayList<Action> actions = new ArrayList<>();
		private int textColor;
		private int backgroundColor;

		public static class Action implements Parcelable {

			public final static Parcelable.Creator<Action> CREATOR = new ActionCreator();

			public final CharSequence label;
			public final ActionHandler handler;

			protected Action(final CharSequence label, final ActionHandler handler) {
				this.label = label;
				this.handler = handler;
			}

			public Action(final Parcel in) {
				this.label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
				// The handler goes through Java serialization, so it must be Serializable and must
				// be read after the label, the order writeToParcel uses.
				this.handler = (ActionHandler) in.readSerializable();
			}

			@Override public int describeContents() { return 0; }

			@Override public void writeToParcel(final Parcel out, final int flags) {
				TextUtils.writeToParcel(label, out, flags);
				out.writeSerializable(handler);
			}
		}

		public static class Segment implements Parcelable {

			public final static Parcelable.Creator<Segment> CREATOR = new SegmentCreator();

			public static CharSequence getLabel(final Segment segment) { return segment.label; }
			public static CharSequence getValue(final Segment segment) { return segment.value; }

			private final CharSequence label;
			private final CharSequence value;

			protected Segment(final CharSequence label, final CharSequence value) {
				this.label = label;
				this.value = value;
			}

			public Segment(final Parcel in) {
				// The label must be read before the value, matching the order in writeToParcel.
				this.label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
				this.value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			}

			@Override public int describeContents() { return 0; }

			@Override public void writeToParcel(final Parcel out, final int flags) {
				TextUtils.writeToParcel(label, out, flags);
				TextUtils.writeToParcel(value, out, flags);
			}
		}
	}
}
