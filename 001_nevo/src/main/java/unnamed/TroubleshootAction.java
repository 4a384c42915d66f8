/*
 * A stateless pending-intent action that opens the compatibility page through
 * ActivationCheckingService. Every caller shares its one instance.
 */
package unnamed;

import android.content.Context;

import com.rennotix.nevo.setup.ActivationCheckingService;
import com.rennotix.nevo.util.PendingIntentHub;

public class TroubleshootAction implements PendingIntentHub.Action {

	public static final TroubleshootAction INSTANCE = new TroubleshootAction();

	@Override public void run(final Context context) {
		ActivationCheckingService.openCompatibilityPage(context);
	}
}
