/*
 * Fragment that shows the guide layout.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennotix.nevo.mobile.R;

/**
 * Tells how decorators get activated.
 */
public class GuideFragment extends Fragment {

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_guide, container, false);
	}
}
