/*
 * Forwards codes to WeatherIconMapper for the colour, day and night icons, and finds the white
 * icon by building a drawable name from the code's icon group.
 */
package clean;

import android.content.Context;
import android.content.res.Resources;

/**
 * Weather-code helpers over WeatherIconMapper.
 */
public class WeatherIconResolver {

    public static int getIconResource(Context context, Resources resources, int code) {
        return WeatherIconMapper.getWeatherIconRes(code);
    }

    public static int getColorIconRes(Context context, Resources resources, int code) {
        return WeatherIconMapper.getWeatherIconRes(code);
    }

    /**
     * The white icon of the code's icon group (weather_white_<group>), for the white widgets.
     */
    public static int getWhiteIconRes(Context context, Resources resources, int code) {
        // getIdentifier returns 0 when no drawable has that name, so a missing white icon gives 0
        // rather than an exception.
        return resources.getIdentifier("weather_white_" + resolveIcon(code), "drawable", context.getPackageName());
    }

    public static int toDayIcon(int code) {
        return WeatherIconMapper.toDayCode(code);
    }

    public static int toNightIcon(int code) {
        return WeatherIconMapper.toNightCode(code);
    }

    /**
     * The code that stands for the code's icon group (the code in the name of the drawable that
     * WeatherIconMapper gives it): 7 gives 5, 30 gives 34, an unknown code 3200.
     */
    public static int resolveIcon(int code) {
        // Needs AppContextHolder to hold a context before the first call.
        String name = AppContextHolder.getContext().getResources()
                .getResourceEntryName(WeatherIconMapper.getWeatherIconRes(code));
        // Takes the text after the last underscore as the group; a name that does not end in a
        // number throws NumberFormatException.
        return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
    }
}
