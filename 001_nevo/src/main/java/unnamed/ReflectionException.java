package unnamed;

/**
 * A hidden member that reflection found can't be used.
 */
public class ReflectionException extends RuntimeException {}
