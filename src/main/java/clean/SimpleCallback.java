package clean;

/**
 * A callback with nothing to implement.
 */
public interface SimpleCallback {
}
