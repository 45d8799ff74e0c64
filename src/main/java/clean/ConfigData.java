/*
 * Read-only source of five thresholds held as strings, leaving parsing and its failures to each
 * caller.
 */
package clean;

/**
 * Remote-config thresholds, each as text that callers parse as a number.
 */
public interface ConfigData {
    String getReminderLimit();

    String getTempChangeThreshold();

    String getVisibilityThreshold();

    String getTempRangeThreshold();

    String getRefreshInterval();
}
