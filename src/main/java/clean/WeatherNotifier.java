/*
 * Builds and posts the app's weather notifications from the selected city's model: the ongoing
 * current-conditions notification, the weather alert, the morning and evening reports and the
 * reminder prompt. Report times come from stored "H:M" strings, or from the city's average times,
 * and are turned into a minute of the day. That minute is saved to preferences and scheduled as a
 * daily broadcast to ReportReceiver. checkAlarms and checkReminder compare a per-day stamp with
 * the last one stored, so each post happens at most once per stamp. Every post first goes through
 * getNotificationManager, which creates the channel on Android O and later. Exceptions while
 * building a notification are swallowed, so that post is simply skipped.
 */
package clean;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.ReportReceiver;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;

import java.util.Calendar;

public class WeatherNotifier {

    /**
     * Posts the ongoing notification with id 1111, showing the current temperature and condition,
     * today's high/low, the city and the update time. It returns early when its preference is off,
     * when there is no manager, or when there is no selected city.
     */
    public static void showWeatherNotification(Context context) {
        if (!SharedPrefs.getBoolean(context,
                "sp_key_weather_is_show_notification", true)) return;

        if (context == null) {
            return;
        }
        final NotificationManager manager = getNotificationManager(context);

        if (manager == null) {
            return;
        }
        try {
            WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(context);
            if (weatherModel == null ||  weatherModel.getCity() == null) {
                return;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            Intent intent = AppIntentFactory.splashIntent();
            intent.putExtra("name", "notification_click");
            intent.putExtra("flag", "resident");
            intent.putExtra("input_city_id", weatherModel.getCity().getId());
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1111, so a
            // click carries the current city id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1111, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setTextViewText(R.id.weather_info, TemperatureFormatter.formatTemperatureWithUnit(context, weatherModel.getWeatherInfo().getCurrent().getTemperature(),true) + " " +
                    WeatherUtils.getConditionText(context, weatherModel.getWeatherInfo()));

            // show weather status
            views.setImageViewResource(R.id.weather_status, WeatherIconResolver.getIconResource(context, context.getResources(),
                    WeatherUtils.getConditionCode(weatherModel.getWeatherInfo())));
            views.setTextViewText(R.id.city_info, weatherModel.getCity().getDisplayNameOrCity());
            // Uses daily entry 0 as today. An empty forecast list throws here and is caught, so
            // nothing is posted.
            WeatherInfo.Daily daily = weatherModel.getWeatherInfo().getDailyForecasts().get(0);
            String rangeText = TemperatureFormatter.formatTemperature(context,
                    daily.getHighTemp()) + context.getResources().getString(R.string.temperature_unit_symbol) + "/" +
                    TemperatureFormatter.formatTemperature(context, daily.getLowTemp())
                    + context.getResources().getString(R.string.temperature_unit_symbol);
            SpannableString spe = new SpannableString(rangeText);
            // Colors the high temperature and the slash. For "25°/18°", indexOf("/") is 3, so
            // characters 0 to 4 ("25°/") are colored.
            spe.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC410")),
                    0, rangeText.indexOf("/") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            views.setTextViewText(R.id.update_time, WeatherUtils.formatHour(weatherModel.getUpdateTime()) + " " + context.getString(R.string.notification_update));
            views.setTextViewText(R.id.temperature_range, spe);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContent(views)
                    .setSmallIcon(R.drawable.notification_app_icon)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MIN).build();
            // These flags keep the notification until cancelWeatherNotification cancels id 1111.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            manager.notify(1111, notification);
        } catch (Exception ex) {
        }
    }



    /**
     * Rebuilds the text that showWeatherAlert would post and compares it with the last text
     * stored. true means this alert was already shown. When there is no model, info or alert, it
     * returns false and leaves the null checks to showWeatherAlert.
     */
    private static boolean isAlertTipUnchanged(Context context) {
        WeatherModel weather = WeatherManager.CityStore.loadSelectedCity(context);
        if (weather == null || weather.getWeatherInfo() == null || weather.getWeatherInfo().getAlert() == null) {
            return false;
        }
        WeatherInfo weatherInfo = weather.getWeatherInfo();
        // With start hour 15 and end hour 18, this gives "18,15(15~18h)".
        String content = weatherInfo.getAlert().getEndHour() + "," + weatherInfo.getAlert().getStartHour() +
                "(" + weatherInfo.getAlert().getStartHour() + "~" + weatherInfo.getAlert().getEndHour() + "h)";
        String alertStr = SharedPrefs.getString(context, "sp_key_weather_alert_tip", "");
        return alertStr.equals(content);
    }

    /**
     * Posts the alert notification with id 1116: the city name in black, then the alert text. It
     * is posted only when the alert text differs from the last one shown.
     */
    public static void showWeatherAlert(Context context) {
        if (!SharedPrefs.getBoolean(context,
                "sp_key_weather_is_show_alert", true)) return;

        if (isAlertTipUnchanged(context)) return;

        if (context == null) {
            return;
        }
        final NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_alert_layout);
            final Intent intent = AppIntentFactory.splashIntent();
            intent.putExtra("name", "notification_click");
            intent.putExtra("flag", "warning");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1116, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(context);
            if (weatherModel == null) {
                return;
            }
            WeatherInfo weatherInfo = weatherModel.getWeatherInfo();
            if(weatherInfo.getAlert() == null){
                return;
            }
            String content = weatherInfo.getAlert().getEndHour() + "," + weatherInfo.getAlert().getStartHour() +
                    "(" + weatherInfo.getAlert().getStartHour() + "~" + weatherInfo.getAlert().getEndHour() + "h)";

            if (TextUtils.isEmpty(content)) return;

            String cityname = weatherModel.getCity().getDisplayNameOrCity();
            String total = cityname + " " + content;
            SpannableString spe = new SpannableString(total);
            spe.setSpan(new ForegroundColorSpan(Color.BLACK), 0, cityname.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            views.setTextViewText(R.id.warn_summary, spe);

            // Stores the text so that the next call with the same alert stops at
            // isAlertTipUnchanged.
            SharedPrefs.putString(context,
                    "sp_key_weather_alert_tip", content);
            // Unlike the resident notification, this one auto-cancels on click.
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContent(views)
                    .setSmallIcon(R.drawable.notification_app_icon)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH).build();
            // The custom view is set directly on the built notification as well as through
            // setContent.
            notification.contentView = views;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(1116, notification);
        } catch (Exception ex) {
        }
    }

    /**
     * Morning report. Without a selected city, or with no forecast from today on, it still posts,
     * showing the layout's own defaults.
     */
    public static void showMorningNotification(Context context) {
        if (context == null) {
            return;
        }
        final NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.morning_notification);
            Intent intent = AppIntentFactory.splashIntent();
            intent.putExtra("name", "morning_evening_news_click");
            intent.putExtra("flag", "notification");
            intent.putExtra("type", "morning");
            // The morning report, the evening report and the reminder prompt all use notification
            // id 1112, so posting one replaces whichever of them is showing.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1112, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(context);
            // Fills the view only when the index of today's forecast lies inside the daily list.
            // Otherwise the layout's defaults are posted. A null weather info throws and is
            // caught, so nothing is posted.
            if (weatherModel != null && WeatherUtils.findTodayStartIndex(weatherModel.getWeatherInfo()) < weatherModel.getWeatherInfo().getDailyForecasts().size()) {
                String unitSymbol = context.getResources().getString(R.string.temperature_unit_symbol);
                int index = WeatherUtils.findTodayStartIndex(weatherModel.getWeatherInfo());
                // The range reads low~high, for example "18°~25°" with a degree symbol as the
                // unit.
                String range = TemperatureFormatter.formatTemperature(context,
                        weatherModel.getWeatherInfo().getDailyForecasts().get(index).getLowTemp()) + unitSymbol + "~" +
                        TemperatureFormatter.formatTemperature(context,
                                weatherModel.getWeatherInfo().getDailyForecasts().get(index).getHighTemp()) + unitSymbol;
                views.setImageViewResource(R.id.weather_status, WeatherIconResolver.
                        getIconResource(context, context.getResources(),
                                weatherModel.getWeatherInfo().getDailyForecasts().get(index).getIconCode()));
                views.setTextViewText(R.id.morning_greet, context.getString(R.string.good_morning_notification)
                        + WeatherUtils.getConditionName(context, weatherModel.getWeatherInfo().getDailyForecasts().get(index).getIconCode())
                        + " " + range);
                views.setTextViewText(R.id.weather_summary, WeatherUtils.buildNotificationText(context, weatherModel, true));
            }
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_app_icon)
                    .setTicker(context.getString(R.string.notification_morning_ticker))
                    .setContentIntent(pendingIntent).build();
            // The builder had no setContent, so the custom view is attached here.
            notification.contentView = views;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(1112, notification);
        } catch (Exception ex) {
        }
    }

    /**
     * Same as the morning report, but with the evening layout, the evening greeting and false
     * passed to buildNotificationText.
     */
    public static void showEveningNotification(Context context) {
        if (context == null) {
            return;
        }
        final NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.evening_notification);
            Intent intent = AppIntentFactory.splashIntent();
            intent.putExtra("name", "morning_evening_news_click");
            intent.putExtra("flag", "notification");
            intent.putExtra("type", "evening");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1112, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(context);
            if (weatherModel != null && WeatherUtils.findTodayStartIndex(weatherModel.getWeatherInfo()) < weatherModel.getWeatherInfo().getDailyForecasts().size()) {
                String unitSymbol = context.getResources().getString(R.string.temperature_unit_symbol);
                int index = WeatherUtils.findTodayStartIndex(weatherModel.getWeatherInfo());
                String range = TemperatureFormatter.formatTemperature(context,
                        weatherModel.getWeatherInfo().getDailyForecasts().get(index).getLowTemp()) + unitSymbol + "~" +
                        TemperatureFormatter.formatTemperature(context,
                                weatherModel.getWeatherInfo().getDailyForecasts().get(index).getHighTemp()) + unitSymbol;
                views.setImageViewResource(R.id.weather_status, WeatherIconResolver.
                        getIconResource(context, context.getResources(),
                                weatherModel.getWeatherInfo().getDailyForecasts().get(index).getIconCode()));
                views.setTextViewText(R.id.evening_greet, context.getString(R.string.good_evening_notification)
                        + WeatherUtils.getConditionName(context, weatherModel.getWeatherInfo().getDailyForecasts().get(index).getIconCode())
                        + " " + range);
                views.setTextViewText(R.id.weather_summary, WeatherUtils.buildNotificationText(context, weatherModel, false));
            }
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_app_icon)
                    .setTicker(context.getString(R.string.notification_evening_ticker))
                    .setContentIntent(pendingIntent).build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView = views;
            manager.notify(1112, notification);
        } catch (Exception ex) {
        }
    }

    /**
     * Works out the report time as a minute of the day and stores it under the morning or evening
     * key. A result of 0 or less is stored as -1, which checkAlarms treats as disabled. The alarm
     * is then set or cancelled to match.
     */
    public static void updateAlarmTimes(boolean morning, Context context) {
        int minute = getReportMinutes(morning, context, 0);
        if (minute == 0) {
            minute = getReportMinutes(morning, context, 1);
        }

        if (minute <= 0) {
            if (morning) {
                SharedPrefs.putInt(context, "sp_key_morning_alarm_time", -1);
            } else {
                SharedPrefs.putInt(context, "sp_key_evening_alarm_time", -1);
            }
        } else {
            if (morning) {
                SharedPrefs.putInt(context, "sp_key_morning_alarm_time", minute);
            } else {
                SharedPrefs.putInt(context, "sp_key_evening_alarm_time", minute);
            }
        }
        scheduleReport(morning, minute, context);
    }

    /**
     * The daily alarm that sends action_morning or action_evening to ReportReceiver at the stored
     * minute (next at the coming one); a time of 0 or less cancels it.
     */
    private static void scheduleReport(boolean morning, int minute, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(morning ? "action_morning" : "action_evening").setClass(context, ReportReceiver.class);
        // Request codes 1 and 2 keep the morning and evening alarms apart, so cancelling one
        // leaves the other in place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, morning ? 1 : 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (minute <= 0) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // A stored minute of 510 sets 8:30:00.000 today.
        calendar.set(Calendar.HOUR_OF_DAY, minute / 60);
        calendar.set(Calendar.MINUTE, minute % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If today's time is now or already past, the first alarm is set for tomorrow at the same
        // time.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        // Inexact repeating alarms may drift, so checkAlarms tests a window rather than the exact
        // minute.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Turns the stored time string into minutes since midnight. When nothing is stored, it uses
     * the selected city's average time, falling back to 8:30 for morning and 20:00 for evening.
     * "8:30" gives 8*60+30 = 510. A string that does not split into two parts gives 0. Both parts
     * must be integers, or Integer.parseInt throws.
     */
    private static int getReportMinutes(boolean morning, Context context, int index) {
        String[] timeArray;
        if (morning) {
            WeatherModel currentWeather = WeatherManager.CityStore.getSelectedCity();
            String morningAverageTime = "8:30";

            if (currentWeather != null && currentWeather.getWeatherInfo() != null
                    && currentWeather.getWeatherInfo().getAverageTimes() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentWeather.getWeatherInfo().getAverageTimes().getMorningTime());
                // Minutes are not zero-padded: 7:05 becomes "7:5", which still parses as 7*60+5 =
                // 425.
                morningAverageTime = calendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + calendar.get(Calendar.MINUTE);
            }
            timeArray = SharedPrefs.getString(context,
                    "sp_key_weather_morning_time", morningAverageTime).split(":");
        } else {
            WeatherModel currentWeather = WeatherManager.CityStore.getSelectedCity();
            String eveningAverageTime = "20:00";

            if (currentWeather != null && currentWeather.getWeatherInfo() != null
                    && currentWeather.getWeatherInfo().getAverageTimes() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentWeather.getWeatherInfo().getAverageTimes().getEveningTime());
                eveningAverageTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            }
            timeArray = SharedPrefs.getString(context, "sp_key_weather_evening_time",
                    eveningAverageTime).split(":");
        }
        int hour = 0, minute = 0;
        if (timeArray.length == 2) {
            hour = Integer.parseInt(timeArray[0]);
            minute = Integer.parseInt(timeArray[1]);
        }
        // calculate the total minutes
        return hour * 60 + minute;
    }

    /**
     * Removes the ongoing notification posted by showWeatherNotification, which the user cannot
     * clear by swiping.
     */
    public static void cancelWeatherNotification(Context context) {
        final NotificationManager manager = getNotificationManager(context);
        manager.cancel(1111);
    }

    /**
     * The one channel that every notification here is posted to.
     */
    private static final String CHANNEL_ID = "weather_notification_channelid";

    private static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // this call is repeated on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    /**
     * Reschedules both report alarms from the current stored or average times when the report
     * preference is on (the default).
     */
    public static void refreshAlarms(Context context) {
        if (!SharedPrefs.getBoolean(context,
                "sp_key_weather_is_show_report", true)) return;

        updateAlarmTimes(true, context);
        updateAlarmTimes(false, context);
    }

    public static void checkAlarms(Context context) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // At 08:45 this is 8*60+45 = 525.
        int minuteOfDayNow = hour * 60 + minute;

        int morningTime = SharedPrefs.getInt(context,
                "sp_key_morning_alarm_time", -1);
        int eveningTime = SharedPrefs.getInt(context,
                "sp_key_evening_alarm_time", -1);
        // A day stamp, not a real date. The month is 0-based and spaced by 31 and a year by 372,
        // so each day gets its own value. It is only compared for equality with the last stored
        // stamp.
        int aggreTime = year * 372 + month * 31 + day;

        // The morning window runs from the stored minute until noon (720). The evening window runs
        // from its minute until the end of the day. While the morning condition holds, the evening
        // branch is not reached.
        if (morningTime >= 0 && minuteOfDayNow >= morningTime && (minuteOfDayNow < 720)) {
            // The stamp defaults to 0, so the first check posts. The new stamp is written right
            // after the show call, whether or not anything was posted.
            if (aggreTime != SharedPrefs.getInt(context,
                    "sp_key_morning_alarm_show_time", 0)) {
                showMorningNotification(context);
                SharedPrefs.putInt(context,
                        "sp_key_morning_alarm_show_time", aggreTime);
                // Reschedules the alarm so it follows any change in the stored or average time.
                updateAlarmTimes(true, context);
            }
        } else if (eveningTime >= 0 && minuteOfDayNow >= eveningTime && (minuteOfDayNow < 1440)) {
            if (aggreTime != SharedPrefs.getInt(context,
                    "sp_key_evening_alarm_show_time", 0)) {
                showEveningNotification(context);
                SharedPrefs.putInt(context,
                        "sp_key_evening_alarm_show_time", aggreTime);
                updateAlarmTimes(false, context);
            }
        }
    }

    /**
     * Posts the reminder text from WeatherReminder in the alert layout with id 1112, after the
     * city name in black. When there is no model or the reminder is empty, it returns before
     * storing aggreCurrentTime, so checkReminder will try again on its next call.
     */
    public static void showWarmPrompt(Context context, int aggreCurrentTime) {
        if (context == null) {
            return;
        }
        final NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_alert_layout);
            WeatherModel weatherModel = WeatherManager.CityStore.loadSelectedCity(context);
            if (weatherModel == null) {
                return;
            }
            Intent intent = AppIntentFactory.splashIntent();
            intent.putExtra("name", "warm_prompt_click");
            intent.putExtra("flag", "notification");
            // Passes the current hour's icon code as a string in the style extra.
            intent.putExtra("style", String.valueOf(weatherModel.getWeatherInfo().getCurrent().getIconCode()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1112, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String reminderContent = WeatherReminder.getWeatherReminder(context, weatherModel.getWeatherInfo());
            if (TextUtils.isEmpty(reminderContent)) {
                return;
            }
            String cityName = weatherModel.getCity().getDisplayNameOrCity();
            String total = cityName + " " + reminderContent;
            SpannableString spe = new SpannableString(total);
            spe.setSpan(new ForegroundColorSpan(Color.BLACK), 0, cityName.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            views.setTextViewText(R.id.warn_summary, spe);

            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContent(views)
                    .setSmallIcon(R.drawable.notification_app_icon)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH).build();
            notification.contentView = views;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(1112, notification);
            SharedPrefs.putInt(context,
                    "sp_key_reminder_show_time", aggreCurrentTime);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the same day stamp as checkAlarms and posts the reminder when today's stamp differs
     * from the one stored under sp_key_reminder_show_time.
     */
    public static void checkReminder(Context context) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int aggreTime = year * 372 + month * 31 + day;
        if (aggreTime != SharedPrefs.getInt(context,
                "sp_key_reminder_show_time", 0)) {
            showWarmPrompt(context, aggreTime);
        }
    }

}
