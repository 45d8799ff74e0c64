/*
 * Keeps the home-screen weather widgets in four sizes drawn from the selected city's stored
 * weather, and animates their refresh icon while new weather for that city is fetched. A start
 * without the "refresh_btn" extra redraws every enabled size once with frame 0 and stops. A start
 * from a refresh button sets refreshing, starts an AnimationLoop thread that posts frame numbers 0
 * to 3 to the handler, and hands the city to a CityWeatherSaver with this service as its callback.
 * Each frame message rebuilds all enabled widgets with that frame. onSuccess or onFailure clears
 * refreshing, which ends the loop, and stops the service.
 */
package com.taldario.lock.weather.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import clean.AppContextHolder;
import clean.AppIntentFactory;
import clean.CityWeatherSaver;
import clean.LogFacade;
import clean.LogUtil;
import clean.TemperatureFormatter;
import clean.WeatherIconResolver;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.ruicb.commonwithres.utils.log.LoggerBundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * Implements WeatherCallback so the CityWeatherSaver started in onStartCommand reports back
 * through onSuccess or onFailure.
 */
public class RefreshAnimationService extends Service implements CityWeatherSaver.WeatherCallback {

    private static final String TAG = RefreshAnimationService.class.getSimpleName();

    /**
     * Frames for the colored theme, indexed by the frame number 0 to 3 that the handler passes on;
     * the array length must stay at four to match the loop's wrap at frameIndex > 3.
     */
    private int[] colorRefreshIcons = {
            R.drawable.widget_refresh_icon1,
            R.drawable.widget_refresh_icon2,
            R.drawable.widget_refresh_icon3,
            R.drawable.widget_refresh_icon4
    };
    /**
     * White-theme frames in the same order and count as colorRefreshIcons, so one frame number
     * selects the matching picture in either theme.
     */
    private int[] whiteRefreshIcons = {
            R.drawable.widget_refresh_icon1_white,
            R.drawable.widget_refresh_icon2_white,
            R.drawable.widget_refresh_icon3_white,
            R.drawable.widget_refresh_icon4_white
    };

    /**
     * True from the start of a button refresh until onSuccess's delayed step or onFailure; the
     * loop thread runs while it holds, the handler drops frames once it is false, and plain starts
     * skip their redraw while it is true.
     */
    boolean refreshing = false;
    /**
     * Next frame the loop posts; only the loop thread changes it, and it is not reset between
     * refreshes, so a new refresh resumes from where the last one stopped.
     */
    int frameIndex = 0;
    // Which widget sizes are placed: set by the providers, re-read from WidgetSettings on each start.
    public static boolean enable4x1Widget = false;
    public static boolean enable5x1Widget = false;

    public static boolean enable4x2Widget = false;
    public static boolean enable5x2Widget = false;
    // Set by the providers and the configure screen before they start this service to redraw.
    public static boolean updateRequested = false;

    /**
     * Taken from the "update_img" extra when a refresh begins; while true, every toast of the
     * refresh is left out. Plain starts leave it unchanged.
     */
    private boolean updateImg = false;

    /**
     * Per-size condition code from the last redraw, handed to shouldRefreshIcon with the new code;
     * -1 before the first redraw with weather.
     */
    int cachedIconId4x1 = -1;
    int cachedIconId5x1 = -1;
    int cachedIconId4x2 = -1;
    int cachedIconId5x2 = -1;

    /**
     * The toast texts are loaded once in onCreate, before any onStartCommand or callback can need
     * them.
     */
    String loadingText;
    String refreshSuccessText;
    String loadFailText;
    String networkErrorText;
    /**
     * Last non-null start intent; the callbacks read its "refresh_btn" extra to decide whether to
     * log the click result, so a plain start arriving during a refresh replaces it and that
     * refresh is then not logged.
     */
    private Intent lastIntent;


