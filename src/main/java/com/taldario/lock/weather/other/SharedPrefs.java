/*
 * Static wrappers around one SharedPreferences file, mod_charg, opened with MODE_MULTI_PROCESS on
 * every call so reads can pick up changes written by other processes. Each put or remove creates
 * an editor and commits with apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static SharedPreferences getPrefs(Context context) {
        // Only this method handles a null context; the others call straight into the returned
        // object, so they need a non-null context.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("mod_charg", Context.MODE_MULTI_PROCESS);
    }

    public static void putString(Context c, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putString(key, value);
        // A later read sees the new value at once, even if the disk write has not finished.
        editor.apply();
    }

    public static String getString(Context c, String key, String defaultValue) {
        return getPrefs(c).getString(key, defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return getPrefs(c).getBoolean(key, defaultValue);
    }

    public static void putInt(Context c, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context c, String key, int defaultValue) {
        return getPrefs(c).getInt(key, defaultValue);
    }

    public static void putLong(Context c, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context c, String key, long defaultValue) {
        return getPrefs(c).getLong(key, defaultValue);
    }

    public static void remove(Context c, String key) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean contains(Context c, String key) {
        return getPrefs(c).contains(key);
    }
}
