/*
 * Opens SharedPreferences files by name or by class, in MODE_MULTI_PROCESS on HONEYCOMB and later
 * and MODE_PRIVATE before that, and reads or writes booleans in them. Every accessor goes through
 * getPrefs, so the name mapping and the mode apply to all of them.
 */
package clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsHelper {

    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(toPrefsName(name), getPrefsMode());
    }

    public static SharedPreferences getPrefsByClass(Context context, Class<?> clazz) {
        return getPrefs(context, getClassKey(clazz));
    }

    public static SharedPreferences.Editor getEditor(Context context, String name) {
        return getPrefs(context, name).edit();
    }

    public static void registerPrefsListener(Context context, Class<?> clazz, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefsByClass(context, clazz).registerOnSharedPreferenceChangeListener(listener);
    }

    private static int getPrefsMode() {
        // On HONEYCOMB and later the file is opened so that changes written by another process of
        // the app are picked up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    private static String getClassKey(Class<?> clazz) {
        return clazz.getName();
    }

    private static String toPrefsName(String name) {
        // replaceAll takes a regex, so $ must be escaped; a nested class name such as a.B$C
        // becomes the file name a.B.C.
        return name.replaceAll("\\$", ".");
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return getPrefs(context, name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        // apply commits to memory at once and writes to disk in the background, so a getBoolean
        // right after already sees the value.
        getEditor(context, name).putBoolean(key, value).apply();
    }
}
