package com.rennotix.nevo.mobile.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.ActionCreator;
import unnamed.ActionHandler;

public class AlertCard$Builder$Action implements Parcelable {

	public final static Parcelable.Creator<AlertCard$Builder$Action> CREATOR = new ActionCreator();

	public final CharSequence label;
	public final ActionHandler handler;

	/**
	 * The label is plain text, and the handler travels by Java serialization.
	 */
	protected AlertCard$Builder$Action(final CharSequence label, final ActionHandler handler) {
		this.label = label;
		this.handler = handler;
	}

	/**
	 * Must read in the same order writeToParcel writes: label, then handler.
	 */
	public AlertCard$Builder$Action(final Parcel in) {
		this.label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		this.handler = (ActionHandler) in.readSerializable();
	}

	@Override public int describeContents() { return 0; }

	@Override public void writeToParcel(final Parcel out, final int flags) {
		TextUtils.writeToParcel(label, out, flags);
		out.writeSerializable(handler);
	}
}
