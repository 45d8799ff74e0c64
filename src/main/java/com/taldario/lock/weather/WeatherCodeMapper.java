/*
 * Turns a weather code into a display category in two steps: normalizeCode folds related codes
 * onto one representative, and toCategory switches on that representative. For example, 45 becomes
 * 3 and then category 5, 46 becomes 13 and then 4, 38 becomes 37 and then 3, and 21 becomes 20 and
 * then 2.
 */
package com.taldario.lock.weather;

import android.content.Context;

public class WeatherCodeMapper {
    // Maps a weather code to a display category.
    public static int toCategory(Context context, int weatherCode) {
        int normalized = normalizeCode(weatherCode);
        // Any value with no case below gets category 1; that includes 25, 29 and 30 after
        // normalizing and any unknown code. Only -1 gives 3200.
        int category = 1;
        switch (normalized) {
            case -1:
                category = 3200;
                break;
            case 0:
            case 1:
            case 3:
            case 4:
                category = 5;
                break;
            case 8:
            case 10:
            case 13:
            case 15:
                category = 4;
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 17:
            case 18:
            case 35:
            case 37:
                category = 3;
                break;
            case 19:
            case 20:
            case 23:
            case 24:
            case 26:
            case 27:
                category = 2;
                break;
        }
        return category;
    }

    private static int normalizeCode(int weatherCode) {
        switch (weatherCode) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 45:
                return 3;
            case 4:
                return 4;
            case 13:
            case 14:
            case 40:
            case 42:
            case 46:
                return 13;
            case 11:
            case 12:
                return 11;
            case 15:
            case 16:
            case 41:
            case 43:
                return 15;
            case 20:
            case 21:
            case 22:
                return 20;
            case 25:
            case 32:
            case 36:
                return 25;
            case 27:
            case 28:
                return 27;
            case 29:
            case 33:
                return 29;
            case 30:
            case 34:
            case 44:
                return 30;
            case 37:
            case 38:
            case 39:
            case 47:
                return 37;
            // Unlisted codes pass through unchanged and are never rejected, so 5 stays 5 and
            // reaches category 3.
            default:
                return weatherCode;
        }
    }
}
