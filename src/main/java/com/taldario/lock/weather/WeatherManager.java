/*
 * Gives one shared entry point for loading weather, fetching cached weather and searching cities,
 * each handed to a WeatherApiClient that is created on first use from the application context read
 * when the class loads. The nested static classes hold city state and storage. CityStore keeps an
 * in-memory list of city weather models, with a matching list of their ids, rebuilt from the city
 * names saved through WidgetSettings. CityHolder keeps a single current city's weather.
 * WeatherFiles and WeatherPrefs read and write city and weather JSON, as files under
 * files/weather/cities and as shared-preference entries keyed by a prefix plus the city id.
 */
package com.taldario.lock.weather;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import clean.AppContextHolder;
import clean.BusProvider;
import clean.CryptoUtils;
import clean.UiConfig;
import clean.WeatherEvent;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WeatherManager {

    /**
     * Carries a search query and tag to searchCities; the private constructor means instances come
     * only from create.
     */
    public static class LoadStatus {
        int status;
        String tag;
        String query;

        private LoadStatus() {

        }

        /**
         * Every status built here has status 1; only the query and the tag vary.
         */
        public static LoadStatus create(String query, String tag) {
            LoadStatus status = new LoadStatus();
            status.query = query;
            status.status = 1;
            status.tag = tag;
            return status;
        }
    }

    public interface WeatherCallback {
        void onSuccess(WeatherInfo info);

        void onError(int code);
    }

    public interface CitiesCallback {
        void onSuccess(List<CityLocation> cities);

        void onError(int code);
    }

    /**
     * Created when the class loads, so UiConfig.appContext must already be set by then; it is read
     * only once, into context.
     */
    private static WeatherManager instance = new WeatherManager();

    public Context getContext() {
        return context;
    }

    private WeatherManager() {
        context = UiConfig.appContext;
    }

    public static WeatherManager getInstance() {
        return instance;
    }

    private WeatherProvider provider;

    private Context context;


    private WeatherProvider getProvider() {
        if (provider == null) {
            provider = new WeatherApiClient(context);
        }
        return provider;
    }

    public void loadWeather(WeatherRequest request, WeatherCallback callback) {
        getProvider().loadWeather(request, callback);
    }

    /**
     * Only the request's city is passed on; its location, source and needUpdate are not used here.
     */
    public WeatherInfo getWeather(WeatherRequest request) {
        return getProvider().getWeather(request.city);
    }

    public void searchCities(LoadStatus status, CitiesCallback callback) {
        getProvider().searchCities(status, callback);
    }

    /**
     * Resolves to files/weather, the same folder RequestQueueProvider puts its cache directory
     * under.
     */
    private static File getWeatherDir() {
        File dir = new File(getInstance().context.getFilesDir(), "weather");
        dir.mkdirs();
        return dir;
    }

    public static File getCitiesDir() {
        File dir = new File(getWeatherDir(), "cities");
        dir.mkdirs();
        return dir;
    }

    public static File getWeathersDir() {
        File dir = new File(getWeatherDir(), "weathers");
        dir.mkdirs();
        return dir;
    }

    /**
     * needUpdate is not set by any constructor, so it starts as false; location and source may be
     * null.
     */
    public static class WeatherRequest {

        public boolean needUpdate;

        CityLocation city;

        Location location;

        public WeatherRequest(CityLocation city, String source) {
            this(city, null, source);
        }

        public WeatherRequest(CityLocation city, Location location, String source) {
            this.city = city;
            this.location = location;
            this.source = source;
        }

        /**
         * The null resolves to the (CityLocation, String) constructor, so both location and source
         * end up null.
         */
        public WeatherRequest(CityLocation city) {
            this(city, null);
        }

        String source;

        public CityLocation getCity() {
            return city;
        }

    }


    /**
     * cityNames holds the ids of the models in cityWeathers, used to tell whether a model is added
     * new or replaces an existing one.
     */
    public static class CityStore {

        private static List<WeatherModel> cityWeathers;
        private static List<String> cityNames;
        private static WeatherModel selectedCity;
        private static String currentCityName = "";

        public static void setCurrentCityName(String cityName) {
            currentCityName = cityName;
            WidgetSettings.saveCurrentCityName(AppContextHolder.getContext(), cityName);
        }

        /**
         * An empty in-memory name falls back to the stored name on every call, without caching it.
         */
        public static String getCurrentCityName() {
            if (TextUtils.isEmpty(currentCityName)) {
                return WidgetSettings.readCurrentCityName(AppContextHolder.getContext());
            }
            return currentCityName;
        }

        /**
         * After the reload the list is never null, even when no cities are saved, so an id that is
         * not found returns null instead of failing.
         */
        public static WeatherModel findCityWeather(String cityId, Context context) {
            // Always reloads the city list before searching
            loadCityWeathers(context);
            Iterator<WeatherModel> iterator = cityWeathers.iterator();
            while (iterator.hasNext()) {
                WeatherModel city = iterator.next();
                if (city.getCity().getId().equals(cityId)) {
                    return city;
                }
            }
            return null;
        }


        /**
         * The list is loaded only if it was never built. Every model whose city id matches gets
         * the new city and weather, keeping its own update and load times.
         */
        public static void updateWeather(WeatherInfoImpl info) {
            if (cityWeathers == null) {
                loadCityWeathers(AppContextHolder.getContext());
            }
            Iterator<WeatherModel> iterator = cityWeathers.iterator();
            while (iterator.hasNext()) {
                WeatherModel city = iterator.next();
                if (city.getCity().getId().equals(info.getCity().getId())) {
                    city.setCity(info.getCity());
                    city.setWeather(info, city.getUpdateTime(), city.getLoadTime());
                }
            }
        }

        /**
         * Replaces the stored name list with the given names, in order; the in-memory lists are
         * left unchanged.
         */
        public static void saveCityNames(List<String> cityNames) {
            Context context = AppContextHolder.getContext();
            WidgetSettings.clearCities(context);
            for (String name : cityNames) {
                WidgetSettings.addCityName(context, name);
            }
        }

        /**
         * Clears both lists and refills them from the stored cities, in order. If no city can be
         * loaded, a WeatherEvent of type 7 is posted on the bus and null is returned, with the
         * lists left empty.
         */
        public static List<WeatherModel> loadCityWeathers(Context context) {
            if (cityWeathers == null) {
                cityWeathers = new ArrayList<>();
                cityNames = new ArrayList<String>();
            }
            cityWeathers.clear();
            cityNames.clear();
            List<CityLocation> cities = loadCities(context);
            if (!cities.isEmpty()) {
                for (int i = 0; i < cities.size(); i++) {
                    addCity(context, cities.get(i));
                }
                return cityWeathers;
            } else {
                BusProvider.getInstance(AppContextHolder.getContext()).getBus().post(new WeatherEvent().setType(7));
                return null;
            }
        }

        /**
         * Names whose city cannot be read are skipped, so the result may be shorter than the
         * stored name list.
         */
        public static List<CityLocation> loadCities(Context context) {
            List<String> names = WidgetSettings.readCityNames(context);
            List<CityLocation> cities = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                CityLocation city = loadCity(context, names.get(i));
                if (city != null) {
                    cities.add(city);
                }
            }
            return cities;
        }

        private static CityLocation loadCity(Context context, String cityName) {
            if (cityName == null) {
                return null;
            }
            return WidgetSettings.readCityByName(context, cityName);
        }

        /**
         * A known id is replaced in place. For example, with ids [a, b, c], a new model for b is
         * removed from index 1 and put back at 1, so the order is kept. An unknown id is appended
         * to both lists. If cityNames holds the id but no model matches, position stays 0 and the
         * model goes to the front.
         */
        public static void addCityWeather(WeatherModel weatherModel) {
            if (cityWeathers == null) {
                cityWeathers = new ArrayList<>();
                cityNames = new ArrayList<String>();
            }

            if (cityNames.contains(weatherModel.getCity().getId())) {
                int position = 0;
                for (int i = 0; i < cityWeathers.size(); i++) {
                    WeatherModel model = cityWeathers.get(i);
                    if (model.getCity().getId().equals(weatherModel.getCity().getId())) {
                        cityWeathers.remove(i);
                        position = i;
                        break;
                    }
                }
                cityWeathers.add(position, weatherModel);
            } else {
                cityWeathers.add(weatherModel);
                cityNames.add(weatherModel.getCity().getId());
            }
        }

        /**
         * A null city is ignored; the weather, update time and load time are read from
         * WidgetSettings by the city's id.
         */
        public static void addCity(Context context, CityLocation city) {
            if (city != null) {
                WeatherInfo info = WidgetSettings.loadWeather(context, city);
                WeatherModel model = new WeatherModel(city, info, WidgetSettings.readUpdateTime(context, city.getId()), WidgetSettings.readLoadTime(context, city.getId()));
                addCityWeather(model);
            }
        }

        /**
         * The argument is compared with city ids. Only the first matching model is removed, and
         * nothing in storage is changed.
         */
        public static void removeCity(String cityName) {
            if (cityWeathers != null) {
                if (cityNames.contains(cityName)) {
                    cityNames.remove(cityName);
                }
                for (int i = 0; i < cityWeathers.size(); i++) {
                    WeatherModel model = cityWeathers.get(i);
                    if (model.getCity().getId().equals(cityName)) {
                        cityWeathers.remove(i);
                        break;
                    }
                }
            }
        }

        public static void setSelectedCity(WeatherModel city) {
            selectedCity = city;
        }

        public static WeatherModel getSelectedCity() {
            return selectedCity;
        }

        /**
         * A model built here is cached, so later calls return it unchanged. A missing stored name,
         * or one that does not resolve to a city, returns null without caching, so the lookup is
         * tried again on the next call.
         */
        public static WeatherModel loadSelectedCity(Context context) {
            if (selectedCity == null) {
                String cityName = WidgetSettings.readSelectedCityName(context);
                if (!TextUtils.isEmpty(cityName)) {
                    CityLocation location = loadCity(context, cityName);
                    if (location == null) {
                        return null;
                    } else {
                        WeatherInfo weatherInfo = WidgetSettings.loadWeather(context, location);
                        selectedCity = new WeatherModel(location, weatherInfo, WidgetSettings.readUpdateTime(context, location.getId()), WidgetSettings.readLoadTime(context, location.getId()));
                    }
                }
            }
            return selectedCity;
        }

        /**
         * Only writes the name to storage; selectedCity in memory keeps its value.
         */
        public static void persistCityName(String selectedCityName) {
            WidgetSettings.saveSelectedCityName(AppContextHolder.getContext(), selectedCityName);
        }

    }

    /**
     * Holds one current city's weather model, built from the saved city the first time it is
     * needed.
     */
    public static class CityHolder {

        private static WeatherModel cityWeather;

        public static CityLocation getCity() {
            return cityWeather == null ? null : cityWeather.getCity();
        }

        public static CityLocation fetchCity(Context context) {
            ensureCityWeather(context);
            return getCity();
        }

        /**
         * When no saved city exists the model stays null, so initCityWeather runs again on each
         * call until one exists.
         */
        public static WeatherModel ensureCityWeather(Context context) {
            if (cityWeather == null) {
                initCityWeather(context);
            }
            return cityWeather;
        }

        public static void setCityWeather(CityLocation cityLocation, WeatherInfo info, long updateTime, long loadTime) {
            cityWeather = new WeatherModel(cityLocation, info, updateTime, loadTime);
        }

        /**
         * An existing model keeps its weather and update time while the city and load time are
         * replaced. Without one, a model is built that has no weather and uses the stored update
         * time.
         */
        public static void updateCityWeather(Context context, CityLocation cityLocation, long loadTime) {
            if (cityWeather != null) {
                cityWeather = new WeatherModel(cityLocation, cityWeather.getWeather(), cityWeather.getUpdateTime(), loadTime);
            } else {
                cityWeather = new WeatherModel(cityLocation, WidgetSettings.readUpdateTime(context, cityLocation.getId()), loadTime);
            }
        }

        public static void initCityWeather(Context context) {
            setCity(context, loadSavedCity(context));
        }

        /**
         * A null city clears the current model instead of keeping the old one.
         */
        public static void setCity(Context context, CityLocation cityLocation) {
            if (cityLocation != null) {
                WeatherInfo info = WidgetSettings.readWeather(context, cityLocation);
                cityWeather = new WeatherModel(cityLocation, info, WidgetSettings.readUpdateTime(context, cityLocation.getId()), WidgetSettings.readLoadTime(context, cityLocation.getId()));
            } else {
                cityWeather = null;
            }
        }

        /**
         * Only a null name skips the lookup; an empty name is still passed to readCity.
         */
        private static CityLocation loadSavedCity(Context context) {
            String cityLocationName = WidgetSettings.readCityName(context);
            if (cityLocationName == null) {
                return null;
            } else {
                return WidgetSettings.readCity(context, cityLocationName);
            }
        }

    }

    public static class WeatherFiles {

        public static class WeatherFileIo {

            /**
             * The city id is used directly as the file name under files/weather/cities.
             */
            public static File cityFile(String cityId) {
                return new File(getCitiesDir(), cityId);
            }

            /**
             * Looks the name up as a file name, and writeCity names files by id, so this finds a
             * city only when given its id.
             */
            public static CityLocation loadByName(String cityName) {
                File file = cityFile(cityName);
                return readCity(file);
            }

            /**
             * A null JSON result writes nothing. Write failures are ignored, and the writer is
             * closed in finally whether or not writing succeeded; an existing file for the id is
             * overwritten.
             */
            public static void writeCity(CityLocation cityLocation) {
                String text = CityLocation.toJson(cityLocation);
                if (text != null) {
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(cityFile(cityLocation.getId()));
                        writer.write(text);
                    } catch (Exception ignored) {
                    } finally {
                        CryptoUtils.closeQuietly(writer);
                    }
                }
            }

            /**
             * Returns null when the file gives no content, otherwise whatever
             * CityLocation.fromJson builds from it.
             */
            public static CityLocation readCity(File file) {
                String data = WeatherUtils.readFile(file);
                return data == null ? null : CityLocation.fromJson(data);
            }
        }
    }

    public static class WeatherPrefs {

        public static class WeatherDataPrefs {

            private static String readWeatherJson(Context context, String cityName) {
                return SharedPrefs.getString(context, weatherPrefKey(cityName), "");
            }

            public static String weatherPrefKey(String cityName) {
                return "weather_sp_pre" + cityName;
            }

            /**
             * A missing entry reads as the empty default and gives null; JSON that fails to parse
             * is logged and also gives null.
             */
            public static WeatherInfo loadWeather(String cityName, Context context) {
                String weatherJson = readWeatherJson(context, cityName);
                if (!TextUtils.isEmpty(weatherJson)) {
                    try {
                        JSONObject jo = new JSONObject(weatherJson);
                        return WeatherInfoImpl.create(jo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }

            /**
             * Only a WeatherInfoImpl is stored, as its JSON data; other WeatherInfo types are
             * silently skipped. The key uses the city id, so loadWeather must be given the id to
             * read it back.
             */
            public static void saveWeather(Context context, CityLocation cityLocation, WeatherInfo weatherInfo) {
                if (weatherInfo instanceof WeatherInfoImpl) {
                    SharedPrefs.putString(context, weatherPrefKey(cityLocation.getId()), ((WeatherInfoImpl) weatherInfo).data.toString());
                }
            }

        }

        public static class CityPrefs {

            /**
             * A missing or empty entry gives null; otherwise the stored JSON is turned back into a
             * CityLocation.
             */
            public static CityLocation loadCity(String cityName, Context context) {
                String city = readCityJson(context, cityName);
                if (!TextUtils.isEmpty(city)) {
                    return CityLocation.fromJson(city);
                } else {
                    return null;
                }
            }

            public static void saveCity(Context context, CityLocation cityLocation) {
                String json = CityLocation.toJson(cityLocation);
                SharedPrefs.putString(context, cityPrefKey(cityLocation.getId()), json);
            }

            /**
             * Same as saveCity but uses the application context from AppContextHolder.
             */
            public static void saveCityToPrefs(CityLocation cityLocation) {
                String json = CityLocation.toJson(cityLocation);
                SharedPrefs.putString(AppContextHolder.getContext(), cityPrefKey(cityLocation.getId()), json);
            }

            private static String readCityJson(Context context, String cityLocationName) {
                return SharedPrefs.getString(context, cityPrefKey(cityLocationName), "");
            }

            /**
             * Takes the name out of the WidgetSettings city list, then deletes the city's
             * preference entry only if it exists.
             */
            public static void removeCity(String cityName, Context context) {
                WidgetSettings.removeCityName(context, cityName);
                if (SharedPrefs.contains(context, cityPrefKey(cityName))) {
                    SharedPrefs.remove(context, cityPrefKey(cityName));
                }
            }

            public static String cityPrefKey(String cityName) {
                return "city_sp_pre" + cityName;
            }

        }
    }

}
