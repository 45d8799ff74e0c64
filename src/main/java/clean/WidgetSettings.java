/*
 * Static helpers over SharedPrefs that store the weather app's cities, weather times and widget
 * state. The saved city ids live as one JSON array string: readCityNames parses it and
 * writeCityNames rewrites it whole, so every list change is a read, modify and write of the full
 * list. City and weather bodies go through WeatherManager.WeatherPrefs. This class stamps the
 * per-city times under keys made of a fixed prefix plus the city id. Many public methods are
 * aliases of one reader or writer, so several names share a single key. Widget flags, theme, night
 * mode, weather code and home page are plain keyed values.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's storage of cities, weather and widget state, all in SharedPrefs ("mod_charg"): the
 * ordered list of saved city ids, each city's JSON (city_sp_pre<id>) and weather JSON
 * (weather_sp_pre<id>) as WeatherManager.WeatherPrefs keeps them, the time of each city's last
 * stored weather and last load, the current city id and the selected city id (the "saved" city
 * of the callers, also the located city).
 */
public class WidgetSettings {
    /**
     * The three list and id keys. The selected-city key is shared by the saved, located, widget
     * and selected-city methods below.
     */
    private static final String KEY_CITY_IDS = "key_weather_city_ids";
    private static final String KEY_CURRENT_CITY = "key_weather_current_city";
    private static final String KEY_SELECTED_CITY = "key_weather_selected_city";

    // ---- city ids ----

