/*
 * Binds, through one shared connection, every service that answers NotificationDecorator.ACTION,
 * as soon as the manager is constructed. Connected decorators are kept in a map by component, so
 * getDecorator and getCount reflect only those connected now. close unbinds and empties the map.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.rennotix.nevo.decorator.INevoDecorator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the installed decorator services and gives those that are connected.
 */
public class DecoratorManager {

	public DecoratorManager(final Context context) {
		this.context = context;
		for (final ResolveInfo service : context.getPackageManager().queryIntentServices(new Intent(NotificationDecorator.ACTION), 0)) {
			final Intent intent = new Intent(NotificationDecorator.ACTION).setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			// bound turns true once any bind succeeds, so close unbinds only when something is
			// bound; unbinding a connection that was never registered throws
			// IllegalArgumentException.
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) bound = true;
			else Log.w(TAG, "Failed to bind " + intent.getComponent().flattenToShortString());
		}
	}

	/**
	 * Null while the decorator is not connected.
	 */
	public INevoDecorator getDecorator(final ComponentName component) {
		return decorators.get(component);
	}

	public int getCount() {
		return decorators.size();
	}

	public void close() {
		if (bound) context.unbindService(connection);
		bound = false;
		decorators.clear();
	}

	private final ServiceConnection connection = new ServiceConnection() {

		@Override public void onServiceConnected(final ComponentName name, final IBinder binder) {
			// Only binders that are INevoDecorator objects are kept; others are logged, and
			// getDecorator returns null for them.
			if (binder instanceof INevoDecorator) decorators.put(name, (INevoDecorator) binder);
			else Log.w(TAG, "Not a decorator: " + name);
		}

		@Override public void onServiceDisconnected(final ComponentName name) {
			// Dropped on disconnect; with BIND_AUTO_CREATE the system can reconnect later, and
			// onServiceConnected then adds it back.
			decorators.remove(name);
		}
	};

	private final Context context;
	/**
	 * Concurrent, since the connection callbacks write it while callers may read it on other
	 * threads.
	 */
	private final Map<ComponentName, INevoDecorator> decorators = new ConcurrentHashMap<>();
	private boolean bound;

	private static final String TAG = "Nevo.Decorators";
}
