package com.zero.weather;

import android.app.Application;
import android.content.Context;

import com.dranetix.config.AppContext;

public class ZeroWeatherApplication extends Application {

    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        AppContext.setContext(this);
    }
}
