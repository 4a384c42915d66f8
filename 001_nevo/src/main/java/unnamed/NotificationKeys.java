/*
 * Returns the key the platform computed for a posted notification.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

public class NotificationKeys {

	public static String keyOf(final StatusBarNotification sbn) {
		return sbn.getKey();
	}
}
