/*
 * Keeps one evolved notification per package, and a later put replaces the earlier one; calls may
 * come from any thread, and a null key or notification throws.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest evolved notification of each package.
 */
public class EvolvedNotificationCache {

	public EvolvedNotificationCache(final Context context) {}

	public void put(final String pkg, final MutableNotification evolved) {
		cache.put(pkg, evolved);
	}

	private final Map<String, MutableNotification> cache = new ConcurrentHashMap<>();
}
