/*
 * Typed read and write helpers over the single "weather_sp" preferences file. Each save opens an
 * editor, sets one value and applies it asynchronously.
 */
package clean;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the file be checked again for changes by other processes each
        // time it is fetched here.
        return context.getSharedPreferences("weather_sp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    // Doubles are stored as strings
    public static void saveDouble(Context context, String key, double value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // String.valueOf gives enough digits for getDouble to parse back the same value.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static Double getDouble(Context context, String key, double defaultValue) {
        // The default is turned into text and parsed back, so a missing key yields defaultValue. A
        // stored string that is not a number makes Double.valueOf throw NumberFormatException.
        return Double.valueOf(getPrefs(context).getString(key, String.valueOf(defaultValue)));
    }
}
