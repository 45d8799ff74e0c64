package com.taldario.lock.weather.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The widgets' updater service (started by WeatherUtils2.startWidgetService and the widget
 * providers); it does nothing yet.
 */
public class WidgetService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
