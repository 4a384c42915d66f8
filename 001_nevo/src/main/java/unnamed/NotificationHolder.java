/*
 * Wraps one Notification and exposes its extras through an IBundle view whose writes are tracked.
 * Every put, and every remove of a key that was present, ORs FLAG_EXTRAS into a flag word that
 * getModificationFlags reports. Reads go straight to the bundle and leave the flags alone.
 */
package unnamed;

import android.app.Notification;
import android.os.Bundle;

import com.rennotix.android.os.IBundle;

/**
 * Holds the notification that decorators evolve; a change through its extras sets {@link #FLAG_EXTRAS}.
 */
public class NotificationHolder implements MutableNotification {

	public NotificationHolder(final Notification notification) {
		this.notification = notification;
	}

	@Override public IBundle getExtras() { return extras; }

	@Override public int getModificationFlags() { return flags; }

	private final IBundle extras = new IBundle() {

		// Fetched on each call through getExtras, which creates and stores an empty bundle if the
		// notification had none.
		private Bundle bundle() { return NotificationUtils.getExtras(notification); }

		@Override public void remove(final String key) {
			// Removing an absent key leaves the flags untouched, so a removal that changes nothing
			// is not counted.
			if (! bundle().containsKey(key)) return;
			bundle().remove(key);
			flags |= FLAG_EXTRAS;
		}

		@Override public String getString(final String key) { return bundle().getString(key); }

		@Override public int getInt(final String key, final int default_value) { return bundle().getInt(key, default_value); }

		@Override public void putBoolean(final String key, final boolean value) {
			bundle().putBoolean(key, value);
			flags |= FLAG_EXTRAS;
		}

		@Override public boolean getBoolean(final String key, final boolean default_value) { return bundle().getBoolean(key, default_value); }
	};

	public final Notification notification;
	/**
	 * Only gains bits here; nothing in this class clears it.
	 */
	private int flags;

	public static final int FLAG_EXTRAS = 1;
}
