/*
 * Gets one network location fix and loads weather for it through WeatherManager, otherwise loading
 * for the selected city or with no city, then stores the result in WidgetSettings and CityStore.
 * Timers and result handling run on a main-looper Handler: startLocating registers a listener and
 * arms a 5 s timeout and a 30 s fallback, onLocationChanged cancels the timeout and requests
 * weather, and onSuccess or onError store the result or retry. Once set, lastLocation is kept for
 * the object's life, so later refreshes skip locating. failureCount and locationRetryCount bound
 * the automatic retries.
 */
package clean;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.taldario.lock.weather.NotificationConfig;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;

import java.util.Calendar;
import java.util.List;

public class LocationWeatherUpdater implements LocationRefresher, WeatherManager.WeatherCallback {

    /**
     * Gates every Log call in this class; while it is false, none of them run.
     */
    private static boolean debug = false;
    private static String logTag = LocationWeatherUpdater.class.getSimpleName();
    private Context context;
    private WeatherManager weatherService;

    LocationManager locationManager;
    CityLocation requestedCity;
    /**
     * Set by cityFallbackTask and never cleared in this class, so the type 1 event is posted at
     * most once per instance.
     */
    private boolean cityRequested;
    private boolean loading;
    private boolean fetching;
    private LocationStateListener stateListener;
    private Location lastLocation;
    /**
     * Posted 30 s after each startLocating that reaches the network provider and never removed in
     * this class. It posts a type 1 WeatherEvent when no city name is saved, then stops locating,
     * which does nothing if a fix already stopped it.
     */
    private Runnable cityFallbackTask = new Runnable() {
        @Override
        public void run() {
            String currentName = WidgetSettings.getSavedCityName(context);
            if (!cityRequested && TextUtils.isEmpty(currentName)) {
                cityRequested = true;
                WeatherEvent event = new WeatherEvent();
                event.type = 1;
                BusProvider.getInstance(context).getBus().post(event);
            }
            stopLocating();
        }
    };
    /**
     * Runs 5 s after locating starts without a fix, or 5 s after a failed load. refresh(true)
     * restarts locating, which posts this task again, and loads weather; the extra
     * requestWeatherData(true) loads without the selected city. While the provider stays enabled
     * and no fix comes, this repeats every 5 s until onSuccess or onError removes it.
     */
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if(debug) {
                Log.d(logTag, "no location start query");
            }
            refresh(true);
            requestWeatherData(true);
        }
    };
    private Runnable noCityTask = new Runnable() {
        @Override
        public void run() {
            if(debug) {
                Log.d(logTag, "no location no city");
            }
            requestWeatherData(true);
        }
    };
    LocationListenerImpl locationListener;
    Handler handler;

    /**
     * The main-looper Handler makes every posted task and result callback run on the main thread,
     * whatever thread calls in.
     */
    public LocationWeatherUpdater(Context context) {
        this.context = context;
        weatherService = WeatherManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void refresh(boolean force) {
        // The interval check applies only when force is false and isOlderThanFiveMinutes returns
        // true for the stored timestamp; every other call, including a non-forced one with a
        // recent timestamp, takes the else branch and requests at once.
        if(!force && WeatherUtils.isOlderThanFiveMinutes(SharedPrefs.getLong(context, "key_weather_last_update_time", 0L))) {
            long lastUpdate = WidgetSettings.getLastUpdateTime(context, WeatherManager.CityStore.getCurrentCityName());
            long interval = NotificationConfig.getInstance(context).getRequestInterval();
            // Example: with an interval of 3600000 ms and the last update 40 minutes ago, 2400000
            // < 3600000, so nothing is requested.
            if (System.currentTimeMillis() - lastUpdate >= interval) {
                if (this.lastLocation == null) {
                    startLocating();
                    LogUtil.log(logTag, "getWeatherCityInfo");
                }
                requestWeather();
            }
        }else{
            // Locating starts only while no fix is held; the weather request is sent either way,
            // so before a fix it goes out with the selected city.
            if (this.lastLocation == null) {
                startLocating();
                LogUtil.log(logTag, "getWeatherCityInfo");
            }
            requestWeather();
        }
    }

    /**
     * Resetting failureCount gives onError six fresh timeout retries.
     */
    public void retry() {
        failureCount = 0;
        startLocating();
    }

    private void requestWeather() {
        requestWeatherData( false);
    }

    /**
     * Sends the selected city only when no fix is held and noSaveLast is false. Otherwise
     * requestedCity is null and the request carries lastLocation, which may also be null.
     * noSaveLast becomes request.needUpdate, and the answer arrives in onSuccess or onError.
     */
    private void requestWeatherData(final boolean noSaveLast) {
        loading = true;
        fetching = true;
        WeatherModel selected = WeatherManager.CityStore.getSelectedCity();
        requestedCity = null;
        if (selected != null) {
            requestedCity = selected.getCity();
        }
        // Example: once a fix is held, every request sends the location instead of the selected
        // city.
        if (lastLocation != null || noSaveLast) {
            requestedCity = null;
        }
        WeatherManager.WeatherRequest request = new WeatherManager.WeatherRequest(requestedCity, lastLocation, logTag);
        request.needUpdate = noSaveLast;
        weatherService.loadWeather(request, this);
    }


    /**
     * Uses the network provider only. When it is enabled, this reports onLocating and returns.
     * When it is disabled, weather is loaded with no city and control falls through to
     * onLocateFailed, as it does for any exception thrown here, such as a SecurityException
     * without location permission.
     */
    public void startLocating() {
        getLocationState().onLocateStart();
        try {
            // A listener still registered from an earlier call is removed, so only one is ever held.
            stopLocating();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationListener = new LocationListenerImpl();
                // 1000 ms and 0 m ask for updates as often as the provider gives them, but
                // onLocationChanged stops them after the first non-null fix.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, locationListener);
                // Removing first keeps one pending timeout; the fallback is posted without a
                // removal, so repeated calls queue several.
                handler.removeCallbacks(locationTimeoutTask);
                handler.postDelayed(locationTimeoutTask, 5000);
                handler.postDelayed(cityFallbackTask, 30 * 1000L);
                getLocationState().onLocating();
                return;
            } else {
                requestWeatherData(true);
            }
        } catch (Exception e) {
            if(debug) {
                Log.d(logTag, e.toString());
            }
        }
        getLocationState().onLocateFailed();
    }

    /**
     * Both fields are nulled together, so a second call, as from cityFallbackTask after a fix,
     * does nothing.
     */
    private void stopLocating() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    private class LocationListenerImpl implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if(debug) {
                Log.i(logTag, "onStatusChanged(" + provider + ", " + status + ")");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if(debug) {
                Log.d(logTag, "onProviderEnabled(" + provider + ")");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if(debug) {
                Log.d(logTag, "onProviderDisabled(" + provider + ")");
            }
            onLocationChanged((Location) null);
        }

        /**
         * Only the first fix is used: it is kept in lastLocation, and updates are removed and the
         * timeout cancelled before weather is requested for that location.
         */
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                lastLocation = location;
                stopLocating();
                handler.removeCallbacks(locationTimeoutTask);
                requestWeather();
                if(debug) {
                    Log.d(logTag, "[LocationManager] lat = " + location.getLatitude() + " lon = " + location.getLongitude());
                }
            }
        }
    }

    /**
     * With no stateListener, a new no-op instance is returned on each call, so callers never check
     * for null.
     */
    private LocationStateListener getLocationState() {
        if (stateListener != null) {
            return stateListener;
        }
        return new NoopCallback();
    }

    class NoopCallback implements LocationStateListener {

        @Override
        public void onLocateStart() {
        }

        @Override
        public void onLocating() {

        }

        @Override
        public void onLocateFailed() {
        }
    }

    /**
     * Counts consecutive failed loads; onSuccess and retry reset it to 0.
     */
    private int failureCount = 0;
    @Override
    public void onSuccess(final WeatherInfo info) {
        // Handling is posted to the main looper, so it runs in order with the timer tasks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (lastLocation == null) {
                    if(debug) {
                        Log.d(logTag, "no location no city");
                    }
                    // Without a fix, one extra request is sent without the selected city;
                    // locationRetryCount is never reset in this class, so this happens once per
                    // instance.
                    if (locationRetryCount < 1) {
                        requestWeatherData(true);
                        locationRetryCount += 1;
                    }
                }
                Context context = LocationWeatherUpdater.this.context;
                loading = false;
                fetching = false;
                failureCount = 0;
                CityLocation cached = WeatherManager.CityHolder.getCity();
                if(debug) {
                    Log.d(logTag, "onGetSuccess: info " + cached);
                }
                boolean needAdd = true;
                // With no city in CityHolder, the result's own city is saved and added to
                // CityStore but not selected, and needAdd false skips the add-and-select below. A
                // result that is not a WeatherInfoImpl ends handling here with the timeout still
                // armed.
                if (cached == null) {
                    if (!(info instanceof WeatherInfoImpl)) {
                        return;
                    }
                    CityLocation newCity = ((WeatherInfoImpl) info).getCity();
                    WidgetSettings.saveCity(context, newCity);
                    WidgetSettings.saveLocationCity(newCity, LocationWeatherUpdater.this.context);
                    long time = WidgetSettings.getCityUpdateTime(context, newCity.getId());

                    WeatherModel model = new WeatherModel(newCity, info, time, time);
                    WeatherManager.CityStore.addCityWeather(model);
                    needAdd = false;
                }
                CityLocation city = ((WeatherInfoImpl) info).getCity();
                // The auto-location flag is written only when it is absent, so a stored false
                // stays false.
                if(!SharedPrefs.contains(context, "key_weather_auto_location")) {
                    SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
                }
                if (needAdd) {
                    long time = WidgetSettings.getCityUpdateTime(context, city.getId());
                    WeatherModel model = new WeatherModel(city, info, time, time);
                    WeatherManager.CityStore.addCityWeather(model);
                    WeatherManager.CityStore.setSelectedCity(model);
                }

                String currentName = WeatherManager.CityStore.getCurrentCityName();
                WidgetSettings.saveLocationCity(city, LocationWeatherUpdater.this.context);
                // With no current city, the located city is saved as new; otherwise the current
                // name and the new id go to replaceCity.
                if (TextUtils.isEmpty(currentName)) {
                    WidgetSettings.saveCity(LocationWeatherUpdater.this.context, city);
                } else {
                    WidgetSettings.replaceCity(LocationWeatherUpdater.this.context, currentName, city.getId());
                }
                WidgetSettings.saveWeather(LocationWeatherUpdater.this.context, city, info);
                updateWeatherView(true);

                // Example: current name "A" and located id "B" make B current and post a type 2
                // event; a second success at B posts nothing.
                if(!city.getId().equals(currentName) || TextUtils.isEmpty(currentName)) {
                    WeatherManager.CityStore.setCurrentCityName(city.getId());
                    WeatherEvent event = new WeatherEvent();
                    event.type = 2;
                    BusProvider.getInstance(context).getBus().post(event);
                }

                // Locating ends for this round here, even when the result came from a request sent
                // without a fix.
                stopLocating();
                handler.removeCallbacks(locationTimeoutTask);
            }
        });
    }

    /**
     * Takes the selected city's weather, from the model or else from storage, applies the unit
     * settings and passes an icon code to WeatherUtils.adjustIconForNight. It returns early when
     * nothing is selected or no weather is found. The temperature and unit label only feed debug
     * logs.
     */
    private void updateWeatherView(boolean fromUpdate) {

        Context context = this.context;
        WeatherModel selected = WeatherManager.CityStore.getSelectedCity();
        if(selected == null){
            return;
        }
        WeatherInfo wcInfo;
        if (selected.getWeatherInfo() == null) {
            if (debug) {
                Log.d(logTag, "weather wcInfo is null, reload");
            }
            wcInfo = WidgetSettings.loadWeather(context, selected.getCity());
            if (wcInfo == null) {
                if (debug) {
                    Log.d(logTag, "weather wcInfo is null, reload null");
                }
                return;
            }
        } else {
            if (debug) {
                Log.d(logTag, "weather wcInfo is ok");
            }
            wcInfo = selected.getWeatherInfo();
        }
        if (wcInfo == null) {
            return;
        }
        WeatherInfo.Options options = new WeatherInfo.Options();
        String temperatureUnit;
        // Unit setting 1 means Celsius and options 1; any other value gives Fahrenheit and options
        // 0.
        if (TemperatureFormatter.getTemperatureUnit(context) == 1) {
            temperatureUnit = this.context.getResources().getString(R.string.temperature_unit_celsius);
            options.temperatureUnit = 1;
        } else {
            temperatureUnit = this.context.getResources().getString(R.string.temperature_unit_fahrenheit);
            options.temperatureUnit = 0;
        }

        // The speed index defaults to 1 and is copied to windUnit; distance follows it, 1 for
        // index 1 and 0 otherwise, so index 2 gives windUnit 2 and distanceUnit 0.
        int speedIndex = SharedPrefs.getInt(this.context, "sp_key_weather_speed_index", 1);
        options.windUnit = speedIndex;

        if (speedIndex == 1) {
            options.distanceUnit = 1;
        } else {
            options.distanceUnit = 0;
        }
        if (wcInfo != null) {
            wcInfo.setOptions(options);
        }

        Calendar calendar = Calendar.getInstance();
        // Weather updated today uses the current conditions; otherwise the forecast entry dated
        // today stands in, and if none matches, nothing is adjusted.
        if (DateUtils.isToday(selected.getUpdateTime())) {
            // show current data
            WeatherInfo.Current wci = wcInfo.getCurrent();
            if (wci != null) {
                int temp;
                int conditionCode;
                temp = wci.getTemperature();
                conditionCode = wci.getIconCode();
                if (debug) {
                    Log.d(logTag, "today weather codeText=" + wci.getSummary() + ",temp=" + temp + temperatureUnit + ",code=" + conditionCode);
                }
                WeatherUtils.adjustIconForNight(wcInfo, conditionCode);
            }
        } else {
            // weather data expire
            if (debug) {
                Log.e(logTag, "weather data expire...");
            }
            List<WeatherInfo.Daily> vdsForecasts = wcInfo.getDailyForecasts();
            // Only the first entry dated today is used; the return ends the scan there.
            for (int i = 0; i < vdsForecasts.size(); i++) {
                WeatherInfo.Daily vds = vdsForecasts.get(i);
                if (DateUtils.isToday(vds.getTime())) {
                    int temp;
                    int conditionCode;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // From 18:00 to 05:59 the low temperature is read, otherwise the high. The
                    // temperature only feeds the log; only the icon code is passed on.
                    if (hour < 6 || hour >= 18) {
                        temp = vds.getLowTemp();
                        conditionCode = vds.getIconCode();
                    } else {
                        temp = vds.getHighTemp();
                        conditionCode = vds.getIconCode();
                    }
                    if (debug) {
                        Log.e(logTag, "show forecast data,temp=" + temp + temperatureUnit + ",code=" + conditionCode);
                    }
                    if (WeatherUtils.adjustIconForNight(wcInfo, conditionCode) == -1) {
                    }
                    return;
                }
            }
            if (debug) {
                Log.e(logTag, "no forecast data");
            }
        }
    }

    private int locationRetryCount = 0;
    @Override
    public void onError(final int errorCode) {
        if(debug) {
            Log.d(logTag, "[onGetWeatherFailed]");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = LocationWeatherUpdater.this.context;
                loading = false;
                fetching = false;
                CityLocation cached = WeatherManager.CityHolder.getCity();
                if (failureCount < 6) {
                    failureCount += 1;
                    handler.removeCallbacks(locationTimeoutTask);
                    handler.postDelayed(locationTimeoutTask, 5000);
                } else {
                    handler.removeCallbacks(locationTimeoutTask);
                }
                // Without a cached city nothing is redrawn; with one, its stored weather is
                // reloaded under its saved update time and the view is refreshed.
                if (cached == null) {
                    return;
                }
                long updateTime = WidgetSettings.getStoredUpdateTime(LocationWeatherUpdater.this.context, cached.getId());
                WeatherManager.CityHolder.updateCityWeather(LocationWeatherUpdater.this.context, cached, updateTime);
                updateWeatherView(true);
            }
        });
    }

}
