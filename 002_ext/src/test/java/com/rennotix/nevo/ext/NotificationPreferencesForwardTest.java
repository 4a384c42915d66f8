/*
 * The forwarding activity starts Nevo's settings activity with the INTERNAL category only when
 * Nevo is installed under this process's uid. Otherwise it starts nothing, finishing at once when
 * Nevo is absent.
 */
package com.rennotix.nevo.ext;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesForwardTest {

	@Test public void forwardsToNevosInternalActivity() throws Exception {
		ExtStart.installNevo(android.os.Process.myUid());
		final Intent forwarded = shadowOf(ExtStart.sendNotificationPreferences()).getNextStartedActivity();
		assertEquals(ExtStart.NEVO_SETTINGS, forwarded.getComponent());
		assertTrue(forwarded.hasCategory("com.rennotix.nevo.category.INTERNAL"));
	}

	@Test public void finishesWhenNothingMatches() throws Exception {
		// Nevo is absent here, so the activity starts nothing and finishes.
		final Activity alone = ExtStart.sendNotificationPreferences();
		assertNull(shadowOf(alone).getNextStartedActivity());
		assertTrue(alone.isFinishing());
		ExtStart.installNevo(android.os.Process.myUid() + 1);		// Not Nevo's user id
		assertNull(shadowOf(ExtStart.sendNotificationPreferences()).getNextStartedActivity());
	}
}
