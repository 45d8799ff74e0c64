/*
 * Runs the weather fetch path end to end against a local HTTP server that is started once per
 * class on a free port. Before each test, the singletons are rebuilt, Robolectric's clock is set
 * to wall time and the host setting is pointed at the server. Replies come from the server's
 * thread, while callbacks are delivered through the main looper, so await pumps that looper and
 * sleeps until a condition holds or ten seconds pass.
 */
package com.common.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import clean.CityStore;
import clean.PrefsUtil;
import clean.WeatherLocator;
import clean.CommonWeatherUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

/** Fetch, locate, refresh and cancel through the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFetchTest {
    private static HttpServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and setUp reads the real one back.
        server = WeatherServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        new WeatherStoreTest().freshSingletons();
        // Brings the framework clock to wall time, since the fixes and stored times below are
        // built from System.currentTimeMillis.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WeatherRulesTest.settings(ctx).setProperty("weather.host1", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the callbacks posted to the main looper, then sleeps briefly so the
            // server thread can answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails with a message when ten seconds pass and neither callback has come.
        assertTrue("no callback", done.getAsBoolean());
    }

    /**
     * Holds whichever callback arrived. done turns true once either field is set, so a test can
     * wait for success and for error in the same way.
     */
    static class Result implements WeatherManager.Callback {
        WeatherInfo info;
        Integer error;

        @Override
        public void onSuccess(WeatherData data, WeatherManager.Request request) {
            info = (WeatherInfo) data;
        }

        @Override
        public void onError(int code) {
            error = code;
        }

        boolean done() {
            return info != null || error != null;
        }
    }

    private Result fetch(City city, Location location) throws InterruptedException {
        Result r = new Result();
        WeatherManager.getInstance().fetch(new WeatherManager.Request(city, location, "test"), r);
        await(r::done);
        return r;
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // Both times are set so the fix looks current by wall clock and by elapsed time.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void fetchesByCityAndByLocationAndReportsErrors() throws Exception {
        City tokyo = WeatherStoreTest.city("104", "Tokyo");
        WeatherInfo info = fetch(tokyo, null).info;
        assertEquals("Tokyo", info.getCity().getName());
        assertEquals("JP", info.getCity().countryCode);
        assertEquals(7, info.getForecasts().size());
        // The city file for id 104 also keeps the coordinates that the reply carried.
        assertEquals(59.9f, WeatherManager.FileStore.CityFiles.readCityById("104").getLat(), 0.01f);
        // What attachCity wrote is read back.
        CityStore.attachCity(info, tokyo);
        assertEquals(info.getObservation().getTemp(), WeatherManager.getInstance().load(tokyo).getObservation().getTemp());

        // By location: the nearest city is added to the list.
        assertEquals("Cape Town", fetch(null, fix(-33.9, 18.4)).info.getCity().getName());
        assertTrue(CityStore.loadCityIds(ctx).contains("105"));

        // The unknown id 999 gives error -1, and an empty host gives -4.
        assertEquals(Integer.valueOf(-1), fetch(WeatherStoreTest.city("999", "Nowhere"), null).error);
        WeatherRulesTest.settings(ctx).setProperty("weather.host1", "");
        assertEquals(Integer.valueOf(-4), fetch(tokyo, null).error);
    }

    @Test
    public void locatesThenFetchesOrGoesOnWithoutAFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Index 0 marks onLocated and index 1 marks onUnlocated.
        final boolean[] located = new boolean[2];
        WeatherLocator.LocateCallback cb = new WeatherLocator.LocateCallback() {
            public void onLocated() { located[0] = true; }
            public void onUnlocated() { located[1] = true; }
        };

        Result r = new Result();
        new WeatherLocator(ctx, r).requestLocation(null, false, cb);
        // The simulated fix reaches the listener that requestLocation registered, and its
        // longitude is stored under key_weather_location_longitude.
        shadowOf(lm).simulateLocation(fix(-31.9, 115.8));
        await(r::done);
        assertTrue(located[0]);
        assertEquals("Perth", r.info.getCity().getName());
        assertEquals(115.8, PrefsUtil.getDouble(ctx, "key_weather_location_longitude", -1), 0.001);

        // No fix within 5 s: the fetch goes on with no location, which the server cannot place.
        // Asked twice, one listener stays; the timeout ends it.
        Result none = new Result();
        WeatherLocator locator = new WeatherLocator(ctx, none);
        locator.requestLocation(null, false, cb);
        locator.requestLocation(null, false, cb);
        // The second request adds no second listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // Moving the main looper five seconds ahead runs the timeout, which removes the listener
        // and lets the fetch go on without a location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(none::done);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(located[1]);
        assertEquals(Integer.valueOf(-1), none.error);
    }

    @Test
    public void refreshUpdatesTheCurrentCityOrOnlyItsExpiry() throws Exception {
        City london = WeatherStoreTest.city("101", "London");
        CityStore.addCity(ctx, london);
        CityStore.saveCity(london);
        WeatherManager.CityCache.setCurrent(ctx, london);

        // Auto location without a permission sends no place: the error moves only the expiry.
        new WeatherUpdater(ctx).refresh();
        // The test waits on the expiry rather than the data, because this error sets only the
        // expiry.
        await(() -> WeatherManager.CityCache.getCache().getExpiresAt() > 0);
        assertNull(WeatherManager.CityCache.getCache().getData());

        // A manual city is fetched as it is.
        CommonWeatherUtils.setManualCity(ctx, true);
        new WeatherUpdater(ctx).refresh();
        await(() -> WeatherManager.CityCache.getCache().getData() != null);
        assertEquals("London", WeatherManager.CityCache.getCurrentCity().getName());
        assertTrue(WeatherInfo.getCacheFile(london).isFile());
        // After the refresh, the manual flag is cleared and 101 becomes the primary city.
        assertFalse(CommonWeatherUtils.isManualCity(ctx));
        assertEquals("101", CityStore.getPrimaryCity(ctx));
    }

    @Test
    public void cancelsRequestsByTag() throws Exception {
        Result cancelled = new Result();
        WeatherManager.getInstance().fetch(new WeatherManager.Request(WeatherStoreTest.city("101", "London"), "weather.WDF"), cancelled);
        // Cancelled before any reply. The Lima fetch that follows completes, and by then the
        // London callback has still not been called.
        WeatherManager.getInstance().cancelRequests("weather.WDF");
        assertEquals("Lima", fetch(WeatherStoreTest.city("108", "Lima"), null).info.getCity().getName());
        assertFalse(cancelled.done());
    }
}
