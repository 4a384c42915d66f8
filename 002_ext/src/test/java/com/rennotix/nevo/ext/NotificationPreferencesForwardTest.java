package com.rennotix.nevo.ext;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesForwardTest {

	@Test public void forwardsToNevosInternalActivity() throws Exception {
		ExtStart.installNevo(android.os.Process.myUid());
		final Intent forwarded = ExtStart.sendNotificationPreferences();
		assertEquals(ExtStart.NEVO_SETTINGS, forwarded.getComponent());
		assertTrue(forwarded.hasCategory("com.rennotix.nevo.category.INTERNAL"));
	}

	@Test public void forwardsNothingToAnotherUid() throws Exception {
		ExtStart.installNevo(android.os.Process.myUid() + 1);
		assertNull(ExtStart.sendNotificationPreferences());
	}
}
