/*
 * Looks up hidden StatusBarNotification methods once, when the class loads.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;

/**
 * Hidden members of {@link StatusBarNotification}, found by reflection; null where absent.
 */
public class StatusBarNotificationHidden {

	public static final Method cloneLight = find("cloneLight");

	private static Method find(final String name) {
		try {
			// getMethod finds only public no-argument methods, inherited ones included, so callers
			// must check for null.
			return StatusBarNotification.class.getMethod(name);
		} catch (final NoSuchMethodException e) {
			return null;
		}
	}
}
