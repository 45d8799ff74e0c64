/*
 * Static pass-through to SharedPrefs for boolean, long, int and string values. Every method
 * forwards the context, key, value or default unchanged, so these flags share one store with the
 * rest of the app. There is an int getter but no int setter here, so int values have to be written
 * through SharedPrefs directly.
 */
package com.zero.weather.utils;

import android.content.Context;

import com.taldario.lock.weather.other.SharedPrefs;

/**
 * The zero screens' flags, kept in the app's one preferences file (SharedPrefs, "mod_charg").
 */
public class SpUtils {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SharedPrefs.getBoolean(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPrefs.putBoolean(context, key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return SharedPrefs.getLong(context, key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPrefs.putLong(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return SharedPrefs.getInt(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return SharedPrefs.getString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPrefs.putString(context, key, value);
    }
}
