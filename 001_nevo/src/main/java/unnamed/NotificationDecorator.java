/*
 * Turns a Service subclass into a decorator binder. onBind hands every client the same local stub,
 * and the stub forwards each apply and removal call to the outer service's own methods, dropping
 * the options bundle on the way. Subclasses implement apply and may override the removal hook.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.decorator.INevoDecorator;

/**
 * The base of a decorator service: declared with {@link #ACTION}, it is bound by the engine.
 */
public abstract class NotificationDecorator extends Service {

	public static final String ACTION = "com.rennotix.nevo.action.DECORATOR";

	/**
	 * Changes the notification through {@link StatusBarNotificationEvo#getINotification()}.
	 */
	protected abstract void apply(StatusBarNotificationEvo evolving);

	/**
	 * By default this does nothing, so a decorator that keeps no per-notification state can ignore
	 * removals.
	 */
	protected void onNotificationRemoved(final String key) {}

	/**
	 * The intent is not looked at: every bind gets the one stub made with this service.
	 */
	@Override public IBinder onBind(final Intent intent) {
		return binder;
	}

	private final IBinder binder = new DecoratorStub();

	private class DecoratorStub extends Binder implements INevoDecorator {

		@Override public void apply(final StatusBarNotificationEvo evolving, final Bundle options) {
			NotificationDecorator.this.apply(evolving);
		}

		@Override public void onNotificationRemoved(final String key, final Bundle options) {
			NotificationDecorator.this.onNotificationRemoved(key);
		}

		/**
		 * The stub is a local Binder, so it serves as its own binder object.
		 */
		@Override public IBinder asBinder() { return this; }
	}
}
