/*
 * Notifier with chainable setters for timeout and color.
 */
package unnamed;

import android.content.Context;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;

public class NotificationBuilder extends Notifier {

	public NotificationBuilder(final Context context, final int icon) {
		super(context, icon);
	}

	public NotificationBuilder timeout(final long ms) {
		// setTimeoutAfter exists from API 26 on; on older versions the timeout is ignored.
		if (SDK_INT >= O) setTimeoutAfter(ms);
		return this;
	}

	public NotificationBuilder color(final int color) {
		setColor(color);
		return this;
	}
}
