/*
 * Keeps an ordered list of city ids as one JSON array string in the "weather_city" preferences,
 * with the first id treated as the primary city, plus two update timestamps per city. Each list
 * change reads the list, edits it and writes it all back through saveCityIds. City objects are
 * read and written through WeatherManager.FileStore.CityFiles. findCity rewrites a list entry when
 * a stored city reports a different id, and loadCityInfos joins ids, cities and timestamps into
 * WeatherRecord objects.
 */
package clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.weather.City;
import com.common.weather.WeatherData;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

public class CityStore {

    public static WeatherManager getManager() {
        return WeatherManager.getInstance();
    }

    public static void addCity(Context context, City city) {
        addCity(context, city.getId());
    }

    /**
     * A new id is appended, so it goes last and the existing order is kept. The list is rewritten
     * even when the id was already present.
     */
    public static void addCity(Context context, String cityId) {
        List<String> ids = loadCityIds(context);
        if (!ids.contains(cityId)) {
            ids.add(cityId);
        }
        saveCityIds(context, ids);
    }

    /**
     * Replaces the first id rather than moving it, so the old primary leaves the list. With [a, b,
     * c], making c primary gives [c, b, c], which saveCityIds stores as [c, b]. On an empty list
     * remove(0) throws and nothing is saved.
     */
    public static void setPrimaryCity(Context context, String cityId) {
        try {
            List<String> ids = loadCityIds(context);
            ids.remove(0);
            ids.add(0, cityId);
            saveCityIds(context, ids);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Expects oldId to be in the list. Otherwise indexOf gives -1 and remove(-1) throws
     * IndexOutOfBoundsException before anything is saved. The new id takes the old one's position,
     * and if newId is already listed, only its first occurrence survives the save.
     */
    public static void replaceCity(Context context, String oldId, String newId) {
        List<String> all = loadCityIds(context);
        List<String> copy = new LinkedList<>(all);
        int index = copy.indexOf(oldId);
        copy.remove(index);
        copy.add(index, newId);
        all.clear();
        all.addAll(copy);
        saveCityIds(context, all);
    }

    private static void saveCityIds(Context context, List<String> ids) {
        // The set drops duplicate ids while keeping their order
        CopyOnWriteArraySet<String> set = new CopyOnWriteArraySet<>(ids);
        String json = new JSONArray(set).toString();
        writeCityJson(context, json);
    }

    /**
     * Returns a new mutable list on each call. It is empty when nothing is stored or the JSON does
     * not parse. An element that getString rejects is skipped and reading goes on.
     */
    public static List<String> loadCityIds(Context context) {
        List<String> result = new ArrayList<>();
        JSONArray json = readCityJson(context);
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    result.add(json.getString(i));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static void saveCity(City city) {
        WeatherManager.FileStore.CityFiles.writeCity(city);
    }

    public static long markUpdated(Context context, String cityId) {
        long now = System.currentTimeMillis();
        setUpdateSuccessTime(context, cityId, now);
        setLastUpdateTime(context, cityId, now);
        return now;
    }

    /**
     * The loop runs over its own copy of the ids, so findCity rewriting the stored list mid-loop
     * does not disturb it. Ids whose city file cannot be read are left out.
     */
    public static List<WeatherRecord> loadCityInfos(Context context) {
        List<WeatherRecord> result = new ArrayList<>();
        List<String> ids = readCityIds(context);
        for (String id : ids) {
            City city = findCity(context, id);
            if (city != null) {
                result.add(new WeatherRecord(city, getUpdateSuccessTime(context, id), getLastUpdateTime(context, id)));
            }
        }
        return result;
    }

    /**
     * Unlike loadCityIds, one try covers the whole loop, so the first rejected element ends
     * reading and only the ids before it are returned.
     */
    public static List<String> readCityIds(Context context) {
        List<String> ids = new ArrayList<>();
        JSONArray json = readCityJson(context);
        if (json != null) {
            try {
                for (int i = 0; i < json.length(); i++) {
                    ids.add(json.getString(i));
                }
            } catch (Exception ignored) {
            }
        }
        return ids;
    }

    public static JSONArray readCityJson(Context context) {
        JSONArray result = null;
        try {
            String raw = readCityIdsJson(context);
            if (!TextUtils.isEmpty(raw)) {
                result = new JSONArray(raw);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null when there is no list, when the list is empty, or when the first element is not
     * a String, because the failed cast is caught.
     */
    public static String getPrimaryCity(Context context) {
        String id = null;
        JSONArray ids = readCityJson(context);
        if (ids != null) {
            try {
                if (ids.length() != 0)
                    id = (String) ids.get(0);
            } catch (Exception e) {
            }
        }
        return id;
    }

    private static String readCityIdsJson(Context context) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context, "weather_city");
        return prefs.getString("key_weather_city_ids", null);
    }

    private static void writeCityJson(Context context, String json) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, "weather_city");
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("key_weather_city_ids", json).apply();
    }

    public static long markLastUpdate(Context context, String cityId) {
        long now = System.currentTimeMillis();
        setLastUpdateTime(context, cityId, now);
        return now;
    }

    /**
     * Timestamps live in a separate preferences file for each city, named "weather_city." plus the
     * id, apart from the id list.
     */
    private static void setLastUpdateTime(Context context, String cityId, long time) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, "weather_city." + cityId);
        editor.putLong("key_weather_last_update_time", time).apply();
    }

    public static long getLastUpdateTime(Context context, String cityId) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context, "weather_city." + cityId);
        return prefs.getLong("key_weather_last_update_time", 0);
    }

    private static void setUpdateSuccessTime(Context context, String cityId, long time) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, "weather_city." + cityId);
        editor.putLong("key_weather_update_success_time", time).apply();
    }

    public static long getUpdateSuccessTime(Context context, String cityId) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context, "weather_city." + cityId);
        return prefs.getLong("key_weather_update_success_time", 0);
    }

    public static void attachCity(WeatherData data, City city) {
        data.writeCacheFile(city);
    }

    public static City findCity(Context context, String cityId) {
        City city = WeatherManager.FileStore.CityFiles.readCityById(cityId);
        // The stored city may have been saved under a new id; keep the id list in sync
        if (city != null && !cityId.equals(city.getId())) {
            replaceCity(context, cityId, city.getId());
        }
        return city;
    }

    public static WeatherData buildWeather(Context context, City city) {
        return getManager().load(city);
    }
}
