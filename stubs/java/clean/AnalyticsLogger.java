package clean;

import android.os.Bundle;

/**
 * Stand-in for the analytics SDK's logger type, which the code imports under package clean:
 * one event of a numeric type with its fields.
 */
public interface AnalyticsLogger {
    void logEvent(int type, Bundle bundle);
}
