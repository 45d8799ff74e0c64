/*
 * Drives WeatherView in a bare activity with Mumbai as the current city through two connectivity
 * broadcasts. The first must post one warning notification that opens WeatherDetailActivity and
 * fill the degree text. The second comes after the cached record is replaced; it must finish
 * loading without posting again, and a tap then opens the detail screen. setUp shifts the default
 * time zone so the local hour is 16 whatever the real UTC hour is, and tearDown restores it.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherRecord;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The embeddable view: refresh on connectivity, the day's one warning, tap to the pager. */
@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * put back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // a clock at 16:xx, inside the warning hours (14-20) the server gives its warned city
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 16 minus the UTC hour, wrapped into -12..+11. At 10:xx UTC, (16 - 10 + 36)
        // % 24 - 12 = 6 gives GMT+06:00; at 20:xx, 32 % 24 - 12 = -4 gives GMT-04:00. Either way
        // the local clock reads 16:xx with the real minutes, and %+03d always writes a sign and
        // two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (16 - hour + 36) % 24 - 12)));
        ValtelioTestSupport.setUp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void postsTheWarningOnceADayAndOpensThePager() throws Exception {
        City mumbai = ValtelioTestSupport.store("107", "Mumbai");
        WeatherManager.CityCache.setCurrent(ctx, mumbai);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherView view = new WeatherView(activity, null);
        activity.setContentView(view);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The notification does not appear during sendBroadcast itself, so the test polls until
        // exactly one exists.
        ValtelioTestSupport.await(() -> shadowOf(nm).size() == 1);
        Notification warning = shadowOf(nm).getNotification(134);
        assertEquals(WeatherDetailActivity.class.getName(),
                shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
        String degree = ((TextView) view.findViewById(R.id.weather_degree)).getText().toString();
        // Accepts a whole Celsius reading with an optional minus, such as 28°C or -3°C.
        assertTrue(degree, degree.matches("-?\\d+°C"));

        nm.cancelAll();
        // Replacing the current record with a zeroed one makes the second broadcast load again, so
        // the zero count below follows a completed refresh rather than a skipped one.
        WeatherManager.CityCache.current = new WeatherRecord(mumbai, 0, 0);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for both fresh data and the loading indicator to be hidden, so the notification
        // check runs after the refresh has fully settled.
        ValtelioTestSupport.await(() -> WeatherManager.CityCache.getCache().getData() != null
                && !view.findViewById(R.id.weather_loading).isShown());
        assertEquals(0, shadowOf(nm).size());

        view.performClick();
        assertEquals(WeatherDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
