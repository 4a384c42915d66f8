/*
 * Describes which notifications a query should match, by package name, by a list of keys or with
 * flags, and carries that across processes as a Parcelable. Unset criteria stay null, and EMPTY
 * has every field null with flags 0.
 */
package com.rennotix.nevo.engine.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.common.base.MoreObjects;

/**
 * Represent the filter criteria of matching notifications
 */
public class Filter implements Parcelable {

	public static final Filter EMPTY = new Filter();

	public static final Creator<Filter> CREATOR = new Creator<Filter>() {
		@Override public Filter createFromParcel(final Parcel in) { return new Filter(in); }
		@Override public Filter[] newArray(final int size) { return new Filter[size]; }
	};

	public static Filter ofPackage(final String pkg) {
		final Filter filter = new Filter();
		filter.packageName = pkg;
		return filter;
	}

	/**
	 * Copies the collection, so later changes to the caller's collection do not change the filter.
	 */
	public static Filter ofKeys(final Collection<String> keys) {
		final Filter filter = new Filter();
		filter.keys = new ArrayList<>(keys);
		return filter;
	}

	/**
	 * omitNullValues leaves unset criteria out, so only the criteria actually given appear.
	 */
	@Override public String toString() {
		return MoreObjects.toStringHelper("Filter").omitNullValues().add("pkg", packageName).add("keys", keys)
				.add("flags", flags).toString();
	}

	@Override public int describeContents() { return 0; }

	/**
	 * The parameter shadows the field, hence this.flags. The write order must match the Parcel
	 * constructor.
	 */
	@Override public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(packageName);
		dest.writeStringList(keys);
		dest.writeInt(this.flags);
	}

	private Filter(final Parcel in) {
		packageName = in.readString();
		keys = in.createStringArrayList();
		flags = in.readInt();
	}

	private Filter() {}

	String packageName;
	List<String> keys;
	int flags;
}
