/*
 * Exercises the on-disk city store and WeatherManager's weather cache under Robolectric, using a
 * JSON server answer built by answer and a City built by city; WeatherRulesTest also uses both
 * helpers. The tests follow the order the store needs: add a city id to the list, save the City
 * file, attach parsed weather, then read it back through CityStore, the CityCache current-city
 * entry and the WeatherProvider content URI. WeatherManager and CityCache keep static state bound
 * to an application. freshSingletons therefore clears both before every test, so each test reloads
 * from its own application's files.
 */
package com.common.weather;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import clean.CityStore;

import com.taldario.lock.weather.other.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** City list, cached weather, the current-city cache and the content provider. */
@RunWith(RobolectricTestRunner.class)
public class WeatherStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Each test has a new application: drop the singletons that hold the previous one. */
    @Before
    public void freshSingletons() throws Exception {
        // The singleton field is private, so reflection sets it to null, and the next getInstance
        // builds one for this test's application.
        java.lang.reflect.Field f = WeatherManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        WeatherManager.CityCache.current = null;
    }

    /** A small server answer: status 1, one forecast day, cache valid for an hour. */
    public static JSONObject answer(String cityId, String name, String utc, int code, int temp, String astronomy) throws Exception {
        // pubdate is set to now plus one hour, so a parsed answer carries a 60-minute validity.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        String date = f.format(new Date(now));
        // Keys and values are single-quoted or bare, which org.json's lenient parser accepts. The
        // one forecast day spans temp-3 to temp+3, for example 17 to 23 for temp 20. The astronomy
        // block is included only when one is passed.
        return new JSONObject("{data:{status:'1',result:{cityId:'" + cityId + "',city:'" + name
                + "',country:'Norway',cncode:'NO',utc:'" + utc + "',pubdate:'" + f.format(new Date(now + DateUtils.HOUR_IN_MILLIS))
                + "',currentTime:'" + date + "',weather:{units:{temperature:'c',distance:'km',speed:'kph',pressure:'mb'},"
                + "wind:{direction:90,speed:5},code:" + code + ",temp:" + temp + ",date:'" + date + "',"
                + (astronomy == null ? "" : "astronomy:" + astronomy + ",")
                + "forecast:[{code:" + code + ",date:'" + date + "',max:" + (temp + 3) + ",min:" + (temp - 3) + "}],"
                + "feels_like:" + temp + ",uv_index:2}}}}");
    }

    static City city(String id, String name) {
        // Every city gets the same coordinates; only the id and name vary.
        return City.fromJson("{city_name:'" + name + "',woe_id:'" + id + "',lat:'59.9',lon:'10.7'}");
    }

    @Test
    public void cityListKeepsOrderPrimaryAndReplacements() {
        CityStore.addCity(ctx, city("101", "Oslo"));
        CityStore.addCity(ctx, "202");
        // 101 is already listed, so adding it again by id leaves the list unchanged.
        CityStore.addCity(ctx, "101");
        assertEquals(Arrays.asList("101", "202"), CityStore.loadCityIds(ctx));
        // The first id in the list is the primary city.
        assertEquals("101", CityStore.getPrimaryCity(ctx));
        // A city from the constructor has no woeId and equals no stored city.
        assertFalse(city("101", "Oslo").equals(new GeoCity("101", "Oslo")));

        // 203 takes 202's place in the list, keeping its position.
        CityStore.replaceCity(ctx, "202", "203");
        CityStore.addCity(ctx, "303");
        // The new primary overwrites the first entry and a later copy of it is dropped.
        CityStore.setPrimaryCity(ctx, "303");
        // The list was 101, 203, 303. Making 303 primary writes it over 101 at the front and drops
        // its later copy, which leaves 303, 203.
        assertEquals(Arrays.asList("303", "203"), CityStore.loadCityIds(ctx));

        // Only cities with a stored file are listed, with their update times.
        CityStore.saveCity(city("203", "Lima"));
        // markUpdated returns the timestamp it stores, and loadCityInfos reports that value back
        // as getUpdatedAt.
        long t = CityStore.markUpdated(ctx, "203");
        // 303 has no saved file, so only 203 appears.
        assertEquals(1, CityStore.loadCityInfos(ctx).size());
        WeatherRecord lima = CityStore.loadCityInfos(ctx).get(0);
        assertEquals("Lima", lima.getCity().getName());
        assertEquals(t, lima.getUpdatedAt());
        // City files live under files/weather/cities/ followed by the id.
        assertTrue(new java.io.File(ctx.getFilesDir(), "weather/cities/203").isFile());
    }

    @Test
    public void cityFileUnderAnotherIdSwitchesTheStoredId() {
        CityStore.addCity(ctx, "old");
        CityStore.saveCity(city("new", "Quito"));
        // The rename puts Quito's data, whose own id is new, in the file for old.
        assertTrue(new java.io.File(ctx.getFilesDir(), "weather/cities/new")
                .renameTo(new java.io.File(ctx.getFilesDir(), "weather/cities/old")));
        // findCity reads the file for old, finds id new inside it and rewrites the list entry to
        // new.
        City found = CityStore.findCity(ctx, "old");
        assertEquals("Quito", found.getName());
        assertEquals(Arrays.asList("new"), CityStore.loadCityIds(ctx));
        // An id with no file yields null.
        assertNull(CityStore.findCity(ctx, "none"));
    }

    @Test
    public void attachedWeatherIsReadBackAndServedAsCurrentCity() throws Exception {
        City oslo = city("101", "Oslo");
        CityStore.addCity(ctx, oslo);
        CityStore.saveCity(oslo);
        // Nothing is attached yet, so load returns null.
        assertNull(WeatherManager.getInstance().load(oslo));
        CityStore.attachCity(WeatherInfo.parse(answer("101", "Oslo", "+01:00", 26, 20, null)), oslo);

        WeatherData read = CityStore.buildWeather(ctx, oslo);
        // The data read back from disk keeps the answer's code 26 and the 60-minute interval that
        // comes from pubdate being an hour ahead.
        assertEquals(26, read.getObservation().getIconCode());
        assertEquals(60, read.getUpdateInterval());

        // Clearing the static entry makes getOrLoad rebuild it from the stored primary city and
        // its attached weather.
        WeatherManager.CityCache.current = null;
        WeatherRecord rec = WeatherManager.CityCache.getOrLoad(ctx);
        assertEquals("Oslo", rec.getCity().getName());
        assertNotNull(rec.getData());
        // A failed update moves only the expiry; the data stays.
        WeatherManager.CityCache.updateTime(ctx, rec.getCity(), 42L);
        // assertSame proves the cache kept the very same data object rather than a reloaded one.
        assertSame(rec.getData(), WeatherManager.CityCache.getCache().getData());
        assertEquals(42L, WeatherManager.CityCache.getCache().getExpiresAt());
        // Passing null clears the current city.
        WeatherManager.CityCache.setCurrent(ctx, null);
        assertNull(WeatherManager.CityCache.getCurrentCity());
    }

    @Test
    public void providerGivesOneRowForThePrimaryCityOrNull() throws Exception {
        // With an empty store the provider returns no cursor at all, not an empty one.
        assertNull(query());

        City oslo = city("101", "Oslo");
        CityStore.addCity(ctx, oslo);
        CityStore.saveCity(oslo);
        CityStore.attachCity(WeatherInfo.parse(answer("101", "Oslo", "+01:00", 26, 20, null)), oslo);
        // With unit preference 1 the row reports °C, while the temp column keeps the stored 20.
        SharedPrefs.putInt(ctx, "key_weather_temperature_unit", 1);
        // Cleared so that the provider loads the city just stored instead of an earlier cached
        // entry.
        WeatherManager.CityCache.current = null;
        try (Cursor c = query()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Columns are looked up by name, and text carries the condition name for code 26.
            assertEquals(26, c.getInt(c.getColumnIndex("code")));
            assertEquals(20, c.getInt(c.getColumnIndex("temp")));
            assertEquals("Cloudy", c.getString(c.getColumnIndex("text")));
            assertEquals("°C", c.getString(c.getColumnIndex("temp_unit")));
            assertTrue(c.getLong(c.getColumnIndex("date")) > 0);
        }
    }

    private Cursor query() {
        return ctx.getContentResolver().query(WeatherProvider.CONTENT_URI, null, null, null, null);
    }
}
