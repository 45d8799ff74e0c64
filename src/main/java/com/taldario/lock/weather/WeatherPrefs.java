/*
 * Static helpers over the app's default SharedPreferences, fetched on each call from the context
 * held by AppContextHolder. Writes use apply, which updates memory at once and saves to disk in
 * the background. getString returns an empty string for a missing key.
 */
package com.taldario.lock.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import clean.AppContextHolder;

public class WeatherPrefs {
    public static void putString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value).apply();
    }

    public static String getString(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return prefs.getString(key, "");
    }

    public static void removeString(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
    }
}
