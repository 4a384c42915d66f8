/*
 * Holds a process-wide set of registered activities. They are held weakly, so an activity that is
 * never unregistered still drops out once it is collected, and the set is synchronized for calls
 * from any thread.
 */
package unnamed;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the activities registered with it, as long as they live.
 */
public class ActivityTracker {

	public static ActivityTracker getInstance() { return INSTANCE; }

	public void register(final Activity activity) { activities.add(activity); }

	public void unregister(final Activity activity) { activities.remove(activity); }

	private final Set<Activity> activities = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private static final ActivityTracker INSTANCE = new ActivityTracker();
}
