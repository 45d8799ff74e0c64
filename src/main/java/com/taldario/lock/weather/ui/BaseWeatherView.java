/*
 * Abstract FrameLayout that loads weather, stores it and renders the temperature for one city,
 * leaving the loading, hiding and error visuals to subclasses. refresh chooses the source: with
 * the auto-location preference set it uses the held city and its cached model; otherwise it asks
 * for network location updates and lets a 5 second timer call requestLocationWeather with whatever
 * fix arrived. WeatherManager answers through onSuccess or onError, which are posted to the UI
 * thread, clear the loading and requesting flags, save the result and call updateWeatherView,
 * which picks a temperature and icon and passes them to applyWeather.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import clean.LogFacade;
import clean.NavigationHelper;
import clean.TemperatureFormatter;
import clean.WeatherStatusListener;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;

import java.util.Calendar;
import java.util.List;

/**
 * 对外需要
 */
public abstract class BaseWeatherView extends FrameLayout implements View.OnClickListener,
        WeatherManager.WeatherCallback {
    /** 显示详情 */
    protected boolean jumpToDetail;

    /**
     * Last network fix from locationListener; it stays null until a fix arrives and is sent with
     * the weather request.
     */
    protected Location lastLocation;
    protected Context context;
    protected Resources resources;
    protected WeatherManager weatherManager;
    /**
     * Set when a location or weather load starts and cleared only in onSuccess or onError; while
     * set, refresh does nothing.
     */
    private boolean loading;
    protected WeatherStatusListener loadListener;
    /**
     * Set for every weather request in flight; it stops loadCachedWeather from sending a second
     * one and blocks clicks.
     */
    private boolean requesting;
    /** 跳转到详情 */
    private Class detailClass;

    // 重连
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            requestLocationWeather();
        }
    };
    /**
     * Number of consecutive retries after error type -3; onError stops scheduling at 6, and
     * onSuccess and other error types reset it to 0.
     */
    protected int retryCount = 0;
    /** One listener, so a repeated refresh replaces its location request instead of adding one. */
    private final LocationUpdateListener locationListener = new LocationUpdateListener();

    public BaseWeatherView(Context context) {
        this(context, null);
    }

    public BaseWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        resources = getResources();
        this.context = context;
        weatherManager = WeatherManager.getInstance();
    }

    /**
     * Always shows the error state; the toast is added only when asked for and the view is on
     * screen.
     */
    private void showUpdateFailure(boolean hintWhenFailure) {
        showError();
        if (hintWhenFailure && isShown()) {
            Context context = getContext();
            Toast.makeText(context, context.getString(R.string.weather_update_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 显示温度
     * @param temperature
     */
    protected  void applyWeather(Context context, int temperature, int backgroundType, String curTemperatureUnit, boolean hintWhenFailure, WeatherModel weatherModel){
        // A backgroundType of -1 marks failure; the base version uses only backgroundType, so
        // subclasses that show the temperature or unit override this.
        if (backgroundType == -1) {//获取更新失败
            showUpdateFailure(hintWhenFailure);
        } else { //更新成功
            if (loadListener != null) {
                loadListener.onHideAt(backgroundType);
            }
        }
    }

    /**
     * 开始加载天气.
     */
    public void refresh() {
        // Prevents a second location or weather load from starting while one is pending.
        if (loading) {
            return;
        }
        if (loadListener != null) {
            loadListener.onShow();
        }
        Context context = getContext();
        //授权过定位权限开通定位功能
        if (SharedPrefs.getBoolean(context, "key_weather_auto_location", false)) {
            // With no city stored yet, the error state is shown first and then a fresh
            // location-based request is made.
            CityLocation city = WeatherManager.CityHolder.fetchCity(context);
            if (city == null) {
                showError();
                //开通定位功能之后定位失败去定位
                requestLocationWeather();
            } else {
                WeatherModel weatherModel = WeatherManager.CityHolder.ensureCityWeather(context);
                if (weatherModel == null) {
                    return;
                }
                // Expired data triggers a new request for the held city; data still valid is
                // rendered at once without a hint toast.
                if (WeatherUtils.isWeatherExpired(context, weatherModel)) {
                    loadCachedWeather();
                } else {
                    updateWeatherView(false);
                }
            }
        } else { //没有开通定位功能
            boolean requestLocationUpdateSuccess = false;
            try {
                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // Updates every 1000 ms with no minimum distance; a SecurityException or any other
                // throwable leaves requestLocationUpdateSuccess false, so the weather is requested
                // directly without a location.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    //获取定位权限之后做定位
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                            locationListener);
                    removeCallbacks(refreshTask);
                    // After 5 s refreshTask sends the request with the latest fix; removing it
                    // first keeps a single pending timer.
                    postDelayed(refreshTask, 5000);
                    loading = true;
                    showLoading();
                    requesting = true;
                    requestLocationUpdateSuccess = true;
                }
            } catch (Throwable throwable) {
            }
            // Covers both a disabled network provider and a failed update request.
            if (!requestLocationUpdateSuccess) {
                requestLocationWeather();
            }
        }
    }

    /**
     * 拉取天气数据.
     */
    private void requestLocationWeather() {
        // The network location is wanted only until the weather is asked for.
        ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        // The city may be null here; the request then relies on lastLocation, which may also be
        // null.
        CityLocation city = WeatherManager.CityHolder.fetchCity(getContext());
        loading = true;
        showLoading();
        requesting = true;
        WeatherManager.WeatherRequest request = new WeatherManager.WeatherRequest(city, lastLocation, "WV_B");
       //获取天气
        weatherManager.loadWeather(request, this);
    }

    /**
     * 拉取缓存好的天气城市数据.
     */
    protected void loadCachedWeather() {
        // Also does nothing when no city is held, so a click with no data in flight can end
        // without any visible change.
        if (requesting) {
            return;
        }
        CityLocation cityLocation = WeatherManager.CityHolder.getCity();
        if (cityLocation == null) {
            return;
        }
        requesting = true;
        weatherManager.loadWeather(new WeatherManager.WeatherRequest(cityLocation, "WV_B"), this);
        showLoading();
    }

    /**
     * 天气加载成功后的回调方法.
     */

    @Override
    public void onSuccess(final WeatherInfo weatherInfo) {
        // Callbacks may arrive off the UI thread, so all view and flag changes run through post.
        post(new Runnable() {
            @Override
            public void run() {
                boolean isAutoLocation = false;
                Context context = getContext();
                loading = false;
                hideLoading();
                requesting = false;
                // The logged value is five times the retry count, for example 2 retries give 10.
                if (retryCount > 0) {
                    LogFacade.logCodePairFrom(context.getApplicationContext(), 1074, 5 * retryCount);
                }
                retryCount = 0;
                //保存天气数据
                CityLocation cityLocation = WeatherManager.CityHolder.getCity();
                // With no city held, the city from the result becomes the saved, current city, its
                // weather and refresh interval are stored, and isAutoLocation skips the second
                // save below.
                if(cityLocation == null) {
                    // Only a WeatherInfoImpl carries the city needed to save, so any other result
                    // is dropped without rendering.
                    if (!(weatherInfo instanceof WeatherInfoImpl)) {
                        return;
                    }
                    //没权限保存数据
                    CityLocation city = ((WeatherInfoImpl) weatherInfo).getCity();
                    //列表添加城市数据定位
                    WidgetSettings.saveCity(context, city);
                    //设置截当前城市
                    WidgetSettings.setCurrentCity(city);
                    WidgetSettings.saveWeather(weatherInfo, city);
                    // The same refresh interval is passed for both duration arguments of
                    // setCityWeather.
                    long duration = WidgetSettings.getRefreshInterval(context, city.getId());
                    WeatherManager.CityHolder.setCityWeather(city, weatherInfo, duration, duration);
                    markAutoLocation(context);
                    isAutoLocation = true;
                }

                LogFacade.logCodeFrom(context.getApplicationContext(), 1071);
                CityLocation city = ((WeatherInfoImpl) weatherInfo).getCity();
                // The preference is written only when the key is absent, so a stored false is left
                // unchanged here.
                if (!SharedPrefs.contains(context, "key_weather_auto_location")) { //不是开通定位权限保存数据
                    SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
                }
                if (!isAutoLocation) {
                    WidgetSettings.saveWeather(weatherInfo, city);
                    long duration = WidgetSettings.getRefreshInterval(context, city.getId());
                    WeatherManager.CityHolder.setCityWeather(city, weatherInfo, duration, duration);
                }
                // 处理天气数据.
                updateWeatherView(false);
                if (loadListener != null) {
                    // The listener receives the condition code of the fresh result after the view
                    // has been updated.
                    loadListener.onShowAt(WeatherUtils.getConditionCode(weatherInfo));
                }
            }
        });
    }

    /**
     * 天气加载失败后的回调方法.
     */

    @Override
    public void onError(final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                loading = false;
                hideLoading();
                requesting = false;

                CityLocation city = WeatherManager.CityHolder.getCity();
                int maxRetries = 6;
                // Only type -3 is retried, every 5 s through refreshTask; the seventh consecutive
                // -3 schedules nothing and leaves retryCount at 6 until a success.
                if (type == -3 && retryCount < maxRetries) {
                    LogFacade.logCodeFrom(context.getApplicationContext(), 1072);
                    retryCount++;
                    removeCallbacks(refreshTask);
                    postDelayed(refreshTask, 5000L);
                } else if (type != -3) {
                    retryCount = 0;
                    LogFacade.logCodeFrom(context.getApplicationContext(), 1070);
                }
                // Without a city only the preference is set; with one, the cached weather is kept
                // alive for the cache duration and shown, with a toast if nothing usable remains.
                if (city == null) {
                    SharedPrefs.putBoolean(context.getApplicationContext(), "key_weather_auto_location", true);
                } else {
                    long duration = WidgetSettings.getCacheDuration(getContext(), city.getId());
                    WeatherManager.CityHolder.updateCityWeather(getContext(), city, duration);
                    updateWeatherView(true);
                    if (loadListener != null) {
                        loadListener.onHide();
                    }
                }
            }
        });
    }

    private void updateWeatherView(boolean hintWhenFailure) {
        Context context = getContext();
        // Falls back to WidgetSettings' stored weather for the model's city when the model has
        // none in memory.
        WeatherModel weatherModel = WeatherManager.CityHolder.ensureCityWeather(context);
        if (weatherModel == null) {
            showUpdateFailure(hintWhenFailure);
            return;
        }
        WeatherInfo weatherInfo = null;
        if(weatherModel.getWeatherInfo() == null){
            weatherInfo = WidgetSettings.loadCityWeather(context, weatherModel.getCityId());
            if (weatherInfo == null) {
                showUpdateFailure(hintWhenFailure);
                return;
            }
        } else {
            weatherInfo = weatherModel.getWeatherInfo();
        }

        if(weatherInfo == null) {
            showUpdateFailure(hintWhenFailure);
            return;
        }
        WeatherInfo.Options options = new WeatherInfo.Options();
        String temperatureUnit ;
        // Unit 1 means Celsius; any other value is shown as Fahrenheit, and options carries the
        // same choice into weatherInfo.
        int appTempUnit = TemperatureFormatter.getTemperatureUnit(context);
        if (appTempUnit == 1) {
            options.temperatureUnit = 1;
            temperatureUnit = resources.getString(R.string.temperature_unit_celsius);
        } else {
            options.temperatureUnit = 0;
            temperatureUnit = resources.getString(R.string.temperature_unit_fahrenheit);
        }
        if (weatherInfo != null) {
            weatherInfo.setOptions(options);
        }

        Calendar calendar = Calendar.getInstance();
        // Data fetched today shows current conditions; older data uses the daily forecast whose
        // time is today.
        if (DateUtils.isToday(weatherModel.getTimestamp())) {
            WeatherInfo.Current currentWeather = weatherInfo.getCurrent();
            if (currentWeather != null) {
                applyWeather(context, currentWeather.getTemperature(),
                        WeatherUtils.adjustIconForNight(weatherInfo, currentWeather.getIconCode()), temperatureUnit, hintWhenFailure, weatherModel);
            }
        } else {
            // If no daily entry falls on today the failure path runs and a code is logged.
            List<WeatherInfo.Daily> dailyForecasts = weatherInfo.getDailyForecasts();
            for (int i = 0; i < dailyForecasts.size(); i++) {
                WeatherInfo.Daily dailyWeather = dailyForecasts.get(i);
                if (DateUtils.isToday(dailyWeather.getTime())) {
                    int temp;
                    int iconCode;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    // From 06:00 to 17:59 the day's high is shown, otherwise its low. For example,
                    // at 18:30 the low.
                    if (hours >= 6 && hours < 18) {
                        temp = dailyWeather.getHighTemp();
                        iconCode = dailyWeather.getIconCode();
                    } else {
                        temp = dailyWeather.getLowTemp();
                        iconCode = dailyWeather.getIconCode();
                    }
                    applyWeather(context, temp,
                            WeatherUtils.adjustIconForNight(weatherInfo, iconCode), temperatureUnit, hintWhenFailure, weatherModel);
                    return;
                }
            }
            showUpdateFailure(hintWhenFailure);
            LogFacade.logCodeFrom(context.getApplicationContext(), 1039);

        }
    }

    /**
     * Records that location-based weather has been used, so later refresh calls take the
     * stored-city path.
     */
    private void markAutoLocation(Context context) {
        SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
        LogFacade.logCodeFrom(context.getApplicationContext(), 1069);
    }

    /**
     * Subclass hooks; hideLoading also runs on detach, so it must work when no loading is showing.
     */
    protected abstract void showLoading();
    protected abstract void hideLoading();
    protected abstract void showError();

    public void setOnWeatherLoadListener(WeatherStatusListener listener) {
        loadListener = listener;
    }

    @Override
    public void onClick(View v) {
        onWeatherClick();
    }

    /**
     * Clicks are ignored while any load is pending.
     */
    public void onWeatherClick() {
        if (loading || requesting) {
            return;
        }
        final Context context = getContext();
        CityLocation cityLocation = WeatherManager.CityHolder.getCity();
        // With no city the settings screen opens; otherwise jumpToDetail decides between opening
        // the detail screen and reloading in place.
        if (cityLocation == null) {
            NavigationHelper.getInstance().startWithSourceZero(this.context, WeatherSettingActivity.class);
            LogFacade.logCodeFrom(context.getApplicationContext(), 1040);
        } else {
            if (!jumpToDetail) { //没有权限
                loadCachedWeather();
                LogFacade.logCodeFrom(context.getApplicationContext(), 1042);
            } else {
                openWeatherDetail(context);
            }
        }
    }

    /**
     * 设置详情页.
     * @param clazz
     */
    public void setJumpToWeatherDetailClass(Class clazz) {
        this.detailClass = clazz;
    }

    protected void openWeatherDetail(Context context) {
        // Falls back to the default detail activity and keeps it for later clicks.
        if (this.detailClass == null) {
            this.detailClass = WeatherDefaultDetailActivity.class;
        }
        NavigationHelper.getInstance().startPlain(context, detailClass);
        LogFacade.logCodeFrom(context.getApplicationContext(), 1041);
    }

    /**
     * 网络定位的回调.
     */
    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored, so a disabled provider leaves the previous fix in place.
            if (location != null) {
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
            //被禁用时候的回调
            onLocationChanged((Location) null);
        }
    }

    /**
     * Hides the loading indicator when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideLoading();
    }
}
