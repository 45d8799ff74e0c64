package com.taldario.lock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import clean.WidgetSettings;
import weatherserver.WeatherServer;

/**
 * The main stack's weather jobs through WeatherManager against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WeatherServer.startShared(WeatherServer.DEFAULT_PORT);
    }

    /** Android's own classes read Robolectric's clock: set it to the real time the app code reads. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback", done.getAsBoolean());
    }

    static class Result implements WeatherManager.WeatherCallback {
        WeatherInfo info;
        Integer error;

        @Override
        public void onSuccess(WeatherInfo info) {
            this.info = info;
        }

        @Override
        public void onError(int code) {
            error = code;
        }

        boolean done() {
            return info != null || error != null;
        }
    }

    static Result load(CityLocation city) throws InterruptedException {
        Result result = new Result();
        WeatherManager.getInstance().loadWeather(new WeatherManager.WeatherRequest(city, "test"), result);
        await(result::done);
        return result;
    }

    static CityLocation city(String id, String name) {
        return CityLocation.fromJson("{\"city_name\":\"" + name + "\",\"woe_id\":\"" + id + "\"}");
    }

    @Test
    public void loadsACityWeatherAndStoresIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String[] wanted : new String[][]{{"104", "Tokyo", "JP"}, {"101", "London", "GB"}}) {
            Result result = load(city(wanted[0], wanted[1]));
            assertNotNull("error " + result.error, result.info);
            WeatherInfoImpl info = (WeatherInfoImpl) result.info;
            assertEquals(wanted[1], info.getCity().getCityName());
            assertEquals(wanted[2], info.getCity().getCountryCode());
            assertEquals(7, info.getDailyForecasts().size());
            assertTrue(android.text.format.DateUtils.isToday(info.getDailyForecasts().get(0).getTime3()));
            assertEquals(60, info.getUpdateInterval());
            // stored under the city id: weather JSON and city JSON
            WeatherInfo stored = WeatherManager.WeatherPrefs.WeatherDataPrefs.loadWeather(wanted[0], context);
            assertEquals(info.getCurrent().getTemperature(), stored.getCurrent().getTemperature());
            assertEquals(wanted[1], WidgetSettings.readCityByName(context, wanted[0]).getCityName());
        }
    }

    @Test
    public void reportsTheClientsErrorCodes() throws Exception {
        // an id the server does not know: status 6, reported as -1
        assertEquals(Integer.valueOf(-1), load(city("999", "Nowhere")).error);
        // no city, no location and a current city already stored: 2, before any request
        WeatherManager.CityStore.setCurrentCityName("101");
        assertEquals(Integer.valueOf(2), load(null).error);
    }
}
