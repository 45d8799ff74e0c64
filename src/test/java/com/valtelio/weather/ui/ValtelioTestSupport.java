/*
 * Shared setup for the weather screen tests: it starts one local HTTP weather server per JVM and
 * resets the WeatherManager singleton and the cached current city. It then points the
 * "weather.host1" property at the local server. store() adds a city to both city stores, and
 * await() runs the main looper until a condition holds or ten seconds pass. setUp must run before
 * each test, because Robolectric gives each test a new application while these statics remain.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.common.weather.City;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherSettings;
import com.sun.net.httpserver.HttpServer;

import clean.CityStore;
import com.taldario.lock.weather.other.PropertyStore;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

/** The second stack's weather tests: the server stand-in, fresh singletons, waiting on the looper. */
class ValtelioTestSupport {
    /**
     * Static, so one server on one port serves every test in the JVM.
     */
    private static HttpServer server;

    static void setUp() throws Exception {
        if (server == null) {
            // Port 0 lets the OS choose a free port; it is read back from getAddress below.
            server = WeatherServer.start(0);
        }
        // The private singleton is cleared by reflection so each test builds a fresh
        // WeatherManager against the new application.
        Field f = WeatherManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        WeatherManager.CityCache.current = null;
        // The Robolectric clock is set to real time, so time-based logic sees the current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Context ctx = RuntimeEnvironment.getApplication();
        // The host is written straight into the settings' private Properties, so requests to
        // "weather.host1" go to the local server.
        Field p = PropertyStore.class.getDeclaredField("properties");
        p.setAccessible(true);
        ((Properties) p.get(WeatherSettings.getInstance(ctx))).setProperty("weather.host1",
                "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** A server city, stored in the city list as the app stores one. */
    static City store(String id, String name) {
        // The JSON uses unquoted keys and single quotes, and every stored city gets the same lat
        // and lon.
        City city = City.fromJson("{city_name:'" + name + "',woe_id:'" + id + "',lat:'59.9',lon:'10.7'}");
        CityStore.saveCity(city);
        CityStore.addCity(RuntimeEnvironment.getApplication(), city);
        return city;
    }

    /**
     * Checks up to a 10 s deadline, idling the main looper and sleeping 5 ms between checks so
     * background callbacks can post back. It fails with "no callback" if the condition is still
     * false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback", done.getAsBoolean());
    }
}
