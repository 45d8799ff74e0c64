/*
 * Stores the unit in SharedPrefs and converts on each call; every method rereads the unit, so a
 * change takes effect at once.
 */
package clean;

import android.content.Context;

import com.taldario.lock.weather.other.SharedPrefs;

/**
 * The user's temperature unit (1 Celsius, 0 Fahrenheit) and the display of a Celsius value in it.
 */
public class TemperatureFormatter {
    private static final String KEY_UNIT = "key_weather_temperature_unit";

    public static int getTemperatureUnit(Context context) {
        // An unset preference reads 1, so Celsius is the default.
        return SharedPrefs.getInt(context, KEY_UNIT, 1);
    }

    /**
     * Any int is stored, and every value other than 1 is then treated as Fahrenheit.
     */
    public static void setTemperatureUnit(Context context, int unit) {
        SharedPrefs.putInt(context, KEY_UNIT, unit);
    }

    /**
     * A Celsius value as text in the chosen unit, rounded: 25 gives "25", or "77" in Fahrenheit.
     */
    public static String formatTemperature(Context context, int celsius) {
        return String.valueOf(convert(context, celsius));
    }

    /**
     * A Celsius value in the chosen unit, rounded.
     */
    public static int convert(Context context, int celsius) {
        if (getTemperatureUnit(context) == 1) {
            return celsius;
        }
        // Example: 37 gives 66.6 + 32 = 98.6, rounded to 99; -18 gives -0.4, rounded to 0.
        return Math.round(celsius * 1.8f + 32);
    }

    /**
     * As formatTemperature, followed by "°", and by the unit letter when withUnit is set.
     */
    public static String formatTemperatureWithUnit(Context context, int celsius, boolean withUnit) {
        return formatTemperature(context, celsius) + getUnitSymbol(context, withUnit);
    }

    /**
     * The unit as shown after a value: "°", or "°C"/"°F" when withUnit is set.
     */
    public static CharSequence getUnitSymbol(Context context, boolean withUnit) {
        return withUnit ? (getTemperatureUnit(context) == 1 ? "°C" : "°F") : "°";
    }
}