    public static List<String> readCityNames(Context context) {
        List<String> ids = new ArrayList<>();
        // A missing key reads as "[]". Any parse failure is swallowed: a bad array gives an empty
        // list, and a failing element keeps only the ids read before it.
        try {
            JSONArray array = new JSONArray(SharedPrefs.getString(context, KEY_CITY_IDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        return ids;
    }

    private static void writeCityNames(Context context, List<String> ids) {
        // Overwrites the stored list in the given order. JSONArray built from a collection keeps
        // that order.
        SharedPrefs.putString(context, KEY_CITY_IDS, new JSONArray(ids).toString());
    }

    public static void clearCities(Context context) {
        // Only the id list is emptied. City and weather JSON under their own keys stay stored.
        writeCityNames(context, new ArrayList<String>());
    }

    public static void addCityName(Context context, String id) {
        List<String> ids = readCityNames(context);
        // Skips an id that is already listed, so each id appears at most once and a new one always
        // goes to the end.
        if (!ids.contains(id)) {
            ids.add(id);
            writeCityNames(context, ids);
        }
    }

    public static void removeCityName(Context context, String id) {
        List<String> ids = readCityNames(context);
        // List.remove(Object) drops only the first match and reports whether it found one, so
        // nothing is written when the id is absent.
        if (ids.remove(id)) {
            writeCityNames(context, ids);
        }
    }

    /**
     * Puts newId in oldId's place in the list (appends it when oldId is not there).
     */
    public static void replaceCity(Context context, String oldId, String newId) {
        List<String> ids = readCityNames(context);
        // newId is removed first so it can't appear twice, and oldId's index is taken after that
        // removal. Example: [a,b,c] with replace(a,c) becomes [a,b], index 0, then [c,b]. With
        // oldId equal to newId, [a,b] with replace(a,a) becomes [b], index -1, then [b,a].
        ids.remove(newId);
        int index = ids.indexOf(oldId);
        if (index >= 0) {
            ids.set(index, newId);
        } else {
            ids.add(newId);
        }
        writeCityNames(context, ids);
    }

    // ---- cities ----

    public static void saveCity(Context context, CityLocation city) {
        // The city JSON is written before its id is listed, so a listed id already has a body to
        // load.
        WeatherManager.WeatherPrefs.CityPrefs.saveCity(context, city);
        addCityName(context, city.getId());
    }

    public static CityLocation readCityByName(Context context, String id) {
        return WeatherManager.WeatherPrefs.CityPrefs.loadCity(id, context);
    }

    /**
     * Alias of readCityByName, which looks the city up by id through CityPrefs.
     */
    public static CityLocation readCity(Context context, String id) {
        return readCityByName(context, id);
    }

    /**
     * The located city: stored, and made the selected city.
     */
    public static void saveLocationCity(CityLocation city, Context context) {
        // Unlike saveCity, the located city is not added to the id list; it is only stored and
        // selected.
        WeatherManager.WeatherPrefs.CityPrefs.saveCity(context, city);
        setSavedCityName(context, city.getId());
    }

    public static void setSavedCityName(Context context, String id) {
        // Writes the selected-city key, so the saved city, the selected city and the widget city
        // (setCityId) are one stored value.
        saveSelectedCityName(context, id);
    }

    public static String getSavedCityName(Context context) {
        return readSelectedCityName(context);
    }

    /**
     * The selected city's id, or null when none is saved.
     */
    public static String readCityName(Context context) {
        String id = getSavedCityName(context);
        // A missing key (read as "") and a stored empty id both give null.
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static void saveCurrentCityName(Context context, String id) {
        // The current city has its own key, separate from the selected city. Nothing in this class
        // keeps the two in step.
        SharedPrefs.putString(context, KEY_CURRENT_CITY, id);
    }

    public static String readCurrentCityName(Context context) {
        // Empty string when never set.
        return SharedPrefs.getString(context, KEY_CURRENT_CITY, "");
    }

    public static void saveSelectedCityName(Context context, String id) {
        SharedPrefs.putString(context, KEY_SELECTED_CITY, id);
    }

    public static String readSelectedCityName(Context context) {
        return SharedPrefs.getString(context, KEY_SELECTED_CITY, "");
    }

    /**
     * The city the widgets show: the selected city.
     */
    public static void setCityId(Context context, String id) {
        saveSelectedCityName(context, id);
    }

    public static String getCityId(Context context) {
        return readSelectedCityName(context);
    }

    public static void setWeatherCode(Context context, int code) {
        // getWeatherStyle reads this key back with a default of 31.
        SharedPrefs.putInt(context, "key_weather_code", code);
    }

    // ---- weather and its times ----

    /**
     * Stores the weather JSON and stamps the city's update and load times with now.
     */
    public static void saveWeather(Context context, CityLocation city, WeatherInfo info) {
        // The weather JSON is saved first. Both times then get the same now and go through one
        // editor. apply() updates memory at once and writes to disk later.
        WeatherManager.WeatherPrefs.WeatherDataPrefs.saveWeather(context, city, info);
        long now = System.currentTimeMillis();
        SharedPrefs.getPrefs(context).edit().putLong("weather_update_time" + city.getId(), now)
                .putLong("weather_load_time" + city.getId(), now).apply();
    }

    public static WeatherInfo loadWeather(Context context, CityLocation city) {
        // Looks the weather up by the city's id only, so the city must not be null.
        return WeatherManager.WeatherPrefs.WeatherDataPrefs.loadWeather(city.getId(), context);
    }

    public static WeatherInfo readWeather(Context context, CityLocation city) {
        return loadWeather(context, city);
    }

    /**
     * When the city's weather was last stored, 0 if never.
     */
    public static long readUpdateTime(Context context, String id) {
        // Key is weather_update_time followed by the id. It holds the epoch millis written by
        // saveWeather.
        return SharedPrefs.getLong(context, "weather_update_time" + id, 0L);
    }

    /**
     * getLastUpdateTime, getStoredUpdateTime, getUpdateTime and getRefreshInterval below also
     * return readUpdateTime unchanged.
     */
    public static long getCityUpdateTime(Context context, String id) {
        return readUpdateTime(context, id);
    }

    public static long getLastUpdateTime(Context context, String id) {
        return readUpdateTime(context, id);
    }

    public static long getStoredUpdateTime(Context context, String id) {
        return readUpdateTime(context, id);
    }

    /**
     * When the city's weather was last loaded, 0 if never.
     */
    public static long readLoadTime(Context context, String id) {
        return SharedPrefs.getLong(context, "weather_load_time" + id, 0L);
    }

    /**
     * How many refreshes ChargingCoreService started for the city today; another day's count
     * reads 0.
     */
    public static int getRequestCount(Context context, String id) {
        // The day stamp is yyyyMMdd in Locale.US, so its digits don't depend on the device locale.
        // Example: a stored count of 5 under a day that isn't today reads as 0.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return today.equals(SharedPrefs.getString(context, "weather_request_day" + id, "")) ? SharedPrefs.getInt(context, "weather_request_count" + id, 0) : 0;
    }

    public static void addRequestCount(Context context, String id) {
        // Because the count comes from getRequestCount, the first call on a new day stores 1. The
        // day and the count are written in two separate puts.
        int count = getRequestCount(context, id) + 1;
        SharedPrefs.putString(context, "weather_request_day" + id, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        SharedPrefs.putInt(context, "weather_request_count" + id, count);
    }

    public static WeatherInfo getCachedWeather(Context context, CityLocation city) {
        return loadWeather(context, city);
    }

    public static long getUpdateTime(Context context, String id) {
        return readUpdateTime(context, id);
    }

    public static long getRequestTime(Context context, String id) {
        // Returns the load time, which both saveWeather and onLoadFailed stamp.
        return readLoadTime(context, id);
    }

    /**
     * A failed load still counts as a load: its time becomes the city's load time.
     */
    public static void onLoadFailed(Context context, String id) {
        // Only the load time moves. The update time keeps the time of the last weather that was
        // actually stored.
        SharedPrefs.getPrefs(context).edit().putLong("weather_load_time" + id, System.currentTimeMillis()).apply();
    }

    /**
     * The saved cities in their order, each with its stored weather and times; empty when none.
     */
    public static List<WeatherModel> getCities(Context context) {
        List<WeatherModel> models = new ArrayList<>();
        // The set and order of cities come from WeatherManager.CityStore.loadCities, not from the
        // id list read here. Each city's weather and both times are read per city.
        for (CityLocation city : WeatherManager.CityStore.loadCities(context)) {
            models.add(new WeatherModel(city, loadWeather(context, city), readUpdateTime(context, city.getId()), readLoadTime(context, city.getId())));
        }
        return models;
    }

    /**
     * Makes the city the located one that CityHolder holds.
     */
    public static void setCurrentCity(CityLocation city) {
        // Takes the context from AppContextHolder, so callers need none. Only the selected-city id
        // is written.
        setSavedCityName(AppContextHolder.getContext(), city.getId());
    }

    /**
     * When the city's weather was last stored (a time, not an interval).
     */
    public static long getRefreshInterval(Context context, String id) {
        return readUpdateTime(context, id);
    }

    /**
     * When the city's weather was last loaded (a time, not a duration).
     */
    public static long getCacheDuration(Context context, String id) {
        return readLoadTime(context, id);
    }

    public static void saveWeather(WeatherInfo info, CityLocation city) {
        // The context-free overload, with the arguments in the other order, for callers without a
        // context.
        saveWeather(AppContextHolder.getContext(), city, info);
    }

    public static WeatherInfo loadCityWeather(Context context, String id) {
        // Looks the weather up by id alone, without a CityLocation.
        return WeatherManager.WeatherPrefs.WeatherDataPrefs.loadWeather(id, context);
    }

    /**
     * Stores the city and makes it the selected (widget) city.
     */
    public static void saveSelectedCity(Context context, CityLocation city) {
        // The city JSON and the selected id are written before CityStore's selected city is set to
        // null.
        WeatherManager.WeatherPrefs.CityPrefs.saveCity(context, city);
        saveSelectedCityName(context, city.getId());
        WeatherManager.CityStore.setSelectedCity(null);
    }

    public static void saveSelectedCity(CityLocation city) {
        saveSelectedCity(AppContextHolder.getContext(), city);
    }

    /**
     * The selected city as a list of one, or an empty list when none is selected.
     */
    public static List<CityLocation> getSelectedCities(Context context) {
        List<CityLocation> cities = new ArrayList<>();
        // The city comes from CityStore.loadSelectedCity, not directly from the selected-id key.
        WeatherModel selected = WeatherManager.CityStore.loadSelectedCity(context);
        if (selected != null) {
            cities.add(selected.getCity());
        }
        return cities;
    }

    public static void notifyWidgetUpdate(Context context) {
        // Delegates to WeatherUtils.startWidgetService.
        WeatherUtils.startWidgetService(context);
    }

    // ---- widgets and display ----

    private static boolean isWidgetShown(Context context, String size) {
        // Key is app_widget_<size>_shown, for example app_widget_4x1_shown, and reads false when
        // absent.
        return SharedPrefs.getBoolean(context, "app_widget_" + size + "_shown", false);
    }

    private static void setWidgetShown(Context context, String size, boolean shown) {
        SharedPrefs.putBoolean(context, "app_widget_" + size + "_shown", shown);
    }

    /**
     * "Middle" maps to the 4x1 and 5x1 flags, "Large" to the 4x2 and 5x2 flags.
     */
    public static void setMiddleWidget4x1Shown(Context context, boolean shown) {
        setWidgetShown(context, "4x1", shown);
    }

    public static void setMiddleWidgetShown(Context context, boolean shown) {
        setWidgetShown(context, "5x1", shown);
    }

    public static void setLargeWidget4x2Shown(Context context, boolean shown) {
        setWidgetShown(context, "4x2", shown);
    }

    public static void setLargeWidgetShown(Context context, boolean shown) {
        setWidgetShown(context, "5x2", shown);
    }

    public static boolean is4x1WidgetEnabled(Context context) {
        return isWidgetShown(context, "4x1");
    }

    public static boolean is5x1WidgetEnabled(Context context) {
        return isWidgetShown(context, "5x1");
    }

    public static boolean is4x2WidgetEnabled(Context context) {
        return isWidgetShown(context, "4x2");
    }

    public static boolean is5x2WidgetEnabled(Context context) {
        return isWidgetShown(context, "5x2");
    }

    /**
     * A widget size's theme, under its app_widget_<size>_configure key: black (the coloured
     * layout, the default) or white.
     */
    public static void setBlackTheme(Context context, String key, boolean black) {
        // The caller passes the full key. true stores the black (coloured) theme.
        SharedPrefs.putBoolean(context, key, black);
    }

    public static Boolean isColorTheme(Context context, String key) {
        // Reads true when the key is absent.
        return SharedPrefs.getBoolean(context, key, true);
    }

    public static boolean isWidget1x1Open(Context context) {
        // The 1x1, 3x1, 4x1 and 4x2 names read the 4x1, 5x1, 4x2 and 5x2 flags in turn. So
        // isWidget1x1Open returns the same as is4x1WidgetEnabled.
        return isWidgetShown(context, "4x1");
    }

    public static boolean isWidget3x1Open(Context context) {
        return isWidgetShown(context, "5x1");
    }

    public static boolean isWidget4x1Open(Context context) {
        return isWidgetShown(context, "4x2");
    }

    public static boolean isWidget4x2Open(Context context) {
        return isWidgetShown(context, "5x2");
    }

    public static void setNight(Context context, boolean night) {
        SharedPrefs.putBoolean(context, "key_weather_is_night", night);
    }

    public static boolean isNightMode(Context context) {
        // Reads false when never set.
        return SharedPrefs.getBoolean(context, "key_weather_is_night", false);
    }

    /** The condition code of the shown city's current weather (setWeatherCode), clear by default. */
    public static int getWeatherStyle(Context context) {
        return SharedPrefs.getInt(context, "key_weather_code", 31);
    }

    /** The home page (city) shown last. */
    public static int getCurrentPage(Context context) {
        // Reads 0, the first page, when never set.
        return SharedPrefs.getInt(context, "key_home_current_page", 0);
    }

    public static void setCurrentPage(Context context, int page) {
        SharedPrefs.putInt(context, "key_home_current_page", page);
    }
}
