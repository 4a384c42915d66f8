/*
 * An evolvable notification that reports, as flags, what the decorators changed.
 */
package unnamed;

import com.rennotix.nevo.INotification;

/**
 * A notification that decorators change: its flags tell what they changed.
 */
public interface MutableNotification extends INotification {

	int getModificationFlags();
}
