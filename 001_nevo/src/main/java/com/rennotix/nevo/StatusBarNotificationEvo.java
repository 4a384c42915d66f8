/*
 * Wraps a posted notification so that decorators can change its Notification, tag and id. The tag
 * and id are kept in this class's own fields, so getTag and getId report the overrides, not the
 * parent's values. Parceling writes those fields after the parent's data, so a copy rebuilt
 * through CREATOR keeps them.
 */
package com.rennotix.nevo;

import android.os.Parcel;
import android.service.notification.StatusBarNotification;

import com.rennotix.android.service.notification.StatusBarNotificationCompat;

import unnamed.NotificationHolder;

/**
 * The notification being evolved: decorators change it through {@link #getINotification()}, which holds
 * the same Notification that {@link #getNotification()} gives.
 */
public class StatusBarNotificationEvo extends StatusBarNotificationCompat {

	public static StatusBarNotificationEvo from(final StatusBarNotification sbn) {
		// An instance that is already evolving is returned as is, so its tag, id and holder
		// changes carry over.
		return sbn instanceof StatusBarNotificationEvo ? (StatusBarNotificationEvo) sbn : new StatusBarNotificationEvo(sbn);
	}

	private StatusBarNotificationEvo(final StatusBarNotification sbn) {
		super(sbn);
		holder = new NotificationHolder(sbn.getNotification());
		tag = sbn.getTag();
		id = sbn.getId();
	}

	public INotification getINotification() { return holder; }

	@Override public String getTag() { return tag; }
	public void setTag(final String tag) { this.tag = tag; }

	@Override public int getId() { return id; }
	public void setId(final int id) { this.id = id; }

	/**
	 * The overridden tag and id follow what StatusBarNotification writes.
	 */
	@Override public void writeToParcel(final Parcel out, final int flags) {
		// The Parcel constructor reads in this same order: the parent's data, then the tag, then
		// the id. The two must change together.
		super.writeToParcel(out, flags);
		out.writeString(tag);
		out.writeInt(id);
	}

	private StatusBarNotificationEvo(final Parcel in) {
		super(in);
		// Builds the holder on the Notification that the parent just read from the parcel, as the
		// other constructor does with the one from sbn.
		holder = new NotificationHolder(super.getNotification());
		tag = in.readString();
		id = in.readInt();
	}

	public static final Creator<StatusBarNotificationEvo> CREATOR = new Creator<StatusBarNotificationEvo>() {
		@Override public StatusBarNotificationEvo createFromParcel(final Parcel in) { return new StatusBarNotificationEvo(in); }
		@Override public StatusBarNotificationEvo[] newArray(final int size) { return new StatusBarNotificationEvo[size]; }
	};

	private final NotificationHolder holder;
	private String tag;
	private int id;
}
