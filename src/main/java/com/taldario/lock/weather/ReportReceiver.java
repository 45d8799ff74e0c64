/*
 * Handles the morning and evening broadcasts. Unless the report preference is off (it defaults to
 * on), it shows the scheduled weather card when the screen is on and unlocked, then calls
 * WeatherNotifier.checkAlarms whether or not a card was shown. Both actions run the same steps,
 * because showScheduled picks the card from the clock.
 */
package com.taldario.lock.weather;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import clean.WeatherNotifier;

import com.taldario.lock.weather.other.SharedPrefs;

public class ReportReceiver extends BroadcastReceiver {
    private static final String TAG = ReportReceiver.class.getSimpleName();
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The system services are fetched on the first receive and kept in fields of this receiver
        // instance.
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        boolean screenOn = powerManager.isScreenOn();
        // inKeyguardRestrictedInputMode is true while the lock screen is showing, so unlocked
        // means no keyguard is up.
        boolean unlocked = !keyguardManager.inKeyguardRestrictedInputMode();
        if (!SharedPrefs.getBoolean(context, "sp_key_weather_is_show_report", true)) return;
        if (intent != null) {
            if ("action_evening".equals(intent.getAction())) {
                if (screenOn && unlocked) {
                    NotificationWindow.showScheduled(context);
                }
                WeatherNotifier.checkAlarms(context);
            } else if ("action_morning".equals(intent.getAction())) {
                if (screenOn && unlocked) {
                    NotificationWindow.showScheduled(context);
                }
                WeatherNotifier.checkAlarms(context);
            }
        }
    }

}
