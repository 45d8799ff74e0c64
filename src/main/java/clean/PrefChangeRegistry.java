/*
 * Both methods touch the same two files in the same order, so calling unregister with the listener
 * passed to register undoes it fully. One listener then hears changes from either file.
 */
package clean;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldario.lock.weather.other.SharedPrefs;

/**
 * Registers a screen's listener on the files that hold the keys it watches: the city list
 * (CityStore's "weather_city") and the settings (SharedPrefs, e.g. the temperature unit).
 */
public class PrefChangeRegistry {

    public static void register(Context context, Class<?> owner, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the callbacks may stop.
        PrefsHelper.getPrefs(context, "weather_city").registerOnSharedPreferenceChangeListener(listener);
        SharedPrefs.getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregister(Context context, Class<?> owner, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PrefsHelper.getPrefs(context, "weather_city").unregisterOnSharedPreferenceChangeListener(listener);
        SharedPrefs.getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
