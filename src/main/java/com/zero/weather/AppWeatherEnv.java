package com.zero.weather;

import com.common.weather.WeatherEnv;
import com.taldario.lock.weather.other.ProductConfig;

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
        return String.valueOf(ProductConfig.productId);
    }

    @Override
    public Locale getLocale() {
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
}
