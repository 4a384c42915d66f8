/*
 * Reads and marks icon records in the decorator's "ICON_PREFERENCE" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;
import com.rennotix.nevo.mobile.service.IconCollectionDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The icons that the decorator recorded ("icon_" + key: 1), until they are done (2).
 */
public class DecoratorBinderImpl extends DecoratorBinder {

	public DecoratorBinderImpl(final IconCollectionDecorator decorator) {
		this.decorator = decorator;
	}

	@Override public List<StatusBarIcon> getIcons() {
		final SharedPreferences prefs = preferences();
		final List<StatusBarIcon> icons = new ArrayList<>();
		for (final Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// Values that are not the Integer 1, such as the "md5_" strings or a 2, fail the
			// equals test and are skipped.
			if (! entry.getKey().startsWith("icon_") || ! Integer.valueOf(RECORDED).equals(entry.getValue())) continue;
			// Example: "icon_com.a" gives the key "com.a", whose file comes from "md5_com.a".
			final String key = entry.getKey().substring("icon_".length());
			icons.add(new StatusBarIcon(key).setFile(prefs.getString("md5_" + key, null), decorator.mPM));
		}
		return icons;
	}

	@Override public void setPackages(final List<String> list) {
		final SharedPreferences.Editor editor = preferences().edit();
		// Marking a key 2 keeps its entry but drops it from later getIcons results; null keys are
		// skipped.
		for (final String key : list) if (key != null) editor.putInt("icon_" + key, DONE);
		editor.apply();
	}

	private SharedPreferences preferences() {
		return decorator.getSharedPreferences("ICON_PREFERENCE", Context.MODE_PRIVATE);
	}

	private final IconCollectionDecorator decorator;

	private static final int RECORDED = 1;
	private static final int DONE = 2;
}
