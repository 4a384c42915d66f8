/*
 * A fluent Notification.Builder subclass. with() starts one with the default small icon; title,
 * text and action fill it from string resources; show() or post() builds it on the notice channel
 * and hands it to NotificationManager. The notify id is the hash of the source's class name.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.rennotix.nevo.mobile.R;

/**
 * Builds and posts Nevo's notices.
 */
public class Notifier extends Notification.Builder {

	public static Notifier with(final Context context) {
		return new Notifier(context, R.drawable.ic_stat_default);
	}

	/**
	 * A later notice of the same source and tag replaces this one.
	 */
	public static void post(final String tag, final Object source, final Notifier notice) {
		final NotificationManager nm = (NotificationManager) notice.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// show() passes the context as the source, so two notices shown from contexts of the same
		// class share an id and replace each other unless their tags differ.
		nm.notify(tag, source.getClass().getName().hashCode(), Channels.Notice.on(notice.context, notice).build());
	}

	protected Notifier(final Context context, final int icon) {
		super(context);
		this.context = context;
		setSmallIcon(icon);
	}

	public Notifier title(final int title) {
		setContentTitle(context.getText(title));
		return this;
	}

	/**
	 * The text that follows shows in full.
	 */
	public Notifier body() {
		// Must be called before text(): text() checks the flag when it runs, so a later body()
		// does not expand text already set.
		body = true;
		return this;
	}

	public Notifier text(final int text) {
		setContentText(context.getText(text));
		if (body) setStyle(new Notification.BigTextStyle().bigText(context.getText(text)));
		return this;
	}

	public Notifier action(final int label, final PendingIntent intent) {
		// Icon 0 adds the action without an icon.
		addAction(0, context.getText(label), intent);
		return this;
	}

	public void show() {
		post(null, context, this);
	}

	protected final Context context;
	private boolean body;
}
