/*
 * Inflates the setup screen and picks its text from the KEY_FLAG argument. The button enables the
 * listener component, marks the trip and opens the system listener settings. The next onResume
 * uses up that mark and starts ActivationCheckingService once.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotix.nevo.ListenerStateReceiver;
import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.setup.ActivationCheckingService;

/**
 * Sends the user to the system's notification-access settings, and watches the engine come online
 * when the user comes back.
 */
public class SetupFragment extends Fragment {

	/**
	 * Whether the engine is already active.
	 */
	public static final String KEY_FLAG = "flag";

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_setup, container, false);
		// Missing arguments count as not active.
		final boolean active = getArguments() != null && getArguments().getBoolean(KEY_FLAG);
		((TextView) view.findViewById(R.id.setup_text)).setText(active ? R.string.setup_text_active : R.string.setup_text);
		view.findViewById(R.id.setup_button).setOnClickListener(v -> {
			// Runs before startActivity, so the listener component is already on when the settings
			// screen shows.
			ListenerStateReceiver.setListenerEnabled(getContext(), true);
			sent_to_settings = true;
			startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		});
		return view;
	}

	@Override public void onResume() {
		super.onResume();
		if (! sent_to_settings) return;
		// Cleared first, so a later resume that did not follow a trip to settings starts no check.
		sent_to_settings = false;
		getContext().startService(new Intent(getContext(), ActivationCheckingService.class));
	}

	/**
	 * Kept only in this instance, not in saved state.
	 */
	private boolean sent_to_settings;
}
