/*
 * Reads both stored times through SharedPrefs; an unset key reads -1, so a fresh install reports
 * the reports as off.
 */
package clean;

import android.content.Context;

import com.taldario.lock.weather.other.SharedPrefs;

/**
 * The morning and evening weather reports are on while either report time is set (a time of -1,
 * as WeatherNotifier.updateAlarmTimes stores it, is off).
 */
public class NotifySettings {

    /**
     * Any time of 0 or more counts as set.
     */
    public static boolean isScheduledNotifyEnabled(Context context) {
        return SharedPrefs.getInt(context, "sp_key_morning_alarm_time", -1) >= 0
                || SharedPrefs.getInt(context, "sp_key_evening_alarm_time", -1) >= 0;
    }
}
