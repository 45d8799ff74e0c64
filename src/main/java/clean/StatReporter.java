/*
 * Every public method only picks an event name and forwards its values to log, so all events share
 * one format, the tag StatReporter and the info level.
 */
package clean;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's analytics events. No analytics service is here, so each event is written to the log
 * under its name, with its values in the order given.
 */
public class StatReporter {
    private static final String TAG = "StatReporter";

    private static void log(String event, String... values) {
        // Values are joined with "|": logEvent("a", "b") writes "event: a|b", and no values leave
        // nothing after the colon.
        Log.i(TAG, event + ": " + TextUtils.join("|", values));
    }

    public static void report(String... values) {
        log("report", values);
    }

    public static void logEvent(String... values) {
        log("event", values);
    }

    public static void logOperation(String... values) {
        log("operation", values);
    }

    public static void logAction(String... values) {
        log("action", values);
    }

    public static void logShow(String... values) {
        log("show", values);
    }

    public static void logPageEvent(String... values) {
        log("page", values);
    }

    public static void logAdLoadResult(String... values) {
        log("ad_load_result", values);
    }

    public static void logAdClick(String... values) {
        log("ad_click", values);
    }

    public static void logAdEvent(String... values) {
        log("ad_event", values);
    }

    public static void logAdShow(String... values) {
        log("ad_show", values);
    }

    public static void logAdImpression(String... values) {
        log("ad_impression", values);
    }
}
