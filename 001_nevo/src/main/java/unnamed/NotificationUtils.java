/*
 * Static helpers over Notification extras. They read the extras, creating an empty bundle when
 * there are none, compare two notifications by their shown text, and build a short label for logs.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

public class NotificationUtils {

	/**
	 * Never null: a notification without extras gets an empty bundle.
	 */
	public static Bundle getExtras(final Notification notification) {
		// The new bundle is written back into the notification, so later reads and writes share
		// it.
		if (notification.extras == null) notification.extras = new Bundle();
		return notification.extras;
	}

	/**
	 * A content view that the app built from its own layout can't be built again from the extras, so
	 * it is kept; one from the system's layouts (package id 1) is not.
	 */
	public static boolean shouldKeepContentView(final Context context, final Notification notification) {
		// The top byte of a resource id is its package id. With no content view the result is
		// false.
		return notification.contentView != null && notification.contentView.getLayoutId() >> 24 != 1;
	}

	public static String describe(final StatusBarNotification sbn) {
		// A missing title prints as "null" in the label.
		return sbn.getKey() + " \"" + getExtras(sbn.getNotification()).getCharSequence(Notification.EXTRA_TITLE) + "\"";
	}

	/**
	 * The content is what the notification shows: its title, text and big text.
	 */
	public static boolean isSameContent(final Notification a, final Notification b) {
		final Bundle x = getExtras(a), y = getExtras(b);
		// TextUtils.equals counts two nulls as equal and compares characters only, so text with
		// different styling but the same characters matches.
		for (final String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT })
			if (! TextUtils.equals(x.getCharSequence(key), y.getCharSequence(key))) return false;
		return true;
	}
}
