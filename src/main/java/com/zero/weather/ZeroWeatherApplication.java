/*
 * Sets up process-wide state when the app starts: the static context holders, then the weather
 * stack's environment, then the background service.
 */
package com.zero.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.common.weather.WeatherEnv;
import com.dranetix.config.AppContext;
import com.zero.weather.locker.servicecom.ChargingCoreService;

import clean.UiConfig;

public class ZeroWeatherApplication extends Application {

    /**
     * Application context for code outside Android components; it is set once in onCreate and is
     * null before that.
     */
    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before any weather class loads: WeatherManager copies UiConfig.appContext once.
        UiConfig.appContext = this;
        sContext = this;
        AppContext.setContext(this);
        // Registers this app's environment callbacks (see AppWeatherEnv) with the weather stack.
        WeatherEnv.init(this, new AppWeatherEnv());
        try {
            // The background service (screen on/off, home key); a start the system refuses while
            // the app is in the background is left to the next start.
            startService(new Intent(this, ChargingCoreService.class));
        } catch (IllegalStateException ignored) {
        }
    }
}
