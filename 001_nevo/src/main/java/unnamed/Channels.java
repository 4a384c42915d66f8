/*
 * Each constant is a channel whose id is the constant's name, with a label resource and an
 * importance. on creates the channel when needed and sets it on a builder, and startForeground
 * builds with it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.rennotix.nevo.mobile.R;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;

/**
 * Nevo's notification channels.
 */
public enum Channels {

	ActivationCheck(R.string.channel_activation_check, NotificationManager.IMPORTANCE_LOW),
	Notice(R.string.channel_notice, NotificationManager.IMPORTANCE_DEFAULT);

	public void startForeground(final Service service, final NotificationBuilder builder) {
		// The notification id is ordinal() + 1, which gives 1 and 2, since startForeground rejects
		// 0.
		service.startForeground(ordinal() + 1, on(service, builder).build());
	}

	/**
	 * Puts the notification on this channel, created when needed.
	 */
	Notification.Builder on(final Context context, final Notification.Builder builder) {
		// Before API 26 there are no channels, so the builder is returned untouched.
		if (SDK_INT < O) return builder;
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every use; creating a channel whose id already exists updates it rather than
		// adding another.
		nm.createNotificationChannel(new NotificationChannel(name(), context.getString(label), importance));
		return builder.setChannelId(name());
	}

	Channels(final int label, final int importance) {
		this.label = label;
		this.importance = importance;
	}

	private final int label;
	private final int importance;
}
