/*
 * A slot swap whose undo is handed back to the caller as a Runnable.
 */
package unnamed;

/**
 * Puts a replacement into the slot that held a value; the Runnable returned puts the value back.
 */
public interface Replacer<T> {

	Runnable replace(T replacement);
}
