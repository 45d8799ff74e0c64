/*
 * Gets a first weather city and then closes with RESULT_OK; WeatherDetailActivity starts it with
 * request code 100 when no cities are saved. Each onResume runs refreshWeather. That either
 * fetches weather directly, with this activity as the WeatherManager.Callback, or starts a
 * WeatherLocator. onSuccess stores the returned city as current and finishes. onError or a failed
 * locate swaps the locating panel for the failed one, whose retry button locates again, while a
 * loading view spins between onResume and onPause.
 */
package com.valtelio.weather.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import clean.WeatherLocator;
import clean.CityStore;
import clean.CommonWeatherUtils;
import com.taldario.lock.weather.other.SharedPrefs;
import clean.ContextHolder;

import com.baselib.ui.activity.BaseActivity;
import com.baselib.utils.AnimatorUtils;
import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherData;
import com.common.weather.WeatherEnv;
import com.common.weather.WeatherInfo;
import com.common.weather.WeatherManager;

public class LocationActivity extends BaseActivity implements View.OnClickListener, WeatherManager.Callback {
    private boolean locationRequested;
    private WeatherManager weatherManager;
    private WeatherLocator locator;
    private View locatingView;
    private View failedView;
    private View retryView;
    private View settingView;
    private View loadingView;

    private ValueAnimator mRotationAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        // loadingView ends up as weather_loading, the view the animator turns, and locatingView is
        // then reassigned to location_ing, the panel toggled against failedView.
        locatingView = findViewById(R.id.weather_loading);
        loadingView = locatingView;
        locatingView = findViewById(R.id.location_ing);

        failedView = findViewById(R.id.location_failed);
        retryView = findViewById(R.id.tv_retry);
        settingView = findViewById(R.id.iv_setting);
        retryView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    /**
     * Runs on every onResume, so coming back from the settings screen opened by iv_setting starts
     * a new fetch or locate.
     */
    private void refreshWeather() {
        City currentCity = WeatherManager.CityCache.getCurrentCity(ContextHolder.getContext());
        locationRequested = true;
        boolean manualCity = CommonWeatherUtils.isManualCity(ContextHolder.getContext());
        boolean agreementSplash = SharedPrefs.getBoolean(ContextHolder.getContext(), "key_has_agreement_splash", false);
        WeatherManager.Request request = new WeatherManager.Request(currentCity, "LocationActivity");
        // Example: with key_has_agreement_splash false and a cached current city, or with the
        // manual-city flag set, the cached city is fetched; with the flag true and no manual city,
        // the device is located even when a current city exists.
        if ((!agreementSplash && currentCity != null) || manualCity) {
            weatherManager = WeatherManager.getInstance();
            weatherManager.fetch(request, this);
        } else {
            startLocating();
        }
    }

    /**
     * Resets the panels to the locating state before each request, so a retry after a failure
     * hides the failed panel again; a new WeatherLocator replaces the previous one each time.
     */
    private void startLocating() {
        locatingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        locator = new WeatherLocator(this, this);
        locator.requestLocation(null, false, new WeatherLocator.LocateCallback() {
            @Override
            public void onLocated() {
            }

            @Override
            public void onUnlocated() {
                locatingView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The animator is built on first use only, so onResume and retry share one instance.
     */
    private void startLoadingAnimation() {
        if (mRotationAnimator == null) {
            // Turns 0 to 360 degrees every 800 ms and repeats forever, with
            // linear timing so no lap slows at its ends.
            mRotationAnimator = AnimatorUtils.ofFloat(loadingView, new float[]{0f, 360f});
            mRotationAnimator.setInterpolator(new LinearInterpolator());
            mRotationAnimator.setDuration(800);
            mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotationAnimator.addUpdateListener(this::updateRotation);
        }

        // Returning early keeps a retry click from restarting a running spin at 0 degrees.
        if (mRotationAnimator.isRunning()) {
            return;
        }
        if (mRotationAnimator != null) {
            mRotationAnimator.start();
        }
    }

    private void updateRotation(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        loadingView.setRotation(value);
    }

    @Override
    public void onSuccess(WeatherData result, WeatherManager.Request request) {
        // A location time is recorded only for a request with neither a city nor a location while
        // the manual-city flag is still set from before; the next line clears that flag.
        if (request != null && request.getCity() == null && request.getLocation() == null
                && !CommonWeatherUtils.isManualCity(ContextHolder.getContext())) {
            CommonWeatherUtils.markLocationTime(ContextHolder.getContext().getApplicationContext());
        }
        CommonWeatherUtils.setManualCity(ContextHolder.getContext(), false);
        Context app = ContextHolder.getContext();
        boolean needChooseCurrent = false;
        // 当前无选中城市
        if (WeatherManager.CityCache.getCurrentCity() == null) {
            // With no current city, a non-WeatherInfo result has no city to store, so the screen
            // closes at once; otherwise the city is added, saved and made current, and
            // needChooseCurrent stops the later block from marking it updated twice.
            if (!(result instanceof WeatherInfo)) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            WeatherInfo info = (WeatherInfo) result;
            City city = info.getCity();

            CityStore.addCity(app, city);
            CityStore.saveCity(city);
            long updateTime = CityStore.markUpdated(app, city.getId());
            WeatherManager.CityCache.setCurrent(city, result, updateTime, updateTime);
            needChooseCurrent = true;
        }
        WeatherInfo info = (WeatherInfo) result;
        City city = info.getCity();
        if (!SharedPrefs.getBoolean(app, "key_weather_auto_location", true)) {
            SharedPrefs.putBoolean(app, "key_weather_auto_location", true);
        }
        if (!needChooseCurrent) {
            long updateTime = CityStore.markUpdated(app, city.getId());
            WeatherManager.CityCache.setCurrent(city, result, updateTime, updateTime);
        }
        CityStore.attachCity(result, city);
        boolean agreementSplash = SharedPrefs.getBoolean(ContextHolder.getContext(), "key_has_agreement_splash", false);
        // WeatherDetailActivity sets this flag when it starts this screen or requests permissions;
        // in that case the city also becomes the primary one.
        if (agreementSplash) {
            CityStore.setPrimaryCity(app, city.getId());
            CityStore.saveCity(city);
        }
        // No data Intent is set, so WeatherDetailActivity.onActivityResult reloads its cities with
        // no city id and keeps its current page.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWeather();
        startLoadingAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Started again by onResume.
        mRotationAnimator.cancel();
    }

    @Override
    public void onError(int error) {
        locatingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Retry goes straight to locating, skipping refreshWeather's direct-fetch branch.
        if (id == R.id.tv_retry) {
            startLocating();
            startLoadingAnimation();
        } else if (id == R.id.iv_setting) {
            Class<?> clz = WeatherEnv.getConfig().getSettingActivityClass();
            Intent intent = new Intent(this, clz);
            intent.putExtra("from", 2);
            startActivity(intent);
        }
    }
}
