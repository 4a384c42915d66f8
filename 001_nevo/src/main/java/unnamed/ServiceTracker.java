/*
 * Holds one eagerly created instance of this ActivityTracker subclass, shared process-wide.
 */
package unnamed;

public class ServiceTracker extends ActivityTracker {

	public static ServiceTracker getInstance() { return INSTANCE; }

	private static final ServiceTracker INSTANCE = new ServiceTracker();
}
