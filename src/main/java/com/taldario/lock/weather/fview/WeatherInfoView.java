/*
 * Shows one city's weather as rows in a pull-to-refresh list, loaded from cache or the network.
 * loadWeather first fills the city from weather cached in WidgetSettings, renders it through
 * updateViews, and asks WeatherManager for fresh data when no cache exists or the hour has
 * changed. Results come back through onSuccess and onError, which switch to the UI thread and
 * clear the in-flight flag. They then either cache and render the new data or show placeholders,
 * and error -3 is retried on a timer. A WeatherStatusListener hears when each render begins and
 * ends and how each request finished.
 */
package com.taldario.lock.weather.fview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import clean.DisplayUtils;
import clean.LogFacade;
import clean.TemperatureFormatter;
import clean.UiConfig;
import clean.WeatherPayload;
import clean.WeatherStatusListener;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.EnhancedRecyclerView;
import com.taldario.lock.weather.ui.WeatherAdapter;
import com.taldario.lock.weather.ui.WeatherModel;

import java.util.concurrent.atomic.AtomicBoolean;

public class WeatherInfoView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, WeatherManager.WeatherCallback {
    private Context appContext;

    private WeatherStatusListener loadListener;
    /**
     * True while a request is in flight. requestWeather sets it and both callbacks clear it, so
     * this view runs at most one request at a time.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private SwipeRefreshLayout refreshLayout;
    private WeatherAdapter adapter;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * view; it runs the -3 retries.
     */
    private Handler handler = new Handler();
    /**
     * Counts -3 errors in a row; a success or any other error resets it.
     */
    private int failureCount = 0;
    private WeatherModel cityInfo;

    private Resources resources;

    /**
     * Does not call init; the city constructor calls init after setting the city.
     */
    public WeatherInfoView(Context context) {
        super(context);
    }

    public WeatherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WeatherInfoView(Context context, WeatherModel city) {
        this(context);
        // The city is set before init so the first refresh can render it.
        this.cityInfo = city;
        init();
    }

    private void init() {
        initContext();
        initViews();
        // Renders cached weather only; no request is made at construction.
        refresh();
    }

    public void initContext() {
        appContext = getContext().getApplicationContext();
        resources = getResources();
    }

    public void initViews() {
        View view = View.inflate(getContext(), R.layout.weather_detail_frag_cardview1, this);
        setupViews(view);
    }

