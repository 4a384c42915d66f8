/*
 * Declares the store of posted notifications, with lookup by filter, insert-or-update by
 * notification, and removal by key.
 */
package com.rennotix.nevo.engine.store;

import android.service.notification.StatusBarNotification;

import java.util.List;

/**
 * The notifications that Android posted, one {@link Archive} a key.
 */
public interface INotificationStore {

	interface QueryResult {
		List<Archive> getArchives();
	}

	QueryResult query(Filter filter);

	/**
	 * A known key updates its archive, a new one starts an archive.
	 */
	void put(StatusBarNotification sbn);

	void remove(String key);
}
