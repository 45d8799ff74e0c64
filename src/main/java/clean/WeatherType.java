/*
 * Enumerates the weather types the app can show. Each type is tied to a numeric weather code, a
 * factory for its WeatherScene, and day and night resource ids and alpha values. fromCode turns a
 * code into a type. The getters pick the night or day value by asking WeatherUtils.isNight at the
 * time of each call, so their results change as day turns to night. Entries pass 0 where a type
 * has no resource.
 */
package clean;

import android.content.Context;

import com.taldario.lock.weather.R;

public enum WeatherType {
    /**
     * Arguments are code, day icon, day background, night icon, night background, day extra, night
     * extra, day alpha and night alpha; here the night alpha is 0.3 against 0.6 by day.
     */
    WEATHER_WINDY_SAND(0, R.drawable.sunny_stable_cloud, R.drawable.sand_land_bg,
            R.drawable.sunny_stable_cloud, R.drawable.sand_night_land_bg, R.drawable.day_wind_sand, R.drawable.night_wind_sand,
            0.6f, 0.3f) {
        @Override
        public WeatherScene createScene(Context context) {
            return new SandScene(context);
        }

    },
    WEATHER_SUNNY(31, R.drawable.sunny_stable_cloud, R.drawable.sunny_land_bg,
            R.drawable.sunny_stable_cloud, R.drawable.suny_night_land_bg, 0, 0, 0, .2f) {
        @Override
        public WeatherScene createScene(Context context) {
            return new SunnyScene(context);
        }
    },
    WEATHER_RAIN(5, R.drawable.rain_cloud, R.drawable.rain_land_bg,
            R.drawable.rain_night_cloud, R.drawable.rain_night_land_bg, 0, 0, 0, 0) {
        @Override
        public WeatherScene createScene(Context context) {
            return new RainScene(context);
        }
    },
    WEATHER_LIGHTNING_RAIN(3, R.drawable.lighting_rain_cloud, R.drawable.rain_lighting_land_bg,
            R.drawable.lighting_rain_cloud_night, R.drawable.rain_lighting_land_night, 0, 0, 0, 0) {
        @Override
        public WeatherScene createScene(Context context) {
            return new StormScene(context);
        }
    },


    WEATHER_SNOW(13, R.drawable.sunny_stable_cloud, R.drawable.snow_land_day,
            R.drawable.sunny_stable_cloud, R.drawable.snow_land_night, 0, 0, .7f, .4f) {
        @Override
        public WeatherScene createScene(Context context) {
            return new SnowScene(context);
        }

    },
    /**
     * Fog has no icon, so getIcon returns 0 for it by day and by night.
     */
    WEATHER_FOG(19, 0, R.drawable.sunny_land_bg, 0,
            R.drawable.suny_night_land_bg, R.drawable.bottom_stable_fog_day,
            R.drawable.bottom_stable_fog_night, 0, 0) {
        @Override
        public WeatherScene createScene(Context context) {
            return new FogScene(context);
        }
    },
    WEATHER_COULDY(23, 0, R.drawable.sunny_land_bg,
            0, R.drawable.suny_night_land_bg, 0, 0, 0, 0) {
        @Override
        public WeatherScene createScene(Context context) {
            return new CloudyScene(context);
        }
    };

    /**
     * These public fields are not final, so a write to one changes it for every user of that
     * constant.
     */
    public int dayIconRes;
    public int dayBgRes;
    int nightIconRes;
    int dayExtraRes;
    int nightExtraRes;
    int nightBgRes;
    float dayAlpha;
    float nightAlpha;
    public int weatherCode;

    public abstract WeatherScene createScene(Context context);

    WeatherType(int weatherCode, int dayIconRes, int dayBgRes, int nightIconRes, int nightBgRes, int dayExtraRes, int nightExtraRes, float dayAlpha, float nightAlpha) {
        this.weatherCode = weatherCode;
        this.dayIconRes = dayIconRes;
        this.dayBgRes = dayBgRes;
        this.nightIconRes = nightIconRes;
        this.nightBgRes = nightBgRes;
        this.dayExtraRes = dayExtraRes;
        this.nightExtraRes = nightExtraRes;
        this.dayAlpha = dayAlpha;
        this.nightAlpha = nightAlpha;
    }

    /**
     * 0 is never a valid Android resource id, so callers should check for it before loading.
     */
    public int getIcon() {
        if (WeatherUtils.isNight()) {
            return nightIconRes;
        }
        return dayIconRes;
    }

    public int getBackground() {
        if (WeatherUtils.isNight()) {
            return nightBgRes;
        }
        return dayBgRes;
    }

    public int getExtraRes() {
        if (WeatherUtils.isNight()) {
            return nightExtraRes;
        }
        return dayExtraRes;
    }

    public float getAlpha() {
        if (WeatherUtils.isNight()) {
            return nightAlpha;
        }
        return dayAlpha;
    }

    public static WeatherType fromCode(int weatherCode) {
        // The first match wins. The seven codes are distinct, so each code maps to at most one
        // type, and any other code, such as 4, gives WEATHER_SUNNY.
        for (WeatherType type : values()) {
            if (type.weatherCode == weatherCode) {
                return type;
            }
        }
        return WEATHER_SUNNY;
    }
}
