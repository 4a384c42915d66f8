/*
 * Works out the engine state from the listener's connection flag and the notification-access
 * setting. isReady and isSettled judge the numbers that getState gives. withRules runs callbacks
 * on the main thread with the rules bound through ServiceBinder, and routes their runtime failures
 * to an optional handler.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.rennotix.nevo.engine.NevoListener;
import com.rennotix.nevo.engine.rule.INevoRules;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The engine's state: 1 active (Nevo's listener is connected), 0 inactive (no notification access),
 * 3 waiting (access granted, the listener not connected yet).
 */
public class Engine {

	public static int getState(final Context context) {
		// A connected listener wins; otherwise, access granted but no connection yet gives 3.
		if (NevoListener.isConnected()) return 1;
		return isAccessGranted(context) ? 3 : 0;
	}

	public static boolean isSettled(final int state) {
		// Only -1 through 2 count as settled, so 0 and 1 are settled and the waiting state 3 is
		// not.
		return state >= -1 && state <= 2;
	}

	public static boolean isReady(final Context context) {
		return getState(context) == 1;
	}

	/**
	 * Read as NevoHomeActivity reads it: a listener of this app's uid is among the enabled ones.
	 */
	private static boolean isAccessGranted(final Context context) {
		final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		// The setting is a colon-separated list of flattened components, e.g. "a/.L:b/.M"; a null
		// setting means no listeners are enabled.
		if (flat != null) for (final String name : flat.split(":")) {
			final ComponentName component = ComponentName.unflattenFromString(name);
			if (component != null) try {
				// Any listener with this app's uid counts. A listener whose package is gone throws
				// NameNotFoundException and is passed over.
				if (context.getPackageManager().getServiceInfo(component, 0).applicationInfo.uid == Process.myUid()) return true;
			} catch (final PackageManager.NameNotFoundException ignored) {}
		}
		return false;
	}

	public static RulesCall withRules(final Context context) {
		return new RulesCall(context);
	}

	/**
	 * Runs a callback with the process's rules on the main thread, after the current step.
	 */
	public static class RulesCall {

		public RulesCall then(final Consumer<INevoRules> callback) {
			// Each callback is posted, so an onError set after then still applies: the handler
			// field is read only when the callback runs.
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					callback.accept(ServiceBinder.bind(context, INevoRules.class));
				} catch (final RuntimeException e) {
					// Only RuntimeExceptions are caught; with no handler set, they are rethrown on
					// the main thread.
					if (error == null) throw e;
					error.apply(e);
				}
			});
			return this;
		}

		/**
		 * Gets what the callback throws.
		 */
		public RulesCall onError(final Function<Throwable, ?> error) {
			this.error = error;
			return this;
		}

		RulesCall(final Context context) { this.context = context; }

		private final Context context;
		private Function<Throwable, ?> error;
	}
}
