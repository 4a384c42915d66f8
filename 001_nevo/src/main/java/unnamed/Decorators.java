/*
 * Opens the 'selected' activity of a decorator after it is activated for a package.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;
import com.rennotix.nevo.engine.rule.INevoRules;

import java.util.List;

public class Decorators {

	/**
	 * Opens the 'selected' activity of the decorator just activated for the package, when it has one.
	 */
	public static void onActivated(final Activity activity, final INevoRules rules, final String pkg) {
		final List<ComponentName> decorators = rules.get(pkg);
		if (decorators.isEmpty()) return;
		// The last entry is taken because NevoRules.add appends new components at the end.
		final ResolveInfo selected = NevoDecoratorInfo.resolveSelectedActivity(activity.getPackageManager(), decorators.get(decorators.size() - 1));
		// The activity is started only when one resolves, as an explicit ACTION_MAIN intent.
		if (selected != null)
			activity.startActivity(new Intent(Intent.ACTION_MAIN).setClassName(selected.activityInfo.packageName, selected.activityInfo.name));
	}
}
