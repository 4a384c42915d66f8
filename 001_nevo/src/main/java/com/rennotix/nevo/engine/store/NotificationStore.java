/*
 * Keeps one Archive per notification key, in the order keys were first put, behind one lock that
 * all methods share.
 */
package com.rennotix.nevo.engine.store;

import android.service.notification.StatusBarNotification;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.NotificationKeys;

public class NotificationStore implements INotificationStore {

	/**
	 * A filter without package or keys matches every archive.
	 */
	@Override public synchronized QueryResult query(final Filter filter) {
		final List<Archive> matched = new ArrayList<>();
		for (final Archive archive : archives.values())
			if ((filter.packageName == null || filter.packageName.equals(archive.getPackageName()))
					&& (filter.keys == null || filter.keys.contains(archive.getKey()))) matched.add(archive);
		// The result wraps a list made here, so later puts and removals don't change it, though
		// the Archive objects in it are shared.
		return () -> matched;
	}

	@Override public synchronized void put(final StatusBarNotification sbn) {
		final String key = NotificationKeys.keyOf(sbn);
		final Archive archive = archives.get(key);
		if (archive == null) {
			// A new archive starts with this notification alone, so it needs no size limit yet.
			archives.put(key, new Archive(new ArrayDeque<>(Collections.singleton(sbn))));
			return;
		}
		archive.update(sbn);
		// After every update, limitSize is called with MAX_HISTORY, which is 10.
		archive.limitSize(MAX_HISTORY);
	}

	@Override public synchronized void remove(final String key) {
		archives.remove(key);
	}

	private final Map<String, Archive> archives = new LinkedHashMap<>();

	private static final int MAX_HISTORY = 10;
}
