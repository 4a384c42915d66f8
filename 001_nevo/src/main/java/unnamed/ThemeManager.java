/*
 * Holds one eagerly created instance of this ActivityTracker subclass for the whole process.
 */
package unnamed;

public class ThemeManager extends ActivityTracker {

	public static ThemeManager getInstance() { return INSTANCE; }

	private static final ThemeManager INSTANCE = new ThemeManager();
}
