/*
 * Runs LocationWeatherUpdater against Robolectric's LocationManager and the app's stored weather.
 * refresh starts listening on the network provider, a simulated fix is matched to the nearest
 * city, and that city's weather is loaded, saved and made current. The outcome arrives as a
 * WeatherEvent on the default EventBus. The test therefore registers itself in setUp, records each
 * event type in events, and unregisters in tearDown so that the bus keeps no reference to a
 * finished test.
 */
package com.taldario.lock.weather;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import clean.LocationWeatherUpdater;
import clean.WeatherEvent;
import clean.WidgetSettings;

/**
 * Locate, then load: a network fix leads to the nearest city's weather, stored and made current.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationWeatherUpdaterTest {
    /**
     * Event types in the order they arrive.
     */
    private final List<Integer> events = new ArrayList<>();
    private Context context;
    private LocationManager locationManager;

    @Subscribe
    public void onEvent(WeatherEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled network provider the updater would have nothing to listen to.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aFixLoadsTheNearestCityAndMakesItCurrent() throws Exception {
        LocationWeatherUpdater updater = new LocationWeatherUpdater(context);
        updater.refresh(true);
        // locating again (retry) holds one listener, which the fix removes
        updater.retry();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // A fix near Cape Town, which the test expects to resolve to city id 105.
        fix.setLatitude(-33.8);
        fix.setLongitude(18.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Waits for an event of type 2, which this test ties to a finished load.
        await(() -> events.contains(2));
        // The fix removed the single listener left after retry.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals("105", WeatherManager.CityStore.getCurrentCityName());
        // The id is recorded as current both in WeatherManager's city store and in WidgetSettings,
        // and it is added to the saved names.
        assertEquals("105", WidgetSettings.readCityName(context));
        assertTrue(WidgetSettings.readCityNames(context).contains("105"));
        CityLocation city = WidgetSettings.readCity(context, "105");
        assertEquals("Cape Town", city.getCityName());
        // The stored weather belongs to the same city.
        assertEquals("Cape Town", ((WeatherInfoImpl) WidgetSettings.loadWeather(context, city)).getCity().getCityName());
    }

    @Test
    public void noFixAndNoCityAfterTheTimeoutPostsType1() throws Exception {
        new LocationWeatherUpdater(context).refresh(true);
        // Thirty-one seconds of main-looper time outlast the wait for a fix; with no fix and no
        // stored city, an event of type 1 is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(events.contains(1));
    }
}
