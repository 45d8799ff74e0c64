/*
 * Abstract hook that attaches a suppressed throwable to another throwable.
 */
package clean;

abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable t, Throwable suppressed);
}
