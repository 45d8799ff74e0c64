package org.alex.analytics;

import android.os.Bundle;
import android.util.Log;

import clean.AnalyticsLogger;

/**
 * Stand-in for the analytics SDK's entry point (org.alex.analytics): its loggers accept every
 * event and write it to the Android log under the logger's name; nothing is sent anywhere.
 */
public class AnalyticsManager {

    public static AnalyticsLogger getLogger(final String name) {
        return new AnalyticsLogger() {
            @Override
            public void logEvent(int type, Bundle bundle) {
                Log.d(name, type + " " + bundle);
            }
        };
    }
}
