/*
 * Opens a URL in whatever app handles ACTION_VIEW, and logs a warning instead of crashing when no
 * app does.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WebPages {

	public static void open(final Context context, final String url) {
		try {
			// NEW_TASK lets this start an activity from a context that is not an activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (final ActivityNotFoundException e) {
			Log.w("Nevo.WebPages", "No browser for " + url);
		}
	}
}
