/*
 * Gives the app's answers to the WeatherEnv.Environment callbacks: the version name and product id
 * as strings, the default locale, and the activity classes for settings and city search. It is
 * passed to WeatherEnv.init when the application starts. The debug and focus callbacks do nothing.
 */
package com.zero.weather;

import com.common.weather.WeatherEnv;
import com.taldario.lock.weather.other.ProductConfig;
import com.taldario.lock.weather.ui.QueryCityActivity;
import com.taldario.lock.weather.ui.WeatherSettingActivity;

import clean.AppInfo;

import java.util.Locale;

/**
 * What the second weather stack (com.common.weather) asks of the app: the same version and
 * product id the main stack sends, and the device language.
 */
public class AppWeatherEnv implements WeatherEnv.Environment {

    @Override
    public String getVersion() {
        return AppInfo.getVersionName();
    }

    @Override
    public String getAppId() {
        // The numeric product id is sent as its decimal string.
        return String.valueOf(ProductConfig.productId);
    }

    @Override
    public Locale getLocale() {
        // Read on every call, so a change of the device language shows up the next time it is
        // asked.
        return Locale.getDefault();
    }

    /** Nothing reads it. */
    @Override
    public Class getActivityClass() {
        return null;
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public Class<?> getSettingActivityClass() {
        return WeatherSettingActivity.class;
    }

    @Override
    public Class<?> getCitySelectActivity() {
        return QueryCityActivity.class;
    }

    /** The app has nothing to do when a weather screen gains focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
