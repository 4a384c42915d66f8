package com.rennotix.nevo.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class NotificationPreferencesForward extends Activity {

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Clear the explicit target so the query matches by action and category, rather than
		// resolving only to this forwarding activity.
		intent.setComponent(null);
		intent.setPackage(null);
		intent.addCategory("com.rennotix.nevo.category.INTERNAL");
		final List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);
		final int my_uid = android.os.Process.myUid();
		// Forward only to the first matching activity running under the same UID as this app.
		if (resolves != null) for (final ResolveInfo resolve : resolves) {
			if (resolve.activityInfo.applicationInfo.uid != my_uid) continue;
			intent.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
			startActivity(intent);
			break;
		}
		// Finishes even when nothing matched, so this activity never stays open.
		finish();
	}

}
