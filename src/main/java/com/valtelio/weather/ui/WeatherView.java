/*
 * A custom view that keeps the current city's weather in WeatherManager.CityCache up to date and
 * draws it. A refresh starts from a tap, a connectivity broadcast or a queued retry. It goes
 * either straight to WeatherManager.fetch or through WeatherLocator, and the result returns
 * through onSuccess or onError. Those stop the spinner, update CityCache and CityStore, and redraw
 * through loadWeatherData. The loading flag makes taps and network refreshes ignored while a
 * request runs; notifications go through WeatherNotifier under id 134, with once-per-day gates
 * kept as timestamps in SharedPrefs.
 */
package com.valtelio.weather.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clean.CityStore;
import clean.NetworkUtils;
import clean.NotifySettings;
import clean.ServiceHelper;
import clean.TemperatureFormatter;
import clean.WeatherIconMapper;
import clean.WeatherLocator;
import clean.CommonWeatherUtils;

import com.baselib.utils.AnimatorUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherData;
import com.common.weather.WeatherEnv;
import com.common.weather.WeatherInfo;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherRecord;
import com.taldario.lock.weather.other.SharedPrefs;

import java.util.Calendar;
import java.util.List;

/**
 * Shows the current city's temperature and icon, and spins the loading view while a fetch or
 * location request runs. After a successful load it may post a weather warning and a morning or
 * evening forecast notification. Error code -3 is retried up to 6 times, 5 s apart.
 */
