/*
 * Static holder for the application Context and an Environment that init sets and the getters
 * read; both getters return null until init has run.
 */
package com.common.weather;

import android.content.Context;

import java.util.Locale;

public class WeatherEnv {
    private static Context appContext;
    private static Environment config;

    public static void init(Context context, Environment env) {
        // Keeps the application context rather than the caller's, so the stored reference does not
        // hold an activity in memory.
        appContext = context.getApplicationContext();
        config = env;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Environment getConfig() {
        return config;
    }

    public interface Environment {
        String getVersion();

        String getAppId();

        Locale getLocale();

        Class getActivityClass();

        void setDebug(boolean debug);

        Class<?> getSettingActivityClass();

        Class<?> getCitySelectActivity();

        void onWindowFocusChanged(boolean hasFocus);
    }
}
