/*
 * A long-running started service that listens for package, screen, dialog-close and time-tick
 * broadcasts. onCreate prepares a main-thread handler, a "charging" worker thread and the single
 * ScreenReceiver. onStartCommand registers that receiver once and starts the widget service. The
 * receiver posts a WeatherEvent for every broadcast. On screen-on it refreshes widgets and shows a
 * throttled weather notification; on screen-off it stops the widget service and stores the time.
 * On the home key it shows scheduled alarms and windows on the main thread. onDestroy unregisters
 * the receiver and stops the worker thread.
 */
package com.zero.weather.locker.servicecom;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import clean.BusProvider;
import clean.CityWeatherSaver;
import clean.WeatherEvent;
import clean.WeatherLogger;
import clean.WeatherNotifier;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.NotificationConfig;
import com.taldario.lock.weather.NotificationWindow;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;
import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.zero.weather.utils.SpUtils;

import java.util.Calendar;
import java.util.Date;

public final class ChargingCoreService extends Service {

    /**
     * This handler is static and is replaced by each onCreate. The receiver uses it to run the
     * home-key work on the main thread.
     */
    private static Handler mainHandler;

    private Handler workHandler;
    private ScreenReceiver receiver;
    private Context appContext;
    /**
     * Guards registerReceivers, so repeated start commands do not register the receiver again.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mainHandler = new Handler(getMainLooper());

        HandlerThread workThread = new HandlerThread("charging");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        receiver = new ScreenReceiver(this);
    }

    private void registerReceivers() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter pkgfilter = new IntentFilter();
        pkgfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgfilter.addDataScheme("package");
        // Each registration has its own try block, so one failure does not skip the others.
        try {
            // Passing workHandler makes these broadcasts reach onReceive on the worker thread
            // instead of the main thread.
            registerReceiver(receiver, pkgfilter, null, workHandler);
        } catch (Exception ignored) {}

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.setPriority(Integer.MAX_VALUE);
        try {
            registerReceiver(receiver, filter, null, workHandler);
        } catch (Exception ignored) {}

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        try {
            // No handler is passed, so minute ticks are delivered on the main thread.
            registerReceiver(receiver, timeFilter);
        } catch (Exception ignored) {}

        receiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerReceivers();
        if (intent != null) {
            String action = intent.getAction();
            boolean isOperation = "FILEMANAGERSERVICE_ACTION_SERVICE_OPERATION".equals(action);
            if (isOperation) {
            }
        }
        WeatherUtils.startWidgetService(appContext);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            try {
                // The same receiver is registered for all three filters, and one unregister
                // removes every registration. If it throws, the receiver field stays set.
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ignored) {}
        }

        if (workHandler != null) {
            Looper looper = workHandler.getLooper();
            // Quitting the looper ends the "charging" thread started in onCreate.
            looper.quit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class ScreenReceiver extends BroadcastReceiver {

        /**
         * Held to reach the service's appContext from the static nested class.
         */
        private ChargingCoreService service;

        private ScreenReceiver(ChargingCoreService service) {
            this.service = service;
        }

        /**
         * Overwritten by each broadcast. The home-key runnable reads it only when it runs, so it
         * sees the latest value.
         */
        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            this.context = context;
            // This runs for every received broadcast, including the time tick once a minute.
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(5));

            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action)) {
                WeatherUtils.startWidgetService(context);
                reportScreenOn(context);
                WeatherNotifier.checkReminder(this.context);
                WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(service.appContext);
                if (weatherModel == null) {
                    return;
                }
                String currentCityId = weatherModel.getCity().getId();
                // Screen-on refreshes are throttled per city. Once the stored count exceeds the
                // configured maximum, nothing more is requested.
                int count = WidgetSettings.getRequestCount(context, currentCityId);
                int maxRequestCount = NotificationConfig.getInstance(service.appContext).getMaxRequestCount();
                if (count > maxRequestCount) {
                    return;
                }
                long weatherLastUpdateTime = WidgetSettings.getLastUpdateTime(service.appContext, currentCityId);
                long requestInterval = NotificationConfig.getInstance(service.appContext).getRequestInterval();
                long requestIntervalTime = System.currentTimeMillis() - weatherLastUpdateTime;
                // For example, with an interval of 3600000 and a last update 2400000 ms ago,
                // 2400000 < 3600000, so no request is counted or shown.
                if (requestIntervalTime >= requestInterval) {
                    WidgetSettings.addRequestCount(context, currentCityId);
                    CityWeatherSaver cityWeatherSaver = new CityWeatherSaver(service.appContext);
                    cityWeatherSaver.setCity(weatherModel.getCity());
                    WeatherNotifier.showWeatherNotification(service.appContext);
                }
            } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                WeatherUtils.stopWidgetService(context);
                recordScreenOff(context);
            } else if(Intent.ACTION_USER_PRESENT.equals(action)) {
            } else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Only a close-dialogs broadcast whose reason is "homekey" triggers the alarm
                // check and scheduled window, and only while the show-report flag is true (the
                // default).
                if (TextUtils.equals("homekey", reason)) {
                    boolean isShowReport = SharedPrefs.getBoolean(context, "sp_key_weather_is_show_report", true);
                    if (isShowReport) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeatherNotifier.checkAlarms(ScreenReceiver.this.context);
                                NotificationWindow.showScheduled(ScreenReceiver.this.context);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Logs the first screen-on of each day, once per day, using a day key stored in
         * preferences. It then logs the last recorded screen-off time, if one exists.
         */
        private void reportScreenOn(Context context) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            // A day key. Month index 2 and day 5 add 2*31+5 = 67 to 372 times the year, so every
            // day has its own key.
            int value = year * 372 + month * 31 + day;

            int localValue = SpUtils.getInt(context, "sp_key_has_static_screen_on", 0);

            if (localValue == value) {
                return;
            }
            SharedPrefs.putInt(context, "sp_key_has_static_screen_on", value);
            LoggerBundle bundle = new LoggerBundle();
            bundle.putNameString("phone_screen_operation");
            bundle.putTypeString("first_brigh");
            bundle.putContainerString(WeatherUtils.formatHourMinute(new Date()));
            WeatherLogger.logAction(bundle);

            String off = SpUtils.getString(context, "sp_key_static_screen_off", null);
            // The value is null until a screen-off has been recorded, and then only the screen-on
            // event is logged.
            if (off == null) {
                return;
            }
            LoggerBundle screenOffBundle = new LoggerBundle();
            screenOffBundle.putNameString("phone_screen_operation");
            screenOffBundle.putTypeString("last_quench");
            screenOffBundle.putContainerString(off);
            WeatherLogger.logAction(screenOffBundle);
            return;
        }

        /**
         * Stores the hour-and-minute string that the next day's first screen-on reports.
         */
        private void recordScreenOff(Context context) {
            String currentTime = WeatherUtils.formatHourMinute(new Date());
            SpUtils.putString(context, "sp_key_static_screen_off", currentTime);
        }
    }
}
