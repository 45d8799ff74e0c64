package com.zero.weather;

import android.app.Application;
import android.content.Context;

import com.common.weather.WeatherEnv;
import com.dranetix.config.AppContext;

import clean.UiConfig;

public class ZeroWeatherApplication extends Application {

    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before any weather class loads: WeatherManager copies UiConfig.appContext once.
        UiConfig.appContext = this;
        sContext = this;
        AppContext.setContext(this);
        WeatherEnv.init(this, new AppWeatherEnv());
    }
}
