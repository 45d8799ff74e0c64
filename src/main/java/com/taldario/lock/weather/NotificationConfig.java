/*
 * Keeps one process-wide instance over the property file notification.prop, exposing a request
 * count limit with default 99 and a request interval. getInstance uses double-checked locking on
 * the volatile field and keeps only the application context.
 */
package com.taldario.lock.weather;

import android.content.Context;

import com.taldario.lock.weather.other.PropertyStore;

public class NotificationConfig extends PropertyStore {
    private static volatile NotificationConfig instance;

    private NotificationConfig(Context context) {
        super(context, "notification.prop");
    }

    public static NotificationConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationConfig.class) {
                if (instance == null) {
                    instance = new NotificationConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getMaxRequestCount() {
        return getInt("request.max.count", 99);
    }

    public long getRequestInterval() {
        // The default is 30 minutes, 1,800,000 ms.
        return getLong("request.time.interval", 30 * 60 * 1000L);
    }

}
