/*
 * Runs AutoLocationActivity under Robolectric with the network provider enabled in setUp, then
 * feeds it a simulated network fix or none at all. A fix near London must become current city
 * "101" and open HomeActivity, even when the answer arrives after the screen is destroyed. With no
 * fix and no saved city, the screen must offer retry and add-city, and once destroyed it may leave
 * no location listener registered from either attempt.
 */
package com.zero.weather.biz.location;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;
import com.taldario.lock.weather.ui.QueryCityActivity;
import com.zero.weather.R;
import com.zero.weather.biz.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The auto-location screen: a fix leads to its city and Home; no fix and no city to retry or add. */
@RunWith(RobolectricTestRunner.class)
public class AutoLocationActivityTest {
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void aFixStoresItsCityAndOpensHome() throws Exception {
        AutoLocationActivity screen = Robolectric.buildActivity(AutoLocationActivity.class).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The answer arrives asynchronously, so await polls until the screen finishes; only then
        // are the started activity and stored city checked.
        await(screen::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", WeatherManager.CityStore.getCurrentCityName());
    }

    @Test
    public void anAnswerAfterLeavingStillStoresItsCity() throws Exception {
        ActivityController<AutoLocationActivity> controller = Robolectric.buildActivity(AutoLocationActivity.class).setup();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        // This fix carries no time, and the screen is destroyed right after it, so storing 101
        // must not depend on the activity still being alive.
        shadowOf(locations).simulateLocation(fix);
        controller.destroy();
        await(() -> "101".equals(WeatherManager.CityStore.getCurrentCityName()));
    }

    @Test
    public void noFixAndNoCityOffersRetryAndAddCity() throws Exception {
        ActivityController<AutoLocationActivity> controller = Robolectric.buildActivity(AutoLocationActivity.class).setup();
        AutoLocationActivity screen = controller.get();
        // Six seconds of clock with no fix let the screen give up locating and, with no city
        // saved, show the add-city button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View add = screen.findViewById(R.id.add_city_tv);
        await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(QueryCityActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets from_where 1; 0 is only getIntExtra's fallback.
        assertEquals(1, search.getIntExtra("from_where", 0));
        screen.findViewById(R.id.retry_button).performClick();
        // Retry hides the add-city button and starts a second attempt, whose listener destroy must
        // also remove.
        assertEquals(View.GONE, add.getVisibility());
        controller.destroy(); // neither attempt's listener stays registered
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
