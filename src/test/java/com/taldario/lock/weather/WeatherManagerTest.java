/*
 * Drives WeatherManager's asynchronous jobs end to end against the local HTTP weather server that
 * WeatherTestSupport starts. It covers loading weather by city or by location, the error codes
 * given to callbacks, city search, and saving a city so that a cleared static state reads it back
 * from storage. Results come through callbacks on the main looper, so every call is followed by
 * await, which idles the looper until the callback has set a field. setUp clears WeatherManager's
 * and CityStore's statics before each test, so a current city stored by one test is never seen by
 * the next.
 */
package com.taldario.lock.weather;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static com.taldario.lock.weather.WeatherTestSupport.city;
import static com.taldario.lock.weather.WeatherTestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.taldario.lock.weather.ui.WeatherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import clean.CityWeatherSaver;
import clean.WidgetSettings;

/**
 * The main stack's weather jobs through WeatherManager against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A request with no city and only a location from the network provider, which leaves
     * WeatherManager to find the nearest city on its own.
     */
    private static WeatherManager.WeatherRequest at(double lat, double lon) {
        Location location = new Location("network");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new WeatherManager.WeatherRequest(null, location, "test");
    }

    @Test
    public void loadsACityWeatherAndStoresIt() throws Exception {
        // Each row holds the city id, the expected name and the expected country code.
        for (String[] wanted : new String[][]{{"104", "Tokyo", "JP"}, {"101", "London", "GB"}}) {
            WeatherInfoImpl info = load(new WeatherManager.WeatherRequest(city(wanted[0], wanted[1]), "test")).info;
            assertEquals(wanted[1], info.getCity().getCityName());
            assertEquals(wanted[2], info.getCity().getCountryCode());
            assertEquals(7, info.getDailyForecasts().size());
            // DateUtils reads Robolectric's clock, which setUp set to real time; otherwise the
            // server's dates would not count as today.
            assertTrue(DateUtils.isToday(info.getDailyForecasts().get(0).getTime()));
            // The interval comes from the server in minutes; isWeatherExpired uses it, so a 60
            // here is what makes one-hour-old weather stale.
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
        assertEquals(Integer.valueOf(-1), load(new WeatherManager.WeatherRequest(city("999", "Nowhere"), "test")).error);
        // no city, no usable location and a current city already stored: 2, before any request
        WeatherManager.CityStore.setCurrentCityName("101");
        // The stored current city does not stand in for a missing one: with neither city nor
        // location the job fails with 2. A location just off zero, such as (0.5, -1.5), is refused
        // in the same way.
        assertEquals(Integer.valueOf(2), load(new WeatherManager.WeatherRequest(null, "test")).error);
        assertEquals(Integer.valueOf(2), load(at(0.5, -1.5)).error);
    }

    @Test
    public void loadsTheNearestCityForALocation() throws Exception {
        // The current city stored here does not stop a usable location from being looked up; the
        // found city replaces it as the selected one.
        WeatherManager.CityStore.setCurrentCityName("101");
        // south and west of zero: a usable location
        WeatherInfoImpl info = load(at(-23.1, -46.9)).info;
        assertEquals("Sao Paulo", info.getCity().getCityName());
        assertEquals("103", WidgetSettings.readSelectedCityName(context));
        // The second location, in another hemisphere, shows the lookup really uses the coordinates
        // rather than repeating the last city found.
        assertEquals("Perth", load(at(-31.0, 116.2)).info.getCity().getCityName());
    }

    /**
     * Collects a single outcome. done is set on both paths, so await ends on an error as well as
     * on success.
     */
    static class Cities implements WeatherManager.CitiesCallback {
        List<CityLocation> cities;
        Integer error;
        boolean done;

        @Override
        public void onSuccess(List<CityLocation> cities) {
            this.cities = cities;
            done = true;
        }

        @Override
        public void onError(int code) {
            error = code;
            done = true;
        }
    }

    private static Cities search(String text) throws InterruptedException {
        final Cities result = new Cities();
        // The same text is passed for both LoadStatus arguments.
        WeatherManager.getInstance().searchCities(WeatherManager.LoadStatus.create(text, text), result);
        await(() -> result.done);
        return result;
    }

    @Test
    public void searchesCitiesByName() throws Exception {
        // "TOK" finds Tokyo, so the match ignores case; lat is a float field, hence the float
        // tolerance.
        List<CityLocation> found = search("TOK").cities;
        assertEquals(1, found.size());
        CityLocation tokyo = found.get(0);
        assertEquals("104", tokyo.getId());
        assertEquals("Japan", tokyo.getCountry());
        assertEquals(35.68f, tokyo.lat, 0.01f);
        List<String> names = new ArrayList<>();
        for (CityLocation city : search("pe").cities) {
            names.add(city.getCityName());
        }
        // "pe" matches inside a name as well as at its start; the list is compared in the order
        // the search returned it.
        assertEquals("[Cape Town, Perth]", names.toString());
        // nothing found, and an empty text: no list
        assertNull(search("zzz").cities);
        // For both no-match and empty text the list stays null, so the error path or a null
        // success ends those searches.
        assertNull(search("").cities);
    }

    @Test
    public void savesACityAndReadsItBackAfterARestart() throws Exception {
        CityLocation lima = search("Lima").cities.get(0);
        WidgetSettings.saveCity(context, lima);
        final boolean[] saved = new boolean[1];
        // onFailure does nothing, so a failed save shows up as await's "no callback" assertion
        // after ten seconds.
        new CityWeatherSaver(context).setListener(new CityWeatherSaver.WeatherCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onFailure() {
            }
        }).setCity(lima);
        await(() -> saved[0]);
        WeatherModel selected = WeatherManager.CityStore.getSelectedCity();
        assertEquals("108", selected.getCityId());
        assertTrue(DateUtils.isToday(selected.getUpdateTime()));
        // Saving a city also makes it the current city, not only the selected one.
        assertEquals("108", WeatherManager.CityStore.getCurrentCityName());

        // After the statics are cleared, every read below has to come from persisted storage, not
        // from memory kept by the save above.
        WeatherTestSupport.setUp(); // a new process
        List<WeatherModel> cities = WeatherManager.CityStore.loadCityWeathers(context);
        assertEquals(1, cities.size());
        assertEquals("Lima", cities.get(0).getCity().getCityName());
        assertEquals(selected.getWeatherInfo().getCurrent().getTemperature(),
                cities.get(0).getWeatherInfo().getCurrent().getTemperature());
        assertEquals(selected.getUpdateTime(), cities.get(0).getUpdateTime());
        assertEquals("108", WeatherManager.CityStore.loadSelectedCity(context).getCityId());
        assertEquals("108", WeatherManager.CityHolder.fetchCity(context).getId());
        assertEquals("108", WeatherManager.CityStore.getCurrentCityName());
        // the file cache that the weather page writes
        selected.getWeatherInfo().writeCacheFile(lima);
        assertNotNull(WeatherManager.getInstance().getWeather(new WeatherManager.WeatherRequest(lima, "test")));
    }
}
