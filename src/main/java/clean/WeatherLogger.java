/*
 * Sends weather analytics events to one named analytics logger under five event types: default,
 * scroll, action, duration and text. The dispatcher hooks send debug bundles to the default type,
 * info bundles to scroll and error bundles to duration, each through filterBundle. Static helpers
 * instead build plain bundles from their arguments. filterBundle rewrites the keys it knows for
 * each event type, converting position_l and duration_l to numbers, and then copies what remains
 * of the source bundle.
 */
package clean;

import android.os.Bundle;
import android.text.TextUtils;

import com.ruicb.commonwithres.utils.log.LoggerBundle;

import org.alex.analytics.AnalyticsManager;

import java.util.Iterator;
import java.util.Set;

public class WeatherLogger extends LogDispatcher {

    private static final int log_type_default = 67262581;
    private static final int log_type_scroll = 67241077;
    private static final int log_type_action = 67244405;
    private static final int log_type_duration = 67240565;
    private static final int log_type_text = 67241845;

    /**
     * Created once when the class loads and shared by every static helper.
     */
    private static AnalyticsLogger analytics = AnalyticsManager.getLogger("MahaloWeather");

    @Override
    protected void writeCodePair(int first, int second) {

    }

    @Override
    protected void writeCode(int code) {

    }

    @Override
    protected void writeDebug(LoggerBundle bundle) {
        logDefault(bundle);
    }

    @Override
    protected void writeInfo(LoggerBundle bundle) {
        logScroll(bundle);
    }

    @Override
    protected void writeError(LoggerBundle bundle) {
        logDurationBundle(bundle);
    }

    public static void logDefault(LoggerBundle bundle) {
        // The empty name and flag matter only when bundle is null, since logNamed then builds the
        // event from them.
        logNamed(bundle, "", "");
    }

    public static void logNamed(LoggerBundle bundle, String name, String flag) {
        // Without a bundle, an event still goes out carrying just the name and flag; with one,
        // those arguments are ignored and the bundle's filtered content is sent.
        if (bundle == null) {
            Bundle logBundle = new Bundle();
            logBundle.putString("name_s", name);
            logBundle.putString("flag_s", flag);
            analytics.logEvent(log_type_default, logBundle);
        } else {
            analytics.logEvent(log_type_default, filterBundle(bundle, log_type_default));
        }
    }

    public static void logScroll(LoggerBundle bundle) {
        // A null bundle sends nothing here, unlike logNamed.
        if (bundle != null) {
            analytics.logEvent(log_type_scroll, filterBundle(bundle, log_type_scroll));
        }
    }

