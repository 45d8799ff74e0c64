/*
 * Turns numeric weather condition codes into drawable resources in small and large sizes, which
 * share the same grouping of codes. It also normalizes codes into the 0..47 range used for names
 * and converts them between their day and night forms.
 */
package clean;

import com.common.weather.R;

public class WeatherIconMapper {

    public static int getWeatherIconRes(int code) {
        // Several codes share one drawable, and these case groups must match those in
        // getWeatherLargeIconRes. For example, 6, 8, 10 and 35 all give weather_6.
        switch (code) {
            case 5:
            case 7:
                return R.drawable.weather_5;
            case 6:
            case 8:
            case 10:
            case 35:
                return R.drawable.weather_6;
            case 13:
            case 14:
            case 15:
            case 16:
            case 41:
            case 42:
            case 43:
            case 46:
                return R.drawable.weather_13;
            case 9:
                return R.drawable.weather_9;
            case 11:
            case 12:
            case 40:
                return R.drawable.weather_11;
            case 17:
                return R.drawable.weather_17;
            case 18:
            case 19:
                return R.drawable.weather_18;
            case 20:
            case 21:
            case 22:
                return R.drawable.weather_20;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                return R.drawable.weather_3;
            case 23:
                return R.drawable.weather_23;
            case 24:
                return R.drawable.weather_24;
            case 36:
            case 25:
            case 32:
            case 34:
                return R.drawable.weather_25;
            case 0:
            case 1:
            case 2:
                return R.drawable.weather_0;
            case 26:
                return R.drawable.weather_26;
            case 27:
            case 29:
                return R.drawable.weather_27;
            case 28:
                return R.drawable.weather_28;
            // Code 30 uses the weather_34 drawable, while 34 itself falls in the weather_25 group.
            case 30:
                return R.drawable.weather_34;
            case 31:
            case 33:
                return R.drawable.weather_31;
            // Any code without a case, such as 44, 48, a negative code or 3200, gets the
            // weather_3200 drawable.
            default:
                return R.drawable.weather_3200;
        }
    }

    /**
     * Uses the same code grouping as getWeatherIconRes but returns the weather_large_ drawables.
     * For example, 13, 14, 15, 16, 41, 42, 43 and 46 all give weather_large_13.
     */
    public static int getWeatherLargeIconRes(int code) {
        switch (code) {
            case 5:
            case 7:
                return R.drawable.weather_large_5;
            case 6:
            case 8:
            case 10:
            case 35:
                return R.drawable.weather_large_6;
            case 13:
            case 14:
            case 15:
            case 16:
            case 41:
            case 42:
            case 43:
            case 46:
                return R.drawable.weather_large_13;
            case 9:
                return R.drawable.weather_large_9;
            case 11:
            case 12:
            case 40:
                return R.drawable.weather_large_11;
            case 17:
                return R.drawable.weather_large_17;
            case 18:
            case 19:
                return R.drawable.weather_large_18;
            case 20:
            case 21:
            case 22:
                return R.drawable.weather_large_20;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                return R.drawable.weather_large_3;
            case 23:
                return R.drawable.weather_large_23;
            case 24:
                return R.drawable.weather_large_24;
            case 36:
            case 25:
            case 32:
            case 34:
                return R.drawable.weather_large_25;
            case 0:
            case 1:
            case 2:
                return R.drawable.weather_large_0;
            case 26:
                return R.drawable.weather_large_26;
            case 27:
            case 29:
                return R.drawable.weather_large_27;
            case 28:
                return R.drawable.weather_large_28;
            case 30:
                return R.drawable.weather_large_34;
            case 31:
            case 33:
                return R.drawable.weather_large_31;
            default:
                // The large fallback, for the same unlisted codes that get weather_3200.
                return R.drawable.weather_large_3200;
        }
    }

    /**
     * A condition code as the condition names index it: 0..47 as it is, any other 3200 (not
     * available).
     */
    public static int toConditionCode(int code) {
        return code >= 0 && code <= 47 ? code : 3200;
    }

    /**
     * Maps 28, 30, 32 and 34 to 27, 29, 31 and 33. All other codes are returned unchanged. This is
     * the inverse of toDayCode.
     */
    public static int toNightCode(int code) {
        switch (code) {
            case 28:
                return 27;
            case 30:
                return 29;
            case 32:
                return 31;
            case 34:
                return 33;
            default:
                return code;
        }
    }

    /**
     * Maps 27, 29, 31 and 33 to 28, 30, 32 and 34 and returns every other code unchanged. So
     * toNightCode(toDayCode(29)) is 29, and toDayCode(5) is 5.
     */
    public static int toDayCode(int code) {
        switch (code) {
            case 27:
                return 28;
            case 29:
                return 30;
            case 31:
                return 32;
            case 33:
                return 34;
            default:
                return code;
        }
    }
}
