/*
 * Finishes inside onCreate, so launching it only relays the intent; clearing the component lets
 * receivers match on the intent's action.
 */
package com.rennotix.nevo.engine;

import android.app.Activity;
import android.os.Bundle;

/**
 * Re-sends the incoming intent as a broadcast to the receivers of this package.
 */
public class NevoGearSink extends Activity {

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(getIntent().setComponent(null).setPackage(getPackageName()));
		finish();
	}
}
