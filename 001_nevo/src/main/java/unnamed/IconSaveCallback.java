/*
 * Maps an icon to its unique key through the PackageManager, for use where a Guava Function is
 * expected.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.google.common.base.Function;
import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;
import com.rennotix.nevo.mobile.service.IconUploadService;

/**
 * Gives an uploaded icon's unique key, or null when its app is gone.
 */
public class IconSaveCallback implements Function<StatusBarIcon, String> {

	public IconSaveCallback(final IconUploadService service, final PackageManager pm) {
		this.pm = pm;
	}

	@Override public String apply(final StatusBarIcon icon) {
		try {
			return icon.getUniqueKey(pm);
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private final PackageManager pm;
}