    @Override
    public void onCreate() {
        super.onCreate();
        loadingText = getString(R.string.xrefreshview_header_hint_loading);
        refreshSuccessText = getString(R.string.widget_refresh_success);
        loadFailText = getString(R.string.invite_friend_enable_server_fail_toast);
        networkErrorText = getString(R.string.network_error_tip);
    }

    // The message's "what" is the frame of the refresh animation to draw.
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that built the service, so every widget redraw driven
        // by the loop happens there and not on the loop thread.
        @Override
        public void handleMessage(Message msg) {
            // A frame that arrives after the refresh ended is dropped, so the last icon drawn stays.
            if (!refreshing) {
                return;
            }
            // Values 0 to 3 each redraw with that frame; any other value is ignored, so no index
            // outside the four-entry icon arrays reaches the update methods.
            switch (msg.what) {
                case 0: {
                    updateAllWidgets(0);
                    break;
                }
                case 1: {
                    updateAllWidgets(1);
                    break;
                }
                case 2: {
                    updateAllWidgets(2);
                    break;
                }
                case 3: {
                    updateAllWidgets(3);
                    break;
                }
                default:
                    break;
            }
        }

    };


    /**
     * Loads the selected city once per call and passes it to each enabled size, in the order 4x2,
     * 5x2, 4x1, 5x1. With a null city, or a city without weather, each size still gets its refresh
     * frame, clock, date and click targets. During a refresh this runs for every frame message,
     * about every 20 ms.
     */
    private void updateAllWidgets(int frameIndex) {
        WeatherModel localCity = WeatherManager.CityStore.loadSelectedCity(getApplicationContext());
        if (enable4x2Widget) {
            update4x2Widget(localCity, frameIndex);
        }
        if (enable5x2Widget) {
            update5x2Widget(localCity, frameIndex);
        }
        if (enable4x1Widget) {
            update4x1Widget(localCity, frameIndex);
        }
        if (enable5x1Widget) {
            update5x1Widget(localCity, frameIndex);
        }
    }

    /**
     * The intent always carries refresh_btn=true, so tapping the button reaches the refresh branch
     * of onStartCommand. The intents are otherwise equal, so each size passes its own request code
     * (411, 421, 511, 521) to keep a separate PendingIntent.
     */
    private PendingIntent createRefreshPendingIntent(int requestCode){
        Intent refreshIntent = new Intent(this, RefreshAnimationService.class);
        refreshIntent.putExtra("refresh_btn",true);
        return PendingIntent.getService(getBaseContext(), requestCode, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Picks the layout by the 4x2 theme setting, fills today's row and up to three later days when
     * weather is present, then sets the refresh frame, clock and click targets. The whole view set
     * is rebuilt on each call and handed to every instance of the 4x2 provider.
     */
    private void update4x2Widget(WeatherModel localCity, int frameIndex) {
        Boolean isColored = WidgetSettings.isColorTheme(this, "app_widget_4x2_configure");
        int layoutId = isColored ? R.layout.weather_widget_4x2_layout : R.layout.weather_widget_4x2_layout_white;
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId);//对应Widget布局
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        if (localCity != null) {
            if (localCity.getWeather() != null) {
                rv.setTextViewText(R.id.city_tv, localCity.getCityLocation().getDisplayNameOrCity());
                // The degree sign is added here; the unit letter goes in its own view below.
                rv.setTextViewText(R.id.temp_today_tv, TemperatureFormatter.formatTemperature(getApplicationContext(), localCity.getWeather().getCurrent().getTemperature()) + "°");

                // A unit value of 1 shows "C"; any other value shows "F".
                if (TemperatureFormatter.getTemperatureUnit(getApplicationContext()) == 1) {
                    rv.setTextViewText(R.id.temp_unit_today, "C");
                } else {
                    rv.setTextViewText(R.id.temp_unit_today, "F");
                }
                rv.setTextViewText(R.id.weather_today_tv, WeatherUtils.getConditionText(getApplicationContext(), localCity.getWeather()));
                List<WeatherInfo.Daily> dailyForecasts = localCity.getWeather().getDailyForecasts();
                // Today is the MM/dd of the weather's update time, not the device clock; forecast
                // entries with that date count as today.
                String todayDate = dateFormat.format(localCity.getWeather().getUpdateTime());
                int todayIconCode = localCity.getWeather().getCurrent().getIconCode();
                // index counts today's entries, then the slots filled. For update date 06/10 and
                // entries 06/10, 06/11, 06/12, 06/13: 06/10 sets index 1, then 06/11 fills slot 2,
                // 06/12 slot 3, 06/13 slot 4 and the loop breaks. Two entries for 06/10 raise
                // index to 2, so slot 2 stays unfilled. With no entry for today, index stays 0 and
                // no slot is filled.
                int index = 0;
                // -1 marks a slot with no forecast day; it is passed to the icon resolver as it
                // is.
                int iconCode2 = -1;
                int iconCode3 = -1;
                int iconCode4 = -1;
                for (int day = 0; day < dailyForecasts.size(); day++) {
                    WeatherInfo.Daily daily = dailyForecasts.get(day);
                    String date = dateFormat.format(daily.getTime());
                    if (todayDate.equals(date)) {
                        index++;
                    } else if (index == 1) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_2_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_2_tv, formatTempRange(daily));
                        iconCode2 = daily.getIconCode();
                        index++;
                    } else if (index == 2) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_3_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_3_tv, formatTempRange(daily));
                        iconCode3 = daily.getIconCode();
                        index++;
                    } else if (index == 3) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_4_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_4_tv, formatTempRange(daily));
                        iconCode4 = daily.getIconCode();
                        index++;
                        break;
                    }
                }
                // The code is stored as the new cached value before the icons are set.
                int conditionCode = WeatherUtils.getConditionCode(localCity.getWeather());
                if (shouldRefreshIcon(cachedIconId4x2, conditionCode)) {
                    cachedIconId4x2 = conditionCode;
                    if (isColored) {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), todayIconCode));
                        rv.setImageViewResource(R.id.weather_icon_2, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode2));
                        rv.setImageViewResource(R.id.weather_icon_3, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode3));
                        rv.setImageViewResource(R.id.weather_icon_4, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode4));
                    } else {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), todayIconCode));
                        rv.setImageViewResource(R.id.weather_icon_2, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode2));
                        rv.setImageViewResource(R.id.weather_icon_3, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode3));
                        rv.setImageViewResource(R.id.weather_icon_4, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode4));
                    }
                }
            }
        }
        // The refresh frame is set even without a city or weather; frameIndex must be 0 to 3.
        if (isColored) {
            rv.setImageViewResource(R.id.refresh_img, colorRefreshIcons[frameIndex]);
        } else {
            rv.setImageViewResource(R.id.refresh_img, whiteRefreshIcons[frameIndex]);
        }
        // Time, date and weekday come from the device clock at each redraw, so during a refresh
        // they update with every frame.
        rv.setTextViewText(R.id.time_today_tv, WeatherUtils.formatHourMinute(new Date()));
        rv.setTextViewText(R.id.day_today_tv, dateFormat.format(new Date()));
        rv.setTextViewText(R.id.week_today_tv, shortDayName(WeatherUtils.formatWeekday(new Date())));
        // Tapping the widget body opens the splash intent marked isAppWidget; the request code 420
        // differs from those of the other sizes.
        Intent toMainActivity = AppIntentFactory.splashIntent();
        toMainActivity.putExtra("isAppWidget", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 420, toMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.widget_root, pi);
        rv.setOnClickPendingIntent(R.id.refresh_btn, createRefreshPendingIntent(421));
        // Updating by ComponentName replaces the views of every placed 4x2 instance at once.
        appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), LargeWeatherWidget4x2Provider.class), rv);
    }

    /**
     * Same steps as update4x2Widget, using the 5x2 theme key and layouts, request codes 520 and
     * 521, and LargeWeatherWidgetProvider as the target.
     */
    private void update5x2Widget(WeatherModel localCity, int frameIndex) {
        Boolean isColored = WidgetSettings.isColorTheme(this, "app_widget_5x2_configure");
        int layoutId = isColored ? R.layout.weather_widget_5x2_layout : R.layout.weather_widget_5x2_layout_white;
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId);//对应Widget布局
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        if (localCity != null) {
            if (localCity.getWeather() != null) {
                rv.setTextViewText(R.id.city_tv, localCity.getCityLocation().getDisplayNameOrCity());
                rv.setTextViewText(R.id.temp_today_tv, TemperatureFormatter.formatTemperature(getApplicationContext(), localCity.getWeather().getCurrent().getTemperature()) + "°");
                if (TemperatureFormatter.getTemperatureUnit(getApplicationContext()) == 1) {
                    rv.setTextViewText(R.id.temp_unit_today, "C");
                } else {
                    rv.setTextViewText(R.id.temp_unit_today, "F");
                }
                rv.setTextViewText(R.id.weather_today_tv, WeatherUtils.getConditionText(getApplicationContext(), localCity.getWeather()));
                List<WeatherInfo.Daily> dailyForecasts = localCity.getWeather().getDailyForecasts();
                String todayDate = dateFormat.format(localCity.getWeather().getUpdateTime());
                int todayIconCode = localCity.getWeather().getCurrent().getIconCode();
                int index = 0;
                int iconCode2 = -1;
                int iconCode3 = -1;
                int iconCode4 = -1;
                // Same day matching as the 4x2 loop: entries dated like the update time raise
                // index, later entries fill slots 2, 3 and 4, and the loop ends after slot 4.
                for (int day = 0; day < dailyForecasts.size(); day++) {
                    WeatherInfo.Daily daily = dailyForecasts.get(day);
                    String date = dateFormat.format(daily.getTime());
                    if (todayDate.equals(date)) {
                        index++;
                    } else if (index == 1) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_2_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_2_tv, formatTempRange(daily));
                        iconCode2 = daily.getIconCode();
                        index++;
                    } else if (index == 2) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_3_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_3_tv, formatTempRange(daily));
                        iconCode3 = daily.getIconCode();
                        index++;
                    } else if (index == 3) {
                        String weekDay = weekdayFormat.format(daily.getTime());
                        rv.setTextViewText(R.id.week_4_tv, shortDayName(weekDay));
                        rv.setTextViewText(R.id.temp_4_tv, formatTempRange(daily));
                        iconCode4 = daily.getIconCode();
                        index++;
                        break;
                    }
                }
                int conditionCode = WeatherUtils.getConditionCode(localCity.getWeather());
                if (shouldRefreshIcon(cachedIconId5x2, conditionCode)) {
                    cachedIconId5x2 = conditionCode;
                    if (isColored) {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), todayIconCode));
                        rv.setImageViewResource(R.id.weather_icon_2, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode2));
                        rv.setImageViewResource(R.id.weather_icon_3, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode3));
                        rv.setImageViewResource(R.id.weather_icon_4, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), iconCode4));
                    } else {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), todayIconCode));
                        rv.setImageViewResource(R.id.weather_icon_2, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode2));
                        rv.setImageViewResource(R.id.weather_icon_3, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode3));
                        rv.setImageViewResource(R.id.weather_icon_4, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), iconCode4));
                    }
                }
            }
        }
        if (isColored) {
            rv.setImageViewResource(R.id.refresh_img, colorRefreshIcons[frameIndex]);
        } else {
            rv.setImageViewResource(R.id.refresh_img, whiteRefreshIcons[frameIndex]);
        }
        rv.setTextViewText(R.id.time_today_tv, WeatherUtils.formatHourMinute(new Date()));
        rv.setTextViewText(R.id.day_today_tv, dateFormat.format(new Date()));
        rv.setTextViewText(R.id.week_today_tv, shortDayName(WeatherUtils.formatWeekday(new Date())));
        Intent toMainActivity = AppIntentFactory.splashIntent();
        toMainActivity.putExtra("isAppWidget", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 520, toMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.widget_root, pi);
        rv.setOnClickPendingIntent(R.id.refresh_btn, createRefreshPendingIntent(521));
        // Replaces the views of every placed widget of LargeWeatherWidgetProvider.
        appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), LargeWeatherWidgetProvider.class), rv);
    }

    /**
     * Like the 4x2 method but without forecast days: only today's row, the refresh frame, the
     * clock and the click targets, with request codes 410 and 411, sent to
     * MiddleWeatherWidget4x1Provider.
     */
    private void update4x1Widget(WeatherModel localCity, int frameIndex) {
        Boolean isColored = WidgetSettings.isColorTheme(this, "app_widget_4x1_configure");
        int layoutId = isColored ? R.layout.weather_widget_4x1_layout : R.layout.weather_widget_4x1_layout_white;
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId);//对应Widget布局
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        if (localCity != null) {
            if (localCity.getWeather() != null) {
                rv.setTextViewText(R.id.city_tv, localCity.getCityLocation().getDisplayNameOrCity());
                rv.setTextViewText(R.id.temp_today_tv, TemperatureFormatter.formatTemperature(getApplicationContext(), localCity.getWeather().getCurrent().getTemperature()) + "°");
                if (TemperatureFormatter.getTemperatureUnit(getApplicationContext()) == 1) {
                    rv.setTextViewText(R.id.temp_unit_today, "C");
                } else {
                    rv.setTextViewText(R.id.temp_unit_today, "F");
                }
                rv.setTextViewText(R.id.weather_today_tv, WeatherUtils.getConditionText(getApplicationContext(), localCity.getWeather()));
                int todayIconCode = localCity.getWeather().getCurrent().getIconCode();
                int conditionCode = WeatherUtils.getConditionCode(localCity.getWeather());
                if (shouldRefreshIcon(cachedIconId4x1, conditionCode)) {
                    cachedIconId4x1 = conditionCode;
                    if (isColored) {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), todayIconCode));
                    } else {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), todayIconCode));
                    }
                }
            }
        }
        if (isColored) {
            rv.setImageViewResource(R.id.refresh_img, colorRefreshIcons[frameIndex]);
        } else {
            rv.setImageViewResource(R.id.refresh_img, whiteRefreshIcons[frameIndex]);
        }
        rv.setTextViewText(R.id.time_today_tv, WeatherUtils.formatHourMinute(new Date()));
        rv.setTextViewText(R.id.day_today_tv, dateFormat.format(new Date()));
        rv.setTextViewText(R.id.week_today_tv, shortDayName(WeatherUtils.formatWeekday(new Date())));
        Intent toMainActivity = AppIntentFactory.splashIntent();
        toMainActivity.putExtra("isAppWidget", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 410, toMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.widget_root, pi);
        rv.setOnClickPendingIntent(R.id.refresh_btn, createRefreshPendingIntent(411));
        appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), MiddleWeatherWidget4x1Provider.class), rv);
    }

    /**
     * Both formatters use the default locale. They are read only from the update methods, which
     * run from onStartCommand, the handler and the success runnable.
     */
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    /**
     * The same MM/dd pattern serves as today's shown date and as the key that matches forecast
     * entries to the update day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    /**
     * The weekday name cut to its first three characters ("Monday" gives "Mon"); a shorter name
     * stays whole.
     */
    static String shortDayName(String weekDay) {
        return weekDay.length() > 3 ? weekDay.substring(0, 3) : weekDay;
    }

    /**
     * Formats a day's range as low, then high, each followed by "°". If the two temperatures
     * format as "18" and "25", the text is "18°/25°".
     */
    public static String formatTempRange(WeatherInfo.Daily daily) {
        return TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), daily.getLowTemp()) + "°/" + TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), daily.getHighTemp()) + "°";
    }

    /**
     * Like update4x1Widget, using the 5x1 theme key and layouts, request codes 510 and 511, and
     * MiddleWeatherWidgetProvider as the target.
     */
    private void update5x1Widget(WeatherModel localCity, int frameIndex) {
        Boolean isColored = WidgetSettings.isColorTheme(this, "app_widget_5x1_configure");
        int layoutId = isColored ? R.layout.weather_widget_5x1_layout : R.layout.weather_widget_5x1_layout_white;
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId);//对应Widget布局
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        if (localCity != null) {
            if (localCity.getWeather() != null) {
                rv.setTextViewText(R.id.city_tv, localCity.getCityLocation().getDisplayNameOrCity());
                rv.setTextViewText(R.id.temp_today_tv, TemperatureFormatter.formatTemperature(getApplicationContext(), localCity.getWeather().getCurrent().getTemperature()) + "°");

                if (TemperatureFormatter.getTemperatureUnit(getApplicationContext()) == 1) {
                    rv.setTextViewText(R.id.temp_unit_today, "C");
                } else {
                    rv.setTextViewText(R.id.temp_unit_today, "F");
                }
                rv.setTextViewText(R.id.weather_today_tv, WeatherUtils.getConditionText(getApplicationContext(), localCity.getWeather()));
                int todayIconCode = localCity.getWeather().getCurrent().getIconCode();
                int conditionCode = WeatherUtils.getConditionCode(localCity.getWeather());
                if (shouldRefreshIcon(cachedIconId5x1, conditionCode)) {
                    cachedIconId5x1 = conditionCode;
                    if (isColored) {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getColorIconRes(getApplicationContext(), getResources(), todayIconCode));
                    } else {
                        rv.setImageViewResource(R.id.weather_icon_today, WeatherIconResolver.getWhiteIconRes(getApplicationContext(), getResources(), todayIconCode));
                    }
                }
            }
        }
        if (isColored) {
            rv.setImageViewResource(R.id.refresh_img, colorRefreshIcons[frameIndex]);
        } else {
            rv.setImageViewResource(R.id.refresh_img, whiteRefreshIcons[frameIndex]);
        }
        rv.setTextViewText(R.id.time_today_tv, WeatherUtils.formatHourMinute(new Date()));
        rv.setTextViewText(R.id.day_today_tv, dateFormat.format(new Date()));
        rv.setTextViewText(R.id.week_today_tv, shortDayName(WeatherUtils.formatWeekday(new Date())));
        Intent toMainActivity = AppIntentFactory.splashIntent();
        toMainActivity.putExtra("isAppWidget", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 510, toMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.widget_root, pi);
        rv.setOnClickPendingIntent(R.id.refresh_btn, createRefreshPendingIntent(511));
        appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), MiddleWeatherWidgetProvider.class), rv);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The enable flags are read again on each start, so a size set as not enabled is left out
        // of the following redraws.
        enable4x1Widget = WidgetSettings.is4x1WidgetEnabled(this);
        enable5x1Widget = WidgetSettings.is5x1WidgetEnabled(this);
        enable4x2Widget = WidgetSettings.is4x2WidgetEnabled(this);
        enable5x2Widget = WidgetSettings.is5x2WidgetEnabled(this);
        // A null intent does not replace lastIntent, so the callbacks still see the last real
        // start.
        if (intent != null) {
            lastIntent = intent;
        }
        // Only a widget's refresh button asks for new weather. Every other start (the providers,
        // the configure screen, WeatherUtils.startWidgetService) redraws from the stored weather.
        if (intent == null || !intent.getBooleanExtra("refresh_btn", false)) {
            // Clears the flag that starters set before a redraw request.
            updateRequested = false;
            // While a refresh runs, the frame messages already redraw every widget and the refresh
            // stops the service itself, so this start only returns. stopSelf(startId) does not
            // stop the service if a later start has come in.
            if (!refreshing) {
                updateAllWidgets(0);
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        // A second button tap during a refresh falls through to the default return and starts
        // nothing new.
        if (!refreshing) {
            refreshing = true;
            if (intent != null) {
                updateImg = intent.getBooleanExtra("update_img", false);
                LogUtil.log(TAG, "isUpdateImg = " + updateImg);
            }
            // When this returns false, refreshing is cleared before the loop thread exists, so no
            // frame is drawn. The network error toast is shown unless updateImg is set, and the
            // service stops.
            if (!org.interlaken.common.net.b.a(this)) {
                refreshing = false;
                if (!updateImg)
                    Toast.makeText(this, networkErrorText, Toast.LENGTH_SHORT).show();
                stopSelf();
                return START_NOT_STICKY;
            }
            // The loop starts before the saver is created, so the icon turns while the weather is
            // fetched.
            new Thread(new AnimationLoop()).start();
            // The loading toast is shown only when a city is selected. Without one, the saver is
            // still started, with a null location. The listener is set first: the saver may call
            // back before setCity returns.
            WeatherModel city = WeatherManager.CityStore.loadSelectedCity(getApplicationContext());
            if (city != null) {
                if (!updateImg)
                    Toast.makeText(this, loadingText, Toast.LENGTH_SHORT).show();
                // For setCity(city.getCityLocation()), the city is read again here rather than
                // reused from a redraw, so it matches the current selection.
                new CityWeatherSaver(this).setListener(this).setCity(city.getCityLocation());
            } else {
                new CityWeatherSaver(this).setListener(this).setCity(null);
            }
        }
        // Returns the default result of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; the service works only through startService calls.
        return null;
    }

    // Icons are redrawn on every update.
    private boolean shouldRefreshIcon(int cachedIconId, int newIconId) {
        return true;
    }

    /**
     * Runs on its own thread and posts frame numbers 0, 1, 2, 3, 0 and so on to the handler, one
     * every 20 ms, until refreshing turns false.
     */
    class AnimationLoop implements Runnable {

        @Override
        public void run() {
            while (refreshing) {
                // The wrap is checked before posting, so every posted value is 0 to 3: after frame
                // 3 is posted, frameIndex is 4 and the next pass resets it to 0.
                if (frameIndex > 3) {
                    frameIndex = 0;
                }
                handler.sendEmptyMessage(frameIndex++);
                try {
                    // 20 ms between posts queues about 50 frames a second; each one rebuilds every
                    // enabled widget on the handler's thread.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on while refreshing holds.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The success redraw is held back 1500 ms so the spinner keeps turning for a visible moment.
     * It then draws frame 0 as the resting icon and clears refreshing, which ends the animation
     * loop, and the service stops.
     */
    @Override
    public void onSuccess() {
        // refreshing stays true during the delay, so frames keep being drawn until this runnable
        // runs on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!updateImg)
                    Toast.makeText(RefreshAnimationService.this, refreshSuccessText, Toast.LENGTH_SHORT).show();
                updateAllWidgets(0);
                // The click result "200" is logged only when the last start came from a refresh
                // button.
                if (lastIntent != null && lastIntent.getBooleanExtra("refresh_btn",false)){
                    LoggerBundle loggerBundle = new LoggerBundle();
                    loggerBundle.putNameString("widget_refresh_click");
                    loggerBundle.putResultCodeString("200");
                    LogFacade.debug(loggerBundle);
                }
                // Frame messages queued behind this runnable find refreshing false and are
                // dropped, so the frame 0 drawn just above stays on the widgets.
                refreshing=false;
                stopSelf();
            }
        }, 1500);
    }

    @Override
    public void onFailure() {
        // Failure clears the flag at once, so the spinner stops on whichever frame was drawn last
        // and no success redraw follows; the service stops.
        refreshing=false;
        if (!updateImg)
            Toast.makeText(this, loadFailText, Toast.LENGTH_SHORT).show();
        // Logs the click result "-1" only when the last start came from a refresh button, matching
        // the "200" logged on success.
        if (lastIntent != null && lastIntent.getBooleanExtra("refresh_btn",false)){
            LoggerBundle loggerBundle = new LoggerBundle();
            loggerBundle.putNameString("widget_refresh_click");
            loggerBundle.putResultCodeString("-1");
            LogFacade.debug(loggerBundle);
        }
        stopSelf();
    }
}
