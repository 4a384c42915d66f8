/*
 * Base for the app's activities: it registers each one with the activity, theme and service
 * trackers when it is created, and swaps fragments into the container that the subclass names.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {

	protected Toolbar toolbar;

	/**
	 * The view that {@link #showFragment(Class, Bundle)} puts fragments into.
	 */
	public abstract int getContainerId();

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.getInstance().register(this);
		ThemeManager.getInstance().register(this);
		ServiceTracker.getInstance().register(this);
	}

	public void showFragment(final Class<? extends Fragment> type, final Bundle args) {
		// replace drops whatever fragment the container holds, and the new one is built with the
		// given arguments.
		getSupportFragmentManager().beginTransaction().replace(getContainerId(), Fragment.instantiate(this, type.getName(), args)).commit();
	}
}
