/*
 * Lazily holds one notification store and one rule set for each application context. Seeing a
 * different application context rebuilds both and drops the old ones.
 */
package unnamed;

import android.content.Context;

import com.rennotix.nevo.engine.rule.INevoRules;
import com.rennotix.nevo.engine.rule.NevoRules;
import com.rennotix.nevo.engine.store.INotificationStore;
import com.rennotix.nevo.engine.store.NotificationStore;

/**
 * Gives this process's own notification store and rules: one of each for the application that runs.
 */
public class ServiceBinder {

	public static synchronized <T> T bind(final Context context, final Class<T> type) {
		final Context app = context.getApplicationContext();
		if (app != application) {
			application = app;
			store = new NotificationStore();
			rules = new NevoRules(app);
		}
		// Any type other than INevoRules gets the store, and a type the store doesn't implement
		// throws ClassCastException.
		return type.cast(type == INevoRules.class ? rules : store);
	}

	private static Context application;
	private static INotificationStore store;
	private static INevoRules rules;
}
