/*
 * Checks the scheduled reports, the warm prompt and the background service end to end with
 * Robolectric. WeatherNotifier.refreshAlarms schedules a daily alarm for each report. Firing one
 * posts notification 1112 and attaches a NotificationWindow view, and a second delivery on the
 * same day posts nothing. NotificationWindow keeps its attached views in the static morningView
 * and eveningView, which setUp clears so that no view carries over between tests. The service test
 * drives ChargingCoreService with screen and system-dialog broadcasts and checks the request count
 * and the stored screen state.
 */
package com.taldario.lock.weather;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static com.taldario.lock.weather.WeatherTestSupport.city;
import static com.taldario.lock.weather.WeatherTestSupport.saveWeather;
import static com.taldario.lock.weather.WeatherTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import clean.WeatherNotifier;
import clean.WidgetSettings;

import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.locker.servicecom.ChargingCoreService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * Morning and evening reports (alarm, ReportReceiver, notification 1112, floating window), the
 * warm prompt and the background service, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Context context;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        NotificationWindow.morningView = NotificationWindow.eveningView = null;
    }

    /** Both report times set to this minute: the report due now is the morning one before noon. */
    private static boolean reportTimesNow(Context context) {
        // Both times are set to the current hour and minute, so a report is due now, and which one
        // depends on whether it is before noon.
        Calendar now = Calendar.getInstance();
        // Written without zero padding, for example 9:5 at 09:05.
        String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        SharedPrefs.putString(context, "sp_key_weather_morning_time", time);
        SharedPrefs.putString(context, "sp_key_weather_evening_time", time);
        return now.get(Calendar.HOUR_OF_DAY) < 12;
    }

    @Test
    public void reportAlarmScheduledAndPostedOnceADay() throws Exception {
        saveWeather("101", "London");
        boolean morning = reportTimesNow(context);
        WeatherNotifier.refreshAlarms(context);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One alarm per report.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            // Picks the alarm whose saved intent carries the action of the report due now.
            if (shadowOf(each.operation).getSavedIntent().getAction().equals(morning ? "action_morning" : "action_evening")) {
                alarm = each;
            }
        }
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // this minute has begun, so the next one is tomorrow's
        assertEquals(Calendar.getInstance().get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        // Because this minute has already begun, the alarm is set for tomorrow and is strictly in
        // the future.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // It repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing sends the saved broadcast; the notification appears asynchronously, so await
        // polls for id 1112.
        alarms.fireAlarm(alarm);
        await(() -> notifications.getNotification(1112) != null);
        String greet = text(notifications.getNotification(1112), morning ? R.id.morning_greet : R.id.evening_greet);
        assertTrue(greet, greet.startsWith(morning ? "Good morning! " : "Good evening! "));
        // The floating window for the same report is attached as well.
        assertTrue((morning ? NotificationWindow.morningView : NotificationWindow.eveningView).isAttachedToWindow());

        manager.cancel(1112);
        // After the cancel, sending the same intent again posts nothing, because the report was
        // already shown today.
        context.sendBroadcast(sent);
        // Idling runs the broadcast before the assertion is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1112));
    }

    @Test
    public void windowShownThenRemovedAlsoWhenSwipedAside() throws Exception {
        saveWeather("101", "London");
        NotificationWindow.showEvening(context);
        shadowOf(Looper.getMainLooper()).idle();
        View evening = NotificationWindow.eveningView;
        assertTrue(evening.isAttachedToWindow());
        // Shifting the content 200 px sideways stands for a swipe.
        evening.findViewById(R.id.content_evening).offsetLeftAndRight(200);
        // the fade begins after 5 s and finds the content swiped aside
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(evening.isAttachedToWindow());
        assertNull(NotificationWindow.eveningView);

        NotificationWindow.showMorning(context);
        shadowOf(Looper.getMainLooper()).idle();
        View morning = NotificationWindow.morningView;
        assertTrue(morning.isAttachedToWindow());
        String greet = ((TextView) morning.findViewById(R.id.morning_greet)).getText().toString();
        assertTrue(greet, greet.startsWith("Good morning! "));
        NotificationWindow.dismiss(true);
        // 200 ms of main-looper time let the dismissal finish, after which morningView is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(morning.isAttachedToWindow());
        assertNull(NotificationWindow.morningView);

        // placed below a parent's padding, the swipe layout holds its content at its own top
        android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
        // The parent has 30 px of top padding, yet the content inside the swipe layout still sits
        // at top 0 relative to that layout.
        parent.setPadding(0, 30, 0, 0);
        View swipe = View.inflate(context, R.layout.morning_notify, null);
        parent.addView(swipe);
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 300);
        assertEquals(0, swipe.findViewById(R.id.content_morning).getTop());
    }

    @Test
    public void warmPromptOnceADay() throws Exception {
        // the current hour (UTC) clear, every odd hour showers
        StringBuilder hours = new StringBuilder();
        // 26 hourly entries whose hour numbers wrap with i % 24; entries at even indexes get code
        // 32 and those at odd indexes get 11.
        for (int i = 0; i < 26; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"hour\":").append(i % 24).append(",\"code\":")
                    .append(i % 2 == 0 ? 32 : 11).append(",\"temp\":20}");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Temperature 68 with no units block, an empty forecast and the alternating hourly list.
        WeatherInfoImpl info = new WeatherInfoImpl(new JSONObject("{\"data\":{\"status\":\"1\",\"result\":{"
                + "\"cityId\":\"109\",\"city\":\"Rainham\",\"country\":\"B\",\"cncode\":\"C\",\"utc\":\"+00:00\","
                + "\"pubdate\":\"" + now + "\",\"currentTime\":\"" + now + "\",\"weather\":{\"wind\":{\"direction\":90,\"speed\":10},"
                + "\"code\":32,\"temp\":68,\"date\":\"" + now + "\",\"forecast\":[],\"hour24_wth\":[" + hours + "]}}}}"));
        // The city becomes the selected one, so checkReminder reads its hourly data.
        WeatherManager.CityStore.setSelectedCity(new WeatherModel(city("109", "Rainham"), info, 0, 0));

        WeatherNotifier.checkReminder(context);
        Notification prompt = notifications.getNotification(1112);
        assertNotNull(prompt);
        String summary = text(prompt, R.id.warn_summary);
        // The summary must start with the city name, followed by the one-hour warning.
        assertTrue(summary, summary.startsWith("Rainham Heads up: in 1 hour, "));
        manager.cancel(1112);
        // A second check on the same day posts nothing after the first prompt was cancelled.
        WeatherNotifier.checkReminder(context);
        assertNull(notifications.getNotification(1112));
    }

    @Test
    public void serviceRefreshesOnScreenOnAndStoresScreenOff() throws Exception {
        // create and then startCommand with flags 0 and start id 1, so the service is running for
        // the broadcasts below.
        ServiceController<ChargingCoreService> service = Robolectric.buildService(ChargingCoreService.class).create().startCommand(0, 1);
        // the selected city was never updated: the first screen-on refreshes it
        WeatherManager.CityStore.setSelectedCity(new WeatherModel(city("101", "London"), null, 0, 0));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> notifications.getNotification(1111) != null);
        // Notification 1111 marks the refresh: exactly one request for 101 was made, and the
        // screen-on count was stored.
        assertEquals(1, WidgetSettings.getRequestCount(context, "101"));
        assertTrue(SharedPrefs.getInt(context, "sp_key_has_static_screen_on", 0) > 0);
        // a second screen-on within the interval asks for nothing
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> SharedPrefs.getString(context, "sp_key_static_screen_off", null) != null);
        // Once screen-off has been recorded, the request count is still one, so the second
        // screen-on asked for nothing.
        assertEquals(1, WidgetSettings.getRequestCount(context, "101"));

        // With a report due now, a home-key close-dialogs broadcast makes the service post 1112
        // again.
        reportTimesNow(context);
        WeatherNotifier.refreshAlarms(context);
        manager.cancel(1112);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> notifications.getNotification(1112) != null);
        // Destroying the service ends its lifecycle inside this test.
        service.destroy();
    }
}