    private void setupViews(View contentView) {

        refreshLayout = contentView.findViewById(R.id.sfl_refresh);
        refreshLayout.setOnRefreshListener(this);

        EnhancedRecyclerView recyclerView = contentView.findViewById(R.id.erv_weather);
        adapter = new WeatherAdapter(appContext);
        LinearLayoutManager llm = new LinearLayoutManager(appContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Swipe-to-refresh stays enabled only while the top of the first laid-out row is at or
            // below the top of the list. A row top of -40 px disables it, so dragging down inside
            // the list scrolls instead of refreshing.
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int firstChildTop = 0;
                if (view != null && view.getChildCount() != 0) {
                    firstChildTop = view.getChildAt(0).getTop();
                }
                refreshLayout.setEnabled(firstChildTop >= 0);
            }

            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Any scroll state change re-enables swiping until the next onScrolled call
                // decides again.
                refreshLayout.setEnabled(true);
            }
        });
    }

    public void setCity(WeatherModel city) {
        this.cityInfo = city;
        // Redraws from cache without forcing views and may start a request.
        refresh(false);
    }

    public void refresh() {
        loadWeather(false, false);
    }

    public void refresh(boolean updateViewsForcely) {
        loadWeather(true, updateViewsForcely);
    }

    /**
     * With cached weather, it renders and requests only if refresh is set and the hour has
     * changed. Without cached weather, it requests when refresh is set and otherwise shows
     * nothing. A null city ends it at once.
     */
    public void loadWeather(boolean refresh, boolean updateViewsForcely) {
        if (cityInfo == null) {
            return;
        }

        // Loads weather, update time and request time from saved settings the first time the city
        // has none.
        if (cityInfo.getWeather() == null) {
            fillCityInfo();
        }

        if (cityInfo.getWeather() != null) {
            updateViews(updateViewsForcely);
            if (refresh && WeatherUtils.isHourChanged(cityInfo.getLocation().getId(), cityInfo.getUpdateTime())) {
                requestWeather();
            }
        } else {
            if (refresh) {
                requestWeather();
            }
        }

    }

    private void fillCityInfo() {
        String id = cityInfo.getLocation().getId();
        cityInfo.setWeather(
                WidgetSettings.getCachedWeather(appContext, cityInfo.getLocation()),
                WidgetSettings.getUpdateTime(appContext, id),
                WidgetSettings.getRequestTime(appContext, id)
        );
    }

    public void requestWeather() {
        if (cityInfo == null || cityInfo.getLocation() == null) {
            return;
        }
        CityLocation location = cityInfo.getLocation();
        // getAndSet lets only the first caller through until a callback clears the flag.
        if (refreshing.getAndSet(true)) {
            return;
        }
        getWeatherManager().loadWeather(
                new WeatherManager.WeatherRequest(location, "weather.WDF"),
                this
        );
        // The spinner shows and swiping is disabled until onSuccess or onError runs.
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);
    }

    private WeatherManager getWeatherManager() {
        return WeatherManager.getInstance();
    }

    public void updateViews(boolean updateViewsForcely) {
        // onShow fires even when the early return below then skips the render, in which case no
        // onHideAt follows.
        if (loadListener != null) {
            loadListener.onShow();
        }
        WeatherInfo weatherInfo = cityInfo.getWeather();
        CityLocation location = cityInfo.getLocation();
        if (weatherInfo == null || location == null) {
            return;
        }
        WeatherInfo.Options options = new WeatherInfo.Options();
        Context context = getContext();
        if (context == null) return;

        String speedUnit = "";
        String distanceUnit = null;
        // Unit 1 switches temperature, wind and distance together and selects kph and km. Any
        // other value selects mph and mi.
        if (TemperatureFormatter.getTemperatureUnit(context) == 1) {
            options.temperatureUnit = 1;
            options.windUnit = 1;
            options.distanceUnit = 1;
            speedUnit = resources.getString(R.string.speed_kph);
            distanceUnit = resources.getString(R.string.distance_km);
        } else {
            options.temperatureUnit = 0;
            options.windUnit = 0;
            options.distanceUnit = 0;
            speedUnit = resources.getString(R.string.speed_mph);
            distanceUnit = resources.getString(R.string.distance_mi);
        }
        weatherInfo.setOptions(options);
        // The list is rebuilt in a fixed order: rows of kind 1 and 2, the detail row 3 with the
        // unit labels, then kind 5.
        adapter.clear();
        adapter.addWeatherItem(weatherInfo, location, updateViewsForcely, 1);
        adapter.addWeatherItem(weatherInfo, location, updateViewsForcely, 2);
        adapter.addDetailItem(weatherInfo, 3, speedUnit, distanceUnit);
        adapter.addWeatherItem(weatherInfo, location, updateViewsForcely, 5);
        adapter.notifyDataSetChanged();
        if (loadListener != null) {
            // The condition code goes to the listener, which in WeatherFgtView picks the
            // background and title text.
            loadListener.onHideAt(WeatherUtils.getConditionCode(weatherInfo));
        }
    }

    public void showPlaceholders() {
        // Placeholders replace the list only when the city has no weather, so a failed refresh
        // keeps any data already shown.
        if (cityInfo != null && cityInfo.getWeather() == null) {
            adapter.clear();
            adapter.addPayload(new WeatherPayload(null, 20));
            adapter.addPayload(new WeatherPayload(null, 21));
            adapter.addPayload(new WeatherPayload(null, 22));
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnWeatherLoadListener(WeatherStatusListener listener) {
        this.loadListener = listener;
    }

    public void setData(WeatherModel city) {
        // Sets the city without loading or drawing anything.
        this.cityInfo = city;
    }

    @Override
    public void onSuccess(final WeatherInfo weatherInfo) {
        // The manager may call back on another thread, so all view and field work is moved to the
        // UI thread.
        DisplayUtils.runOnUiThread(WeatherInfoView.this, new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                Context context = UiConfig.appContext;
                // A success resets the -3 retry count.
                failureCount = 0;
                refreshing.set(false);

                if (weatherInfo != null) {
                    LogFacade.logCodeFrom(context, 1071);
                    // The result must be a WeatherInfoImpl. The city's location is replaced with
                    // the one the result carries before the data is cached under it.
                    WeatherInfoImpl weatherInfoImpl = (WeatherInfoImpl) weatherInfo;
                    cityInfo.setLocation(weatherInfoImpl.getCity());

                    CityLocation location = cityInfo.getLocation();
                    weatherInfo.writeCacheFile(location);
                    // The same saved time is used for both the update time and the request time.
                    long time = WidgetSettings.getLastUpdateTime(context, location.getId());
                    cityInfo.setWeather(weatherInfo, time, time);

                    updateViews(true);

                    // The shared CityHolder entry is updated only when it holds this same city.
                    if (cityInfo.getLocation().equals(WeatherManager.CityHolder.getCity())) {
                        WeatherManager.CityHolder.setCityWeather(cityInfo.getLocation(), weatherInfo, cityInfo.getUpdateTime(), cityInfo.getRequestTime());
                    }
                }

                if (loadListener != null) {
                    // onShowAt fires after every success, including one that returned no data.
                    loadListener.onShowAt(WeatherUtils.getConditionCode(weatherInfo));
                }
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        DisplayUtils.runOnUiThread(WeatherInfoView.this, new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);

                Context context = UiConfig.appContext;
                refreshing.set(false);

                // -3 is retried up to 6 times, 5 seconds apart
                if (errorCode == -3 && failureCount < 6) {
                    LogFacade.logCodeFrom(context, 1072);
                    failureCount++;
                    // Removing a queued retry first keeps at most one retry waiting.
                    handler.removeCallbacks(retryRunnable);
                    handler.postDelayed(retryRunnable, 5000);
                    return;
                } else if (errorCode != -3) {
                    failureCount = 0;
                    LogFacade.logCodeFrom(context, 1070);
                }

                // Reached by any error other than -3, and by a -3 once failureCount is already 6.
                // In that second case the count is not reset, so later -3 errors also land here at
                // once until a success or another error code clears it.
                WidgetSettings.onLoadFailed(context, cityInfo.getLocation().getId());
                showPlaceholders();
                if (loadListener != null) {
                    loadListener.onHide();
                }
            }
        });
    }

    /**
     * Retries go through requestWeather, so the in-flight flag and null checks still apply.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            requestWeather();
        }
    };

    public void reportShown() {
        LogFacade.logCodeFrom(appContext, 1102);
    }

    public void refreshWithStats() {
        onRefresh();
        LogFacade.logCodeFrom(appContext, 1116);
    }

    /**
     * Hides the spinner but leaves the in-flight flag and the swipe state as they are.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by refreshWithStats.
        requestWeather();
    }
}
