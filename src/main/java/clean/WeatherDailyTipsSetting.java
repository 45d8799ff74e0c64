/*
 * Reports whether daily weather tips are on. A stored local int wins, and any value other than 0
 * counts as enabled; -1 means unset and falls back to the weather settings.
 */
package clean;

import android.content.Context;

import com.common.weather.WeatherSettings;
import com.taldario.lock.weather.other.SharedPrefs;

public class WeatherDailyTipsSetting {
    public static boolean isDailyTipsEnabled(Context context) {
        int state = SharedPrefs.getInt(context, "key_weather_setting_daily_tips", -1);
        return (state != -1) ? (state != 0) : WeatherSettings.getInstance(context).isTipsEnabled();
    }
}
