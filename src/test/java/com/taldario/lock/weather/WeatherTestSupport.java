/*
 * Shared helpers for the weather tests: one local HTTP server per JVM, a reset of the weather
 * stack's statics, and waiting on the main looper. setUp starts the server once, writes its
 * address into WeatherConfig's properties by reflection, and lines Robolectric's clock up with the
 * real one. It then uses reflection to set WeatherManager, CityStore, CityHolder and ClickGuard
 * back to the state a new process starts with. load and saveWeather start an asynchronous job and
 * block in await until a callback field is set, so callers can assert on the result at once.
 */
package com.taldario.lock.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taldario.lock.weather.other.PropertyStore;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import clean.CityWeatherSaver;
import weatherserver.WeatherServer;

/**
 * Shared by the weather tests: the server stand-in, a fresh start of the weather stack's static
 * state for each test's new application, and waiting for callbacks on the main looper.
 */
public class WeatherTestSupport {

    /**
     * Static, so the server lives across tests and classes in the same JVM and is started only
     * once.
     */
    private static HttpServer server;

    public static void setUp() throws Exception {
        // a free port of this run (other runs on the machine may hold 8787), set as WeatherConfig's hosts
        if (server == null) {
            // Port 0 lets the system pick any free port; the real port is read back from the
            // server's address.
            server = WeatherServer.start(0);
        }
        // Both host keys get the same address, so whichever host the client tries reaches this
        // server.
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        Field properties = PropertyStore.class.getDeclaredField("properties");
        properties.setAccessible(true);
        // The cast and the field lookup require the WeatherConfig singleton to be a PropertyStore.
        // Writing into its Properties changes what every later getString on that instance returns.
        Properties config = (Properties) properties.get(WeatherConfig.getInstance(RuntimeEnvironment.getApplication()));
        config.setProperty("weather.auge.host1", host);
        config.setProperty("weather.auge.host2", host);
        // Android's own classes (DateUtils) read Robolectric's clock; the app code reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // What a new process starts with: statics live on across tests in one Robolectric sandbox.
        set(WeatherManager.getInstance(), WeatherManager.class, "context", RuntimeEnvironment.getApplication());
        set(WeatherManager.getInstance(), WeatherManager.class, "provider", null);
        // With the caches nulled, the next read cannot be served from an earlier test's memory.
        for (String name : new String[]{"cityWeathers", "cityNames", "selectedCity"}) {
            set(null, WeatherManager.CityStore.class, name, null);
        }
        set(null, WeatherManager.CityStore.class, "currentCityName", "");
        set(null, WeatherManager.CityHolder.class, "cityWeather", null);
        set(null, clean.ClickGuard.class, "lastClick", 0L);
    }

    /**
     * A null owner sets a static field; the value must match the field's type, so a boxed 0L goes
     * to a long field.
     */
    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the real clock, since Robolectric's clock does not advance while the
        // looper idles.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the tasks posted to the main looper, where results arrive, then
            // sleeps 5 ms to give background threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checking the condition once more turns a timeout into a failure named "no callback"
        // instead of a silent return.
        assertTrue("no callback", done.getAsBoolean());
    }

    public static CityLocation city(String id, String name) {
        // The id goes into woe_id and the name into city_name, the only two keys set.
        return CityLocation.fromJson("{\"city_name\":\"" + name + "\",\"woe_id\":\"" + id + "\"}");
    }

    /** Saves the server's weather for a city as the app does on new data (CityWeatherSaver), posting its notifications. */
    public static void saveWeather(String id, String name) throws InterruptedException {
        final boolean[] done = {false};
        new CityWeatherSaver(RuntimeEnvironment.getApplication()).setListener(new CityWeatherSaver.WeatherCallback() {
            // Both outcomes end the wait; a failure is not reported to the caller.
            public void onSuccess() { done[0] = true; }
            public void onFailure() { done[0] = true; }
        }).setCity(city(id, name));
        await(() -> done[0]);
    }

    /** The text of a view of a notification's content. */
    public static String text(Notification notification, int id) {
        // Inflates the notification's RemoteViews into a real view tree. This needs a custom
        // content view and assumes the given id is a TextView.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static class Result implements WeatherManager.WeatherCallback {
        public WeatherInfoImpl info;
        public Integer error;

        @Override
        public void onSuccess(WeatherInfo info) {
            // The cast assumes the manager always hands back a WeatherInfoImpl.
            this.info = (WeatherInfoImpl) info;
        }

        @Override
        public void onError(int code) {
            error = code;
        }
    }

    public static Result load(WeatherManager.WeatherRequest request) throws InterruptedException {
        final Result result = new Result();
        WeatherManager.getInstance().loadWeather(request, result);
        // Either field ends the wait, so a caller has to check which one is set.
        await(() -> result.info != null || result.error != null);
        return result;
    }
}
