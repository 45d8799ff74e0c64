/*
 * One decision: from elapsed, count and stage, an implementation says whether to update.
 */
package clean;

public interface UpdatePolicy {
    boolean shouldUpdate(long elapsed, int count, int stage);
}
