/*
 * Saves weather for a city through WeatherTestSupport, then reads the posted notifications back by
 * id: 1111 for the ongoing resident notification and 1116 for the alert. setUp prepares the
 * support state first, then fetches the notification manager and its shadow, which every check
 * reads.
 */
package clean;

import static com.taldario.lock.weather.WeatherTestSupport.saveWeather;
import static com.taldario.lock.weather.WeatherTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notifications of clean.WeatherNotifier, posted as the app joins them (CityWeatherSaver on
 * new data) and read back through NotificationManager's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotifierTest {
    private Context context;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void residentNotificationAndAlertOncePerText() throws Exception {
        saveWeather("107", "Mumbai");
        Notification resident = notifications.getNotification(1111);
        assertNotNull(resident);
        assertEquals("weather_notification_channelid", resident.getChannelId());
        // The resident notification must have the FLAG_ONGOING_EVENT bit set.
        assertTrue((resident.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Posting the notification also created the channel it names.
        assertNotNull(manager.getNotificationChannel("weather_notification_channelid"));
        // a city the user never renamed is named by its own name
        assertEquals("Mumbai", text(resident, R.id.city_info));
        // Mumbai carries a warning 14~20 h: the alert is posted once for its text
        assertEquals("Mumbai 20,14(14~20h)", text(notifications.getNotification(1116), R.id.warn_summary));
        // The alert text is stored under sp_key_weather_alert_tip. A later save with the same text
        // finds it there and does not post again.
        assertEquals("20,14(14~20h)", com.taldario.lock.weather.other.SharedPrefs.getString(context, "sp_key_weather_alert_tip", ""));
        // The alert is cancelled first so that a second post would show up as a new 1116. Its
        // absence after the same save confirms the once-per-text rule.
        manager.cancel(1116);
        saveWeather("107", "Mumbai");
        assertNull(notifications.getNotification(1116));

        // Also removes the resident notification.
        WeatherNotifier.cancelWeatherNotification(context);
        assertNull(notifications.getNotification(1111));
    }

    @Test
    public void noAlertForACityWithoutWarning() throws Exception {
        saveWeather("101", "London");
        assertNotNull(notifications.getNotification(1111));
        // The resident notification is posted for every city, but the alert is posted only for a
        // city with a warning.
        assertNull(notifications.getNotification(1116));
    }
}