public class WeatherView extends FrameLayout implements View.OnClickListener, WeatherManager.Callback {
    /**
     * Set while the connectivity receiver is registered, so each register or unregister call acts
     * at most once.
     */
    private boolean receiverRegistered;
    private ImageView weatherIcon;
    private TextView degreeText;
    private ValueAnimator animator;
    private View loadingView;
    private View bottomLayout;
    private Resources resources;
    private WeatherLocator locator;
    /**
     * True from the start of a fetch or location request until onSuccess or onError; onClick and
     * refreshIfConnected return early while it is set.
     */
    private boolean loading;
    private WeatherManager weatherManager;
    /**
     * Counts consecutive -3 errors; reset to 0 by a success or by any other error code.
     */
    private int retryCount = 0;
    /**
     * One shared instance, so removeCallbacks in onError can cancel a pending retry before a new
     * one is queued.
     */
    private Runnable retryRunnable = () -> refreshWeather();
    /**
     * Optional listener that receives each result only after this view has handled it.
     */
    private WeatherManager.Callback callback;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.weather_view, this);

        resources = getResources();
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        degreeText = (TextView) findViewById(R.id.weather_degree);
        loadingView = findViewById(R.id.weather_loading);
        bottomLayout = findViewById(R.id.bottom_layout);

        locator = new WeatherLocator(context, this);
        weatherManager = WeatherManager.getInstance();
        setOnClickListener(this);
        // Listens for connectivity changes from construction until onDetachedFromWindow
        // unregisters the receiver.
        registerNetworkReceiver();
    }

    public void setTextColor(int color) {
        if (degreeText != null) {
            degreeText.setTextColor(color);
        }
    }

    /**
     * Used by the retry runnable and does not check loading. If location is usable or no current
     * city is set, it fetches directly when a location was already taken this period and asks the
     * locator first otherwise. If location is unusable and a city is set, it fetches for that
     * city.
     */
    private void refreshWeather() {
        City city = WeatherManager.CityCache.getCurrentCity(getContext());
        startLoadingAnimation();
        loading = true;

        boolean autoLocation = CommonWeatherUtils.hasLocationThisPeriod(getContext());

        boolean locationEnabled = CommonWeatherUtils.canUseLocation(getContext());
        WeatherManager.Request request = new WeatherManager.Request(city, "WeatherView");
        if (locationEnabled || city == null) {
            if (autoLocation) {
                weatherManager.fetch(request, this);
            } else {
                requestLocation(request);
            }
        } else {
            weatherManager.fetch(request, this);
        }
    }

    private void requestLocation(WeatherManager.Request request) {
        loading = true;
        if (locator != null) {
            locator.requestLocation(request, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps during a request are ignored.
        if (loading) {
            return;
        }
        Context context = getContext();
        // With no current city and location usable, a tap asks the locator for a position instead
        // of opening a screen.
        if (WeatherManager.CityCache.current == null && CommonWeatherUtils.canUseLocation(context)) {
            if (locator != null) {
                locator.requestLocation(null, true);
            }
        } else {
            // A visible loading view while idle means the last load failed, because
            // showLoadFailure leaves it shown, so the tap retries instead of navigating.
            if (loadingView.isShown()) {
                refreshIfConnected();
            } else {
                City city = WeatherManager.CityCache.getCurrentCity();
                try {
                    Intent intent;
                    if (city != null) {
                        intent = new Intent(context, WeatherDetailActivity.class);
                    } else {
                        intent = new Intent(context, WeatherEnv.getConfig().getCitySelectActivity());
                    }
                    // from=2 marks this view as the source; the notifications posted from this
                    // class use 3, 4 or 5.
                    intent.putExtra("from", 2);
                    // Any exception from starting the activity is swallowed, and the tap then does
                    // nothing.
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Used by taps and the network receiver. Unlike refreshWeather, it needs an existing current
     * city, and it goes through the locator only when location is usable and none was taken this
     * period.
     */
    private void refreshIfConnected() {
        if (loading) {
            return;
        }
        City city = WeatherManager.CityCache.getCurrentCity();
        if (city == null) {
            return;
        }
        loading = true;
        boolean autoLocation = CommonWeatherUtils.hasLocationThisPeriod(getContext());
        boolean locationEnabled = CommonWeatherUtils.canUseLocation(getContext());

        WeatherManager.Request request = new WeatherManager.Request(city, "WeatherView");
        if (locationEnabled && !autoLocation) {
            requestLocation(request);
        } else {
            weatherManager.fetch(request, this);
        }
        startLoadingAnimation();
    }

    @Override
    public void onSuccess(WeatherData weather, WeatherManager.Request request) {
        // A request with neither a city nor a location records the location time unless one is
        // already recorded for this period; later refreshes then fetch directly.
        if (request != null && request.getCity() == null && request.getLocation() == null && !CommonWeatherUtils.hasLocationThisPeriod(getContext())) {
            CommonWeatherUtils.markLocationTime(getContext().getApplicationContext());
        }

        CommonWeatherUtils.setLocating(getContext(), false);

        Context context = getContext();
        stopLoadingAnimation();
        // A success ends any retry chain.
        retryCount = 0;
        boolean autoLocation = false;
        loading = false;
        // With no current city yet, the result's city becomes the first saved and current city; a
        // result that is not a WeatherInfo cannot supply a city and is dropped without redrawing.
        if (WeatherManager.CityCache.getCurrentCity() == null) {
            if (!(weather instanceof WeatherInfo)) {
                return;
            }
            City localCity = ((WeatherInfo) weather).getCity();
            CityStore.addCity(context, localCity);
            CityStore.saveCity(localCity);

            long lastUpdate = CityStore.markUpdated(context, localCity.getId());
            WeatherManager.CityCache.setCurrent(localCity, weather, lastUpdate, lastUpdate);

            markAutoLocation(context);
            // Tells the step below that the current city was just set, so it is not marked updated
            // a second time.
            autoLocation = true;
        }
        City city = ((WeatherInfo) weather).getCity();
        boolean autoLocationEnabled = SharedPrefs.getBoolean(context, "key_weather_auto_location", true);
        if (!autoLocationEnabled) {
            // Any success forces the auto-location preference back on.
            SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
        }
        if (!autoLocation) {
            final long lastUpdate = CityStore.markUpdated(context, city.getId());
            WeatherManager.CityCache.setCurrent(city, weather, lastUpdate, lastUpdate);
        }
        CityStore.attachCity(weather, city);
        //刷新当前温度,根据配置显示摄氏度或者华氏度
        loadWeatherData(false);
        // Drawing uses false so a successful load never shows the failure toast; the warning check
        // runs after the view is redrawn.
        notifyWarning(weather);
        boolean locationEnabled = CommonWeatherUtils.canUseLocation(getContext());
        if (locationEnabled) {
            // The located city becomes the primary city only while location can be used.
            CityStore.setPrimaryCity(context, city.getId());
            CityStore.saveCity(city);
        }
        if (callback != null) {
            // The outer callback hears last, after cache, store and view are updated.
            callback.onSuccess(weather, request);
        }
    }

    /**
     * Posts at most one warning per day. The gate is whether the sp_key_warn_internal timestamp
     * falls on today, and it is written only for an alert that passes the code and hour checks.
     */
    private void notifyWarning(WeatherData data) {
        boolean warnNotify = SharedPrefs.getBoolean(getContext(), "key_weather_setting_warn", true);
        if (!warnNotify) {
            return;
        }
        final long current = System.currentTimeMillis();
        final long intervalTime = SharedPrefs.getLong(getContext(), "sp_key_warn_internal", 0L);
        final boolean sameDayInterval = DateUtils.isToday(intervalTime);
        if (sameDayInterval) {
            return;
        }
        WeatherData.Alert alert = data.getAlert();
        // Code 32768 skips the whole block, including the timestamp write, so it does not use up
        // the day's single warning.
        if (alert != null && alert.getCode() != 32768) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Outside the alert's start-to-end hour window nothing is posted and the daily
            // timestamp stays unset, so a later success inside the window can still warn.
            if (!isHourInRange(hour, alert.getStartHour(), alert.getEndHour())) {
                return;
            }

            String warnTitle = null;
            String warnDesc = null;
            if (!TextUtils.isEmpty(alert.getDescription())) {
                warnDesc = alert.getDescription();
                warnTitle = alert.getTitle();
            }

            // No description means nothing is posted, but the timestamp below is still written,
            // which suppresses warnings for the rest of the day.
            if (!TextUtils.isEmpty(warnDesc)) {
                //描述和图片都存在，则走图片通知
                if (!TextUtils.isEmpty(alert.getIconUrl())) {
                    notifyWarningWithImage(alert, warnTitle, warnDesc);
                } else {
                    int code = alert.getCode();
                    int iconId = 0;
                    // Codes 1000 to 1047 map to condition icons 0 to 47, so code 1012 uses the
                    // icon for condition 12. Other codes, or a mapping that yields no icon, fall
                    // back to the danger icon.
                    if (code >= 1000 && code <= 1047) {
                        iconId = WeatherIconMapper.getWeatherIconRes(code - 1000);
                    }
                    if (iconId > 0) {
                        //小于47的预警
                        WeatherNotifier.showNotification(getContext(), 134, iconId, 3, warnTitle, warnDesc);
                    } else {
                        WeatherNotifier.showNotification(getContext(), 134, R.drawable.scene_notify_icon_danger, 3, warnTitle, warnDesc);
                    }
                }
            }
            SharedPrefs.putLong(getContext(), "sp_key_warn_internal", current);
        }
    }

    /**
     * <pre>
     * 条件模式
     * 7:00-15:00
     * 18:00-21:00
     * </pre>
     *
     * @return 0 时段重复 1 晨播 2 晚播
     */
    public int getDelayState() {
        // Returns 1 in the 7:00-14:59 morning window and 2 in the 18:00-20:59 evening window while
        // that window's timestamp is not from today; otherwise it returns 0. A zero timestamp is
        // set to now and returns 0, so the first day in a window posts nothing. notifyScheduled
        // writes the timestamp after posting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        long now = System.currentTimeMillis();
        if (hour >= 7 && hour < 15) {
            long startTime = SharedPrefs.getLong(getContext(), "sp_key_delay_start_internal", 0L);
            if (startTime == 0) {
                SharedPrefs.putLong(getContext(), "sp_key_delay_start_internal", now);
                return 0;
            } else if (DateUtils.isToday(startTime)) {
                return 0;
            } else {
                return 1;
            }
        } else if (hour >= 18 && hour < 21) {
            long endTime = SharedPrefs.getLong(getContext(), "sp_key_delay_end_internal", 0L);
            if (endTime == 0) {
                SharedPrefs.putLong(getContext(), "sp_key_delay_end_internal", now);
                return 0;
            } else if (DateUtils.isToday(endTime)) {
                return 0;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Reached only from loadWeatherData when today's observation is shown. The morning post uses
     * the current observation, and the evening post uses the second forecast entry with the
     * tomorrow title. A timestamp is written only after a post, so a missing observation or a list
     * of fewer than two entries leaves the window open for the next load.
     */
    private void notifyScheduled(String temperatureUnit, WeatherRecord record) {
        //如果未开启定时通知，则不处理
        boolean isOpen = NotifySettings.isScheduledNotifyEnabled(getContext());
        if (!isOpen) {
            return;
        }
        // 判断晨播或晚播
        int delayState = getDelayState();
        if (delayState == 1) {
            if (record.getData().getObservation() != null) {
                int temp = record.getData().getObservation().getTemp();
                // The observation's icon code goes through toConditionCode before use, while
                // forecast entries pass their code unchanged.
                notifyForecast(WeatherIconMapper.toConditionCode(record.getData().getObservation().getIconCode()), String.valueOf(temp), temperatureUnit, true);
                SharedPrefs.putLong(getContext(), "sp_key_delay_start_internal", System.currentTimeMillis());
            }
            return;
        }
        if (delayState == 2) {
            List<WeatherData.DayForecast> forecastList = record.getData().getForecasts();
            if (forecastList != null && forecastList.size() > 1) {
                WeatherData.DayForecast forecast = forecastList.get(1);
                // The date_range string is filled with the low first, then the high.
                notifyForecast(forecast.getIconCode(), getResources().getString(R.string.date_range, String.valueOf(forecast.getLow()), String.valueOf(forecast.getHigh())), temperatureUnit, false);
                SharedPrefs.putLong(getContext(), "sp_key_delay_end_internal", System.currentTimeMillis());
            }
        }
    }

    private void notifyForecast(int iconCode, String temperature, String temperatureUnit, boolean isMorning) {
        // The icon comes from the code before any remap. Only codes 0-47 and 3200 are posted, and
        // 3200 reads entry 48 of weather_condition, so that array needs 49 entries. Without a
        // current city nothing is posted.
        int iconId = WeatherIconMapper.getWeatherIconRes(iconCode);
        String[] weatherArray = resources.getStringArray(R.array.weather_condition);
        if ((iconCode >= 0 && iconCode <= 47) || iconCode == 3200) {
            if (iconCode == 3200) {
                iconCode = 48;
            }
            String notifyTitle = isMorning ? getResources().getString(R.string.weather_notify_title_today) : getResources().getString(R.string.weather_notify_title_tmr);
            City city = WeatherManager.CityCache.getCurrentCity();
            if (city != null) {
                Spanned notifyDes = Html.fromHtml(getResources().getString(R.string.weather_notify_desc, city.getName(), weatherArray[iconCode], temperature, temperatureUnit));
                // Type 4 for the morning post, 5 for the evening one; both share id 134 with
                // warnings.
                WeatherNotifier.showNotification(getContext(), 134, iconId, isMorning ? 4 : 5, notifyTitle, notifyDes);
            }
        }
    }

    private void notifyWarningWithImage(WeatherData.Alert alert, String warnTitle, String warnDesc) {
        // The alert's icon loads asynchronously. A null bitmap or a load error falls back to the
        // danger icon. Id 134 is shared, so this replaces any earlier weather notification.
        Glide.with(getContext()).load(alert.getIconUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if (resource != null) {
                    WeatherNotifier.postNotification(getContext(), 134, R.drawable.scene_notify_icon_danger, resource, 3, warnTitle, warnDesc);
                } else {
                    WeatherNotifier.showNotification(getContext(), 134, R.drawable.scene_notify_icon_danger, 3, warnTitle, warnDesc);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                WeatherNotifier.showNotification(getContext(), 134, R.drawable.scene_notify_icon_danger, 3, warnTitle, warnDesc);
            }
        });
    }

    private void markAutoLocation(Context context) {
        SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
    }

    @Override
    public void onError(int code) {
        Context context = getContext();
        stopLoadingAnimation();

        loading = false;
        City city = WeatherManager.CityCache.getCurrentCity();
        //刷新失败重试
        if (code == -3 && retryCount < 6) {
            // Example: the sixth -3 in a row raises the count to 6 and queues the last retry. A
            // seventh queues none, and the count stays at 6 until a success or another code resets
            // it.
            retryCount++;
            // Removing first keeps at most one retry pending.
            removeCallbacks(retryRunnable);
            postDelayed(retryRunnable, 5000);
        } else if (code != -3) {
            retryCount = 0;
        }
        // Without a current city there is nothing cached to draw, so the auto-location preference
        // is set and the outer callback is not told.
        if (city == null) {
            SharedPrefs.putBoolean(context.getApplicationContext(), "key_weather_auto_location", true);
            return;
        }
        // Even on failure, the city's update time is refreshed and cached data is redrawn; the
        // redraw passes true, so a failed draw toasts while the view is shown.
        final long lastUpdated = CityStore.markLastUpdate(getContext(), city.getId());
        WeatherManager.CityCache.updateTime(getContext(), city, lastUpdated);
        loadWeatherData(true);
        if (callback != null) {
            callback.onError(code);
        }
    }

    private void showLoadFailure(boolean failedToast) {
        // The failure state is the placeholder icon, a hidden temperature and a visible loading
        // view; onClick and the network receiver treat that visible view as a cue to retry.
        weatherIcon.setImageResource(R.drawable.weather_large_3200);
        degreeText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (failedToast && isShown()) {
            Context context = getContext();
            Toast.makeText(context, context.getString(R.string.weather_update_fail), Toast.LENGTH_SHORT).show();
        }
    }

    //展示温度
    private void loadWeatherData(boolean failedToast) {
        // Redraws from WeatherManager.CityCache.getOrLoad, falling back to data rebuilt by
        // CityStore when the record holds none; each missing piece ends in showLoadFailure.
        Context context = getContext();
        WeatherRecord record = WeatherManager.CityCache.getOrLoad(context);
        if (record == null) {
            showLoadFailure(failedToast);
            return;
        }
        WeatherData weather = null;
        if (record.getData() == null) {
            weather = CityStore.buildWeather(context, record.getCity());
            if (weather == null) {
                showLoadFailure(failedToast);
                return;
            }
        } else {
            weather = record.getData();
        }
        if (weather == null) {
            showLoadFailure(failedToast);
            return;
        }

        WeatherData.Units units = new WeatherData.Units();
        int unitCode = TemperatureFormatter.getTemperatureUnit(context);
        final String temperatureUnit;
        // Unit code 1 selects Celsius (1 in Units), and every other value selects Fahrenheit (0);
        // the choice is set on the data before temperatures are read.
        if (unitCode == 1) {
            temperatureUnit = resources.getString(R.string.temperature_unit_celsius);
            units.temperatureUnit = 1;
        } else {
            temperatureUnit = resources.getString(R.string.temperature_unit_fahrenheit);
            units.temperatureUnit = 0;
        }
        weather.setState(units);

        int temperature;
        int code;

        Calendar today = Calendar.getInstance();
        // If the record was updated today, the live observation is shown. Otherwise today's
        // forecast entry is used: between 6:00 and 17:59 its high, otherwise its low. No entry for
        // today shows the failure state.
        boolean updatedToday = DateUtils.isToday(record.getUpdatedAt());
        //当日表示实时数据
        if (updatedToday) {
            WeatherData.Observation observation = weather.getObservation();
            if (observation != null) {
                temperature = observation.getTemp();
                code = observation.getIconCode();
                code = CommonWeatherUtils.adjustWeatherCode(weather, code);
                showTemperature(context, temperature, code, temperatureUnit, failedToast, record);
                // Scheduled forecasts are checked only on this live-observation path.
                notifyScheduled(temperatureUnit, record);
            }
        } else {
            List<WeatherData.DayForecast> forecasts = weather.getForecasts();
            WeatherData.DayForecast forecast;
            // The first entry dated today is drawn and the method returns; if no entry matches,
            // the loop falls through to the failure state.
            for (int i = 0; i < forecasts.size(); i++) {
                forecast = forecasts.get(i);
                if (DateUtils.isToday(forecast.getDate())) {
                    today.setTimeInMillis(System.currentTimeMillis());
                    int hour = today.get(Calendar.HOUR_OF_DAY);
                    if (hour >= 6 && hour < 18) {
                        temperature = forecast.getHigh();
                        code = forecast.getIconCode();
                    } else {
                        temperature = forecast.getLow();
                        code = forecast.getIconCode();
                    }
                    code = CommonWeatherUtils.adjustWeatherCode(weather, code);
                    showTemperature(context, temperature, code, temperatureUnit, failedToast, record);
                    return;
                }
            }
            showLoadFailure(failedToast);
        }
    }

    /**
     * Code -1 means no usable condition and shows the failure state. An icon id of 0 or less
     * leaves the previous image in place, while the text is already updated.
     */
    private void showTemperature(Context context, int temperature, int code, String temperatureUnit, boolean failedToast, WeatherRecord record) {
        if (code == -1) {
            showLoadFailure(failedToast);
            return;
        }
        degreeText.setText(temperature + temperatureUnit);

        int iconId = WeatherIconMapper.getWeatherLargeIconRes(code);

        if (iconId > 0) {
            if (record != null && record.getData() != null) {
                SparseArray<String> conditionIcons = record.getData().getIconUrls();
                // A remote icon loads only while CommonWeatherUtils.cityLocked is set and the
                // record has a URL for this code; the local icon serves as placeholder and error
                // image.
                if (CommonWeatherUtils.cityLocked && conditionIcons != null && !TextUtils.isEmpty(conditionIcons.get(code))) {
                    Glide.with(context).load(conditionIcons.get(code)).placeholder(iconId).error(iconId).into(weatherIcon);
                } else {
                    weatherIcon.setImageResource(iconId);
                }
            } else {
                weatherIcon.setImageResource(iconId);
            }
        }
    }

    private void startLoadingAnimation() {
        // Built once and reused: a linear 0-360 turn every 800 ms, repeating until cancelled.
        if (animator == null) {
            animator = AnimatorUtils.ofFloat(loadingView, new float[]{0f, 360f});
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(animation -> onLoadingAnimationUpdate(animation));
        }
        // A running animator means the spinner is already on screen, so visibility is not touched
        // again.
        if (animator.isRunning()) {
            return;
        }
        degreeText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (animator != null) {
            animator.start();
        }
    }

    private void onLoadingAnimationUpdate(ValueAnimator animator) {
        // Stops the spinner as soon as this view is not VISIBLE, so a hidden view does not keep
        // rotating.
        if (getVisibility() != View.VISIBLE) {
            stopLoadingAnimation();
            return;
        }

        float val = (float) animator.getAnimatedValue();
        loadingView.setRotation(val);
    }

    private void stopLoadingAnimation() {
        // Brings the temperature text back; a later showLoadFailure may hide it again.
        degreeText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Refreshes only for a connected mobile or Wi-Fi network, and only when the failure view is
     * showing, no record or city is cached, or CommonWeatherUtils.needsUpdate says so.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (!isConnected) {
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) ServiceHelper.getSystemService(context.getApplicationContext(), Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            try {
                if (cm != null) {
                    info = cm.getActiveNetworkInfo();
                }
            } catch (Exception ignore) {
            }

            // A failed lookup leaves info null, and the broadcast is then ignored.
            if (info == null) {
                return;
            }

            NetworkInfo.State s = info.getState();
            if (s != NetworkInfo.State.CONNECTED) {
                return;
            }

            int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                WeatherRecord record = WeatherManager.CityCache.getCache();
                if (loadingView.isShown() || record == null || record.getCity() == null || CommonWeatherUtils.needsUpdate(context, record, true)) {
                    refreshIfConnected();
                }
            }
        }
    };

    private void registerNetworkReceiver() {
        // Guards against adding the same receiver twice.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                getContext().registerReceiver(networkReceiver, filter);
            } catch (Exception ignore) {
            }
        }
    }

    private void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            Context context = getContext();
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (Exception ignore) {
            }
        }

        // Cleared even if unregistering threw, so a later register call registers again.
        receiverRegistered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window unregisters the receiver and stops the spinner.
        super.onDetachedFromWindow();
        unregisterNetworkReceiver();
        stopLoadingAnimation();
    }

    public void setCallback(WeatherManager.Callback callback) {
        this.callback = callback;
    }

    private boolean isHourInRange(int current, int startHour, int endHour) {
        // Hours run 0-23 with the end hour exclusive. With start below end, 8 to 17 accepts 8-16.
        // Otherwise the range wraps midnight: 22 to 6 accepts 22, 23 and 0-5, and equal start and
        // end accept every hour.
        if (startHour < endHour) {
            return current >= startHour && current < endHour;
        } else {
            return current < endHour || current >= startHour;
        }
    }
}
