/*
 * Feeds the notification store and a NevoEngine from the listener callbacks. Posted notifications
 * only go into the store that is bound in onCreate; a removal leaves the store first and is then
 * passed to the engine by key. The static connected flag, set from the connect callbacks, is what
 * Engine.getState checks first.
 */
package com.rennotix.nevo.engine;

import android.content.Intent;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.rennotix.nevo.ListenerStateReceiver;
import com.rennotix.nevo.engine.store.INotificationStore;

import unnamed.NotificationKeys;
import unnamed.ServiceBinder;

/**
 * Keeps the notifications that Android posts in the store, passes their removal on to the decorators,
 * and tells {@link ListenerStateReceiver} when it connects or disconnects.
 */
public class NevoListener extends NotificationListenerService {

	public static boolean isConnected() { return connected; }

	@Override public void onCreate() {
		super.onCreate();
		store = ServiceBinder.bind(this, INotificationStore.class);
		engine = new NevoEngine(this);
	}

	@Override public void onDestroy() {
		engine.close();
		super.onDestroy();
	}

	@Override public void onListenerConnected() {
		setConnected(true);
	}

	@Override public void onListenerDisconnected() {
		setConnected(false);
	}

	private void setConnected(final boolean connected) {
		// The flag is set before the broadcast, so the receiver reads the new state through
		// isConnected.
		NevoListener.connected = connected;
		sendBroadcast(new Intent(this, ListenerStateReceiver.class));
	}

	@Override public void onNotificationPosted(final StatusBarNotification sbn) {
		store.put(sbn);
	}

	@Override public void onNotificationRemoved(final StatusBarNotification sbn) {
		final String key = NotificationKeys.keyOf(sbn);
		store.remove(key);
		// A RemoteException from the engine is logged, not rethrown; by then the store has already
		// dropped the key.
		try {
			engine.onNotificationRemoved(key);
		} catch (final RemoteException e) {
			Log.w(TAG, "Failed to pass on the removal of " + key, e);
		}
	}

	/**
	 * Volatile, since the listener writes it and other components read it through isConnected,
	 * possibly on other threads.
	 */
	private static volatile boolean connected;
	private INotificationStore store;
	private NevoEngine engine;

	private static final String TAG = "Nevo.Listener";
}
