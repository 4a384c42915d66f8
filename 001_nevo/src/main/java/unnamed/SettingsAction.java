/*
 * A stateless pending-intent action that opens the app's settings through
 * ActivationCheckingService when run. Every caller shares its one instance.
 */
package unnamed;

import android.content.Context;

import com.rennotix.nevo.setup.ActivationCheckingService;
import com.rennotix.nevo.util.PendingIntentHub;

public class SettingsAction implements PendingIntentHub.Action {

	public static final SettingsAction INSTANCE = new SettingsAction();

	@Override public void run(final Context context) {
		ActivationCheckingService.openAppSettings(context);
	}
}
