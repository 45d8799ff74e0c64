/*
 * A fragment that shows one city's weather as cards and keeps it fresh. weatherInfo must be
 * supplied through setSourceInfo or updateWeather. loadData fills empty data from CityStore,
 * builds cards with buildCards, and calls requestWeather when data is missing or outdated.
 * requestWeather allows one request at a time through the loading flag and goes through
 * WeatherLocator or WeatherManager. WeatherLoadCallback holds the fragment weakly, writes results
 * back, rebuilds the cards and retries error -3. A location-permission banner shows while fine
 * location is ungranted, until it has been closed or accepted three times, with three days between
 * showings.
 */
package com.valtelio.weather.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import clean.AdCallback;
import clean.AdEventListener;
import clean.CityStore;
import clean.PropConfig;
import clean.ResultAdManager;
import clean.TemperatureFormatter;
import clean.WeatherLocator;
import clean.CommonWeatherUtils;

import com.dranetix.config.AppContext;
import com.taldario.lock.weather.other.SharedPrefs;
import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherData;
import com.common.weather.WeatherInfo;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherRecord;
import com.common.weather.WeatherUpdater;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lorvaria.mediation.openapi.g;

public class WeatherDetailFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = "weather.WDF";
    private Context appContext;
    private Resources resources;
    /**
     * One callback per fragment, shared by WeatherManager fetches and every WeatherLocator the
     * fragment creates.
     */
    private final WeatherLoadCallback loadCallback = new WeatherLoadCallback(this);

    private WeatherRecord weatherInfo;
    /**
     * Recomputed in onAttach and updateWeather through WeatherDetailActivity.isWeatherCity; while
     * it is true, loadData returns at once.
     */
    private boolean locationAvailable = true;

    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout permissionGuideRoot;
    private ImageView permissionGuideClose;
    private TextView permissionGuideText;

    private WeatherCardAdapter adapter;
    private WeatherLocator locator;

    /**
     * Set by requestWeather through getAndSet and cleared in both callback paths, so a second
     * request while one is pending does nothing.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Main-looper handler for retryTask; onDestroyView clears its pending posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts consecutive -3 errors; it resets on success or on any other error code.
     */
    private int retryCount = 0;
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            requestWeather();
        }
    };

    /**
     * Read once when the views are built; onResume compares it with the current unit to decide
     * whether headers rebind.
     */
    private int cachedTemperatureUnit;
    /**
     * 0 means auto mode, which allows location-based requests and storing the result as the
     * primary city.
     */
    private int sourceType;

    private DetailCardListener cardListener;
    private g nativeAd;
    /**
     * Static, so all instances in the process share one count. Each close or allow counts on from
     * the stored count and writes it back to prefs.
     */
    private static int shownGuideCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = AppContext.context;
        resources = getResources();
        locator = new WeatherLocator(appContext, loadCallback);
        // True when no record has been set yet, which makes loadData a no-op.
        locationAvailable = weatherInfo == null || WeatherDetailActivity.isWeatherCity(activity, weatherInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.weather_detail_frag_cardview, container, false);
        setupViews(layout);
        return layout;
    }

    private void setupViews(View layout) {
        swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.sfl_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.erv_weather);
        adapter = new WeatherCardAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setLayoutManager(layoutManager);

        permissionGuideRoot = (FrameLayout) layout.findViewById(R.id.weather_permission_guide_root);
        permissionGuideClose = (ImageView) layout.findViewById(R.id.weather_permission_guide_close_view);
        permissionGuideText = (TextView) layout.findViewById(R.id.weather_permission_guide_text);

        permissionGuideText.setText(getString(R.string.weather_location_permission_guide_tips));
        permissionGuideClose.setOnClickListener(this);
        layout.findViewById(R.id.weather_permission_guide_allow).setOnClickListener(this);

        // Shown only when shouldShowGuide agrees; otherwise the banner keeps the visibility set in
        // the layout.
        if (shouldShowGuide(layout.getContext())) {
            permissionGuideRoot.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh stays enabled only while the first attached child's top is at or
                // below the list's top edge; an empty list counts as 0 and stays enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll-state change enables it again until the next onScrolled recomputes
                // it.
                swipeRefresh.setEnabled(true);
            }
        });
        cachedTemperatureUnit = TemperatureFormatter.getTemperatureUnit(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        isHomeLoadNativeAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        int temperatureUnit = TemperatureFormatter.getTemperatureUnit(getContext());
        // When the unit changed since the views were built, only the header cards rebind.
        if(cachedTemperatureUnit != temperatureUnit){
            adapter.refreshHeaderCards();
        }
        // fetch is false, so cached data is shown and no network request is made.
        loadData(false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void updateWeather(boolean autoLoc, WeatherRecord info) {
        // A record is taken only when none exists yet; a later info is ignored, but loadData still
        // runs with fetch true.
        if (info != null && weatherInfo == null) {
            locator = new WeatherLocator(appContext, loadCallback);
            weatherInfo = info;
            locationAvailable = weatherInfo == null || WeatherDetailActivity.isWeatherCity(getContext(), weatherInfo);
        }
        loadData(true, autoLoc);
    }

    public void refresh(boolean autoLoc) {
        loadData(true, autoLoc);
    }

    /**
     * hidden is passed on as every card's autoLoc flag in buildCards.
     */
    private void loadData(boolean fetch, boolean hidden) {
        if (locationAvailable) {
            return;
        }
        // Empty data is first filled from CityStore; if it is still empty, a request is made only
        // when fetch is true.
        if (weatherInfo.getData() == null) {
            prepareWeatherData();
        }
        if (weatherInfo.getData() == null) {
            if (fetch) {
                requestWeather();
            }
        } else {
            buildCards(hidden);
            // Cached cards are shown at once, and a refresh follows only when fetch is true and
            // isOutdatedHour judges the update time stale.
            if (fetch && CommonWeatherUtils.isOutdatedHour(weatherInfo.getUpdatedAt())) {
                requestWeather();
            }
            CommonWeatherUtils.setManualCity(getContext(), false);
        }
    }

    private void prepareWeatherData() {
        String cityId = weatherInfo.getCity().getId();
        weatherInfo.setData(CityStore.buildWeather(appContext, weatherInfo.getCity()),
                CityStore.getUpdateSuccessTime(appContext, cityId),
                CityStore.getLastUpdateTime(appContext, cityId));
    }

    public void requestWeather() {
        City city;
        // Short-circuit order means getAndSet runs only when both record and city exist, so a
        // missing city never sets loading; if a request is already pending, this returns without
        // touching the refresh UI.
        if ((weatherInfo != null) && (weatherInfo.getCity() != null) && !loading.getAndSet(true)) {
            city = weatherInfo.getCity();
        } else {
            return;
        }

        boolean autoLoad = CommonWeatherUtils.canUseLocation(appContext);
        boolean autoMode = sourceType == 0;
        // The locator path needs auto mode, usable location, a locator and no manual city; in
        // every other case the city is fetched directly from WeatherManager.
        if (autoMode && autoLoad && locator != null && !CommonWeatherUtils.isManualCity(getContext())) {
            locator.requestLocation(new WeatherManager.Request(city, LOG_TAG), true);
        } else {
            obtainLoader().fetch(new WeatherManager.Request(city, LOG_TAG), loadCallback);
        }

        // The spinner shows and pulling is disabled until a callback resets both.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setEnabled(false);
    }

    private WeatherManager obtainLoader() {
        return WeatherManager.getInstance();
    }

    public void buildCards(boolean hidden) {
        // This fires before the null checks, so listeners hear the cards cleared even when none
        // are built.
        if (cardListener != null) {
            cardListener.onCardsCleared();
        }
        WeatherData data = weatherInfo.getData();
        City city = weatherInfo.getCity();
        if (data == null || city == null) {
            return;
        }

        WeatherData.UnitState state = new WeatherData.UnitState();
        String speedUnit, distanceUnit;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Unit 1 sets all three state units to 1 with the speed_kph and distance_km strings; any
        // other value sets 0 with speed_mph and distance_mi.
        if (TemperatureFormatter.getTemperatureUnit(activity) == 1) {
            state.temperatureUnit = 1;
            state.distanceUnit = 1;
            state.pm25Unit = 1;
            speedUnit = resources.getString(R.string.speed_kph);
            distanceUnit = resources.getString(R.string.distance_km);
        } else {
            state.temperatureUnit = 0;
            state.distanceUnit = 0;
            state.pm25Unit = 0;
            speedUnit = resources.getString(R.string.speed_mph);
            distanceUnit = resources.getString(R.string.distance_mi);
        }
        data.setState(state);

        adapter.clearCards();
        adapter.addCard(data, city, hidden, 0);

        List<WeatherData.HourlyItem> hourly = data.getHourly();

        if(nativeAd != null) {
            // This Handler binds to the calling thread's looper; 500 ms later, after the
            // notifyDataSetChanged below, nativeAd is inserted as a type-3 card right after the
            // header.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.insertCard(nativeAd, 3, true, 0);
                }
            }, 500);
        }
        // The hours card is added only when there are at least 24 hourly entries.
        if (hourly != null && hourly.size() > 23) {
            adapter.addCard(data, city, hidden, 1);
        }

        // Without the ad, the final order is header, optional hours, summary (2), then source (4).
        adapter.addSummaryCard(data, 2, speedUnit, distanceUnit);
        adapter.addCard(data, city, hidden, 4);
        adapter.notifyDataSetChanged();

        if (cardListener != null) {
            cardListener.onCardsBuilt();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weather_permission_guide_close_view) {
            permissionGuideRoot.setVisibility(View.GONE);
            // Close and allow both add one to the same stored count; the disappear time restarts
            // the three-day wait in shouldShowGuide.
            shownGuideCount = SharedPrefs.getInt(getContext(), "sp_key_show_weather_permission_guide_count", 0) + 1;
            SharedPrefs.putInt(getContext(), "sp_key_show_weather_permission_guide_count", shownGuideCount);
            SharedPrefs.putLong(getContext(), "sp_key_weather_permission_guide_disappear_time", System.currentTimeMillis());
        } else if (id == R.id.weather_permission_guide_allow) {
            permissionGuideRoot.setVisibility(View.GONE);
            shownGuideCount = SharedPrefs.getInt(getContext(), "sp_key_show_weather_permission_guide_count", 0) + 1;
            SharedPrefs.putInt(getContext(), "sp_key_show_weather_permission_guide_count", shownGuideCount);
            SharedPrefs.putLong(getContext(), "sp_key_weather_permission_guide_disappear_time", System.currentTimeMillis());

            // Request code 1 is the case that onRequestPermissionsResult handles.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            // The rationale flag is stored right after the request starts, before the user
            // answers; the permission result reads it back.
            SharedPrefs.putBoolean(getContext(), "sp_key_should_location_request_permission_value", shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }

    public void setCardListener(DetailCardListener listener) {
        cardListener = listener;
    }

    public void setSourceInfo(int type, WeatherRecord item) {
        sourceType = type;
        weatherInfo = item;
    }

    @Override
    public void onRefresh() {
        requestWeather();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending retryTask posts so no retry runs after the views are gone.
        handler.removeCallbacksAndMessages(null);

        if(nativeAd != null) {
            nativeAd.a((View) null);
            nativeAd.o();
            nativeAd.a((AdEventListener) null);
        }

        ResultAdManager.getInstance().releaseAd(708);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getContext();
        switch (requestCode) {
            case 1: {
                // When granted, WeatherUpdater refreshes the weather.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                        new WeatherUpdater(context).refresh();
                } else {
                    // Settings open only when the rationale flag was false at request time (it
                    // defaults to true) and is still false now, which is how Android reports a
                    // denial that no longer shows the system prompt.
                    if(!SharedPrefs.getBoolean(getContext(),"sp_key_should_location_request_permission_value", true)) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            openAppSettings(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                        }
                    }
                }
                return;
            }
        }
    }

    public static void openAppSettings(Context context, String[] permissionList) {
        try {
            // On API 23 and above, an empty list returns without opening anything; otherwise the
            // app-details screen for this package opens, and any exception, such as no activity
            // handling the intent, is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionList.length == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    private boolean shouldShowGuide(Context context) {
        // The default of 1 means the banner was never closed, which counts as the interval having
        // passed.
        long lastCloseGuideMillis = SharedPrefs.getLong(context,"sp_key_weather_permission_guide_disappear_time",1L);
        // Example: after a close at time T, the banner may show again once now minus T reaches
        // 259,200,000 ms.
        boolean passTimeInterval = (lastCloseGuideMillis == 1 || System.currentTimeMillis() - lastCloseGuideMillis >= TimeUnit.DAYS.toMillis(3));

        boolean permissionMissing = (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PermissionChecker.PERMISSION_GRANTED);

        int showGuideCount = SharedPrefs.getInt(context,"sp_key_show_weather_permission_guide_count",0);
        return permissionMissing && showGuideCount < 3 && passTimeInterval;
    }

    public interface DetailCardListener {
        void onCardsCleared();
        void onDataLoaded();
        void onDataFailed();
        void onCardsBuilt();
    }

    private static class WeatherLoadCallback implements WeatherManager.Callback {
        /**
         * The weak reference lets a slow request outlive the fragment; each callback returns if
         * the fragment has been collected.
         */
        private final WeakReference<WeatherDetailFragment> fragmentRef;
        WeatherLoadCallback(WeatherDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(WeatherData data, WeatherManager.Request request) {
            final WeatherDetailFragment fragment = this.fragmentRef.get();
            if (null == fragment) {
                return;
            }

            Activity activity = fragment.getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (request != null) {
                if (request.getCity() == null && request.getLocation() == null) {
                    if (!CommonWeatherUtils.isManualCity(activity)) {
                        CommonWeatherUtils.markLocationTime(activity.getApplicationContext());
                    }
                }
            }
            CommonWeatherUtils.setManualCity(activity, false);
            fragment.swipeRefresh.setRefreshing(false);
            fragment.swipeRefresh.setEnabled(true);
            Context context = AppContext.context;
            // Success clears the retry count and the loading flag, so a new request can start.
            fragment.retryCount = 0;
            fragment.loading.set(false);

            if (data != null) {
                WeatherInfo info = (WeatherInfo) data;
                // The record takes the city carried in the returned data, and the cache file is
                // written under that city.
                fragment.weatherInfo.setCity(info.getCity());
                City city = fragment.weatherInfo.getCity();
                data.writeCacheFile(city);

                // Both record timestamps are set to the one time returned by markUpdated.
                long lastUpdate = CityStore.markUpdated(context, city.getId());
                fragment.weatherInfo.setData(data, lastUpdate, lastUpdate);
                fragment.buildCards(true);

                boolean autoLoad = CommonWeatherUtils.canUseLocation(context);
                boolean autoMode = fragment.sourceType == 0;
                // In auto mode with location usable, the fetched city becomes the primary city and
                // is saved.
                if (autoMode && autoLoad) {
                    CityStore.setPrimaryCity(context, city.getId());
                    CityStore.saveCity(city);
                }

                // && binds before ||, so the shared current-city cache updates in auto mode with
                // location usable, or whenever this record's city equals the cached current city.
                if (autoMode && autoLoad || fragment.weatherInfo.getCity().equals(WeatherManager.CityCache.getCurrentCity())) {
                    WeatherManager.CityCache.setCurrent(fragment.weatherInfo.getCity(),
                          data,
                          fragment.weatherInfo.getUpdatedAt(),
                          fragment.weatherInfo.getExpiresAt());
                }
            }
            // This fires even when data is null.
            if (fragment.cardListener != null) {
                fragment.cardListener.onDataLoaded();
            }
        }

        @Override
        public void onError(int code) {
            final WeatherDetailFragment fragment = this.fragmentRef.get();
            if (null == fragment) {
                return;
            }

            Activity activity = fragment.getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            fragment.swipeRefresh.setRefreshing(false);
            fragment.swipeRefresh.setEnabled(true);

            Context context = AppContext.context;
            if (context == null) {
                Log.w(LOG_TAG, "Oops...");
            }
            fragment.loading.set(false);


            // error -3 is retried after a delay, at most 6 times in a row
            if (code == -3 && fragment.retryCount < 6) {
                fragment.retryCount++;
                // Removing first leaves only one pending retry; example: six -3 errors in a row
                // schedule six retries, and the seventh falls through to markLastUpdate and
                // onDataFailed.
                fragment.handler.removeCallbacks(fragment.retryTask);
                fragment.handler.postDelayed(fragment.retryTask, 5000);
                return;
            }

            // After the limit, retryCount stays at 6, so further -3 errors fail at once until a
            // success or another code resets it.
            if (code != -3) {
                fragment.retryCount =  0;
            }

            // Records the attempt time for the city in CityStore even though it failed.
            CityStore.markLastUpdate(context, fragment.weatherInfo.getCity().getId());
            if (fragment.cardListener != null) {
                fragment.cardListener.onDataFailed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Slot 708 is released here and again in onDestroyView.
        ResultAdManager.getInstance().releaseAd(708);
    }

    private boolean isHomeLoadNativeAds() {
        // Reads the flag from the prop file, where a missing value means "1", which counts as
        // enabled.
        String value = PropConfig.getString(getContext(), "juhe_result_ads_config.prop",
                "home_native_ads_enable", "1");
        return "1".equals(value);
    }

    private AdCallback emptyAdListener = new AdCallback() {

    };
}
