/*
 * Extends StatusBarNotification so that another notification can be copied field by field, and
 * pulls the package out of a notification key.
 */
package com.rennotix.android.service.notification;

import android.os.Parcel;
import android.service.notification.StatusBarNotification;

public class StatusBarNotificationCompat extends StatusBarNotification {

	/**
	 * The parts of a key as {@link StatusBarNotification#getKey()} builds it: user|pkg|id|tag|uid.
	 */
	public static class Key {
		public final String pkg;

		Key(final String key) {
			// Split with limit 3, "0|com.a|5|null|10123" gives ["0", "com.a", "5|null|10123"], so
			// index 1 is the package; a key without a '|' has no index 1 and throws.
			pkg = key.split("\\|", 3)[1];
		}
	}

	public static Key parseKey(final String key) {
		return new Key(key);
	}

	/**
	 * Copies every field through the getters, so a subclass starts with the given notification's
	 * values.
	 */
	protected StatusBarNotificationCompat(final StatusBarNotification sbn) {
		super(sbn.getPackageName(), sbn.getOpPkg(), sbn.getId(), sbn.getTag(), sbn.getUid(), sbn.getInitialPid(),
				sbn.getNotification(), sbn.getUser(), sbn.getOverrideGroupKey(), sbn.getPostTime());
	}

	protected StatusBarNotificationCompat(final Parcel in) {
		super(in);
	}
}
