package com.rennotix.nevo.mobile.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.SegmentCreator;

public class AlertCard$Builder$Segment implements Parcelable {

	public final static Parcelable.Creator<AlertCard$Builder$Segment> CREATOR = new SegmentCreator();

	/**
	 * Static accessors, since the fields are private.
	 */
	public static CharSequence getLabel(final AlertCard$Builder$Segment segment) { return segment.label; }
	public static CharSequence getValue(final AlertCard$Builder$Segment segment) { return segment.value; }

	private final CharSequence label;
	private final CharSequence value;

	protected AlertCard$Builder$Segment(final CharSequence label, final CharSequence value) {
		this.label = label;
		this.value = value;
	}

	/**
	 * Reads in writeToParcel order. A null label, as from addSegment with label 0, is written as a
	 * null marker and read back as null.
	 */
	public AlertCard$Builder$Segment(final Parcel in) {
		this.label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		this.value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
	}

	@Override public int describeContents() { return 0; }

	@Override public void writeToParcel(final Parcel out, final int flags) {
		TextUtils.writeToParcel(label, out, flags);
		TextUtils.writeToParcel(value, out, flags);
	}
}