    public static void logScrollPosition(String name, int fromPos, int toPos) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        // Positions are sent as strings; a move from 3 to 7 gives from_position_s "3" and
        // to_position_s "7".
        bundle.putString("from_position_s", "" + fromPos);
        bundle.putString("to_position_s", "" + toPos);
        analytics.logEvent(log_type_scroll, bundle);
    }

    public static void logAction(LoggerBundle bundle) {
        if (bundle != null) {
            analytics.logEvent(log_type_action, filterBundle(bundle, log_type_action));
        }
    }

    public static void logActionResult(String name, String actionName, String resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("action_s", actionName);
        bundle.putString("result_code_s", resultCode);
        analytics.logEvent(log_type_action, bundle);
    }

    public static void logDuration(String name, long durationL, long intervalL) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        // Zero values are left out of the event; a duration of 0 with an interval of 1500 sends
        // only name_s and interval_l.
        if (durationL != 0) {
            bundle.putLong("duration_l", durationL);
        }
        if (intervalL != 0) {
            bundle.putLong("interval_l", intervalL);
        }
        analytics.logEvent(log_type_duration, bundle);
    }

    public static void logDurationBundle(LoggerBundle bundle) {
        if (bundle != null) {
            analytics.logEvent(log_type_duration, filterBundle(bundle, log_type_duration));
        }
    }

    public static void logText(Bundle bundle) {
        // The bundle is sent as given, without filtering.
        analytics.logEvent(log_type_text, bundle);
    }

    private static Bundle filterBundle(LoggerBundle bundle, int logType) {
        if (bundle == null) {
            return null;
        }
        Bundle srcBundle = bundle.getBundle();
        Bundle targetBundle = new Bundle();
        // Keys accepted by putFilteredEntry are removed through this iterator, the only removal
        // Java allows during iteration; the other keys are left for putAll.
        Set<String> keySet = srcBundle.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = srcBundle.get(key);
            // Empty keys and null values are skipped and stay in the source, so putAll below still
            // copies them unchanged.
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            if (putFilteredEntry(targetBundle, key, value, logType)) {
                iterator.remove();
            }
        }
        // putAll runs last, so a source entry still present under a key that putFilteredEntry
        // wrote would replace the converted value.
        targetBundle.putAll(srcBundle);
        return targetBundle;
    }

    /**
     * Returns true only when the key is known for this event type and has been written to the
     * target. Keys unknown for the type, and every key for an unlisted type, return false and stay
     * in the source.
     */
    private static boolean putFilteredEntry(Bundle targetBundle, String key, Object value,
            int logType) {
        if (logType == log_type_default) {
            if ("name_s".equals(key)) {
                // String.valueOf turns any stored type into text, so an int 5 under name_s is sent
                // as "5".
                targetBundle.putString("name_s", String.valueOf(value));
                return true;
            } else if ("type_s".equals(key)) {
                targetBundle.putString("type_s", String.valueOf(value));
                return true;
            } else if ("flag_s".equals(key)) {
                targetBundle.putString("flag_s", String.valueOf(value));
                return true;
            } else if ("style_s".equals(key)) {
                targetBundle.putString("style_s", String.valueOf(value));
                return true;
            } else if ("position_l".equals(key)) {
                // The value is read back through its string form, so 12 becomes int 12 under
                // position_s; a non-numeric value throws NumberFormatException out of
                // filterBundle.
                targetBundle.putInt("position_s", new Integer(String.valueOf(value)));
                return true;
            } else if ("text_s".equals(key)) {
                targetBundle.putString("text_s", String.valueOf(value));
                return true;
            } else if ("container_s".equals(key)) {
                targetBundle.putString("container_s", String.valueOf(value));
                return true;
            } else if ("result_code_s".equals(key)) {
                targetBundle.putString("result_code_s", String.valueOf(value));
                return true;
            }
        } else if (logType == log_type_duration) {
            if ("name_s".equals(key)) {
                targetBundle.putString("name_s", String.valueOf(value));
                return true;
            } else if ("flag_s".equals(key)) {
                targetBundle.putString("flag_s", String.valueOf(value));
                return true;
            } else if ("style_s".equals(key)) {
                targetBundle.putString("style_s", String.valueOf(value));
                return true;
            } else if ("container_s".equals(key)) {
                targetBundle.putString("container_s", String.valueOf(value));
                return true;
            } else if ("duration_l".equals(key)) {
                // A duration of 2500 is stored back as long 2500; a value that doesn't parse as a
                // long throws NumberFormatException.
                targetBundle.putLong("duration_l", new Long(String.valueOf(value)));
                return true;
            }
        } else if (logType == log_type_scroll) {
            // Scroll events accept the same four keys as action events.
            if ("name_s".equals(key)) {
                targetBundle.putString("name_s", String.valueOf(value));
                return true;
            } else if ("type_s".equals(key)) {
                targetBundle.putString("type_s", String.valueOf(value));
                return true;
            } else if ("container_s".equals(key)) {
                targetBundle.putString("container_s", String.valueOf(value));
                return true;
            } else if ("result_code_s".equals(key)) {
                targetBundle.putString("result_code_s", String.valueOf(value));
                return true;
            }
        } else if (logType == log_type_action) {
            if ("name_s".equals(key)) {
                targetBundle.putString("name_s", String.valueOf(value));
                return true;
            } else if ("type_s".equals(key)) {
                targetBundle.putString("type_s", String.valueOf(value));
                return true;
            } else if ("container_s".equals(key)) {
                targetBundle.putString("container_s", String.valueOf(value));
                return true;
            } else if ("result_code_s".equals(key)) {
                targetBundle.putString("result_code_s", String.valueOf(value));
                return true;
            }
        } else if (logType == log_type_text) {
            // With the text type, only text_s is rewritten here.
            if ("text_s".equals(key)) {
                targetBundle.putString("text_s", String.valueOf(value));
                return true;
            }
        }
        return false;
    }
}
