/*
 * Checks the rules in CommonWeatherUtils and the WeatherSettings singleton under Robolectric. It
 * covers turning a city's UTC offset into a calendar, choosing an icon code by the city's time of
 * day, deciding when a cached WeatherRecord needs an update, falling back from bad settings
 * values, and the saved-location distance check. Tests edit the singleton's loaded Properties
 * directly through reflection. The first edit in a test snapshots them into saved, and restore
 * puts that snapshot back and resets the default time zone after every test, so no setting or zone
 * leaks into the next test.
 */
package com.common.weather;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.format.DateUtils;

import clean.PrefsUtil;
import clean.CommonWeatherUtils;

import com.taldario.lock.weather.other.PropertyStore;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clean.CommonWeatherUtils rules on WeatherSettings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Snapshot of the settings taken before the first change in a test; null means nothing was
     * changed, so restore leaves the properties alone.
     */
    private Properties saved;

    /** The loaded wglobal.prop of the WeatherSettings singleton. */
    static Properties settings(Context ctx) throws Exception {
        // Reflection returns the very Properties object the singleton consults, so a setProperty
        // on it takes effect at once without reloading anything.
        java.lang.reflect.Field f = PropertyStore.class.getDeclaredField("properties");
        f.setAccessible(true);
        return (Properties) f.get(WeatherSettings.getInstance(ctx));
    }

    private Properties settings() throws Exception {
        Properties p = settings(ctx);
        // Cloned only on the first call in a test, so the snapshot always predates that test's own
        // changes.
        if (saved == null) saved = (Properties) p.clone();
        return p;
    }

    /** Android's date helpers read Robolectric's clock: set it to the real time. */
    @Before
    public void realClock() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void restore() throws Exception {
        // The offset test changes the JVM-wide default zone, which every later test would
        // otherwise inherit.
        TimeZone.setDefault(zone);
        if (saved != null) {
            // The singleton keeps its reference to this same instance, so clear and putAll are
            // used instead of swapping in a new object.
            settings().clear();
            settings().putAll(saved);
        }
    }

    @Test
    public void offsetCalendarReadsHoursAndMinutesInEveryDeviceZone() {
        // Two device zones show that the result depends only on the city's offset, not on the zone
        // the device runs in.
        for (String device : new String[]{"UTC", "GMT+08:00"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(device));
            for (String utc : new String[]{"+10:00", "+05:30", "-03:00"}) {
                long now = System.currentTimeMillis();
                long city = CommonWeatherUtils.parseOffsetCalendar(utc).getTimeInMillis();
                // Signed minutes of the offset: for "-03:00" the sign is -1 and the minutes are
                // 3*60 + 0, so -180; for "+05:30", substring(4) is "30", giving 5*60 + 30 = 330.
                int minutes = (utc.charAt(0) == '-' ? -1 : 1) * (Integer.parseInt(utc.substring(1, 3)) * 60
                        + Integer.parseInt(utc.substring(4)));
                // The calendar's millis are expected to show the city's wall clock when read in
                // the device zone. With the device on GMT+08:00 and the city on +10:00, expected
                // is now - 8 h + 10 h, so now + 2 h.
                long expected = now - TimeZone.getDefault().getOffset(now) + minutes * DateUtils.MINUTE_IN_MILLIS;
                // The 5000 ms margin absorbs the time between the two clock reads.
                assertTrue(device + " " + utc, Math.abs(city - expected) < 5000);
            }
        }
    }

    /** An offset that puts the city's clock at the given hour now. */
    private static String offsetFor(int hour) {
        // The gap between the wanted hour and the current UTC hour is wrapped into -12..+11. For
        // hour 12 at UTC hour 20: (12-20)%24 is -8, +36 gives 28, %24 gives 4, and -12 gives -8,
        // so the city is at 12. The +36 matters because Java's % keeps the dividend's sign.
        int h = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
        // Produces "-08:00" or "+04:00"; the minutes are always zero.
        return String.format("%s%02d:00", h < 0 ? "-" : "+", Math.abs(h));
    }

    @Test
    public void conditionCodeFollowsDayAndNightOfTheCity() throws Exception {
        // Sunrise at 6:00 and sunset at 18:00 put the city's noon between them and its midnight
        // outside them.
        String astro = "{sunrise:'2024-01-01 6:0:0',sunset:'2024-01-01 18:0:0'}";
        WeatherInfo noon = WeatherInfo.parse(WeatherStoreTest.answer("1", "A", offsetFor(12), 27, 20, astro));
        // The answer's code 27 is expected back as 28 when the city's clock reads noon, and 32 as
        // 31 at midnight, so the code depends on the city's time, not the device's.
        assertEquals(28, noon.getObservation().getIconCode());
        WeatherInfo night = WeatherInfo.parse(WeatherStoreTest.answer("1", "A", offsetFor(0), 32, 20, astro));
        assertEquals(31, night.getObservation().getIconCode());
    }

    @Test
    public void updateRulesUseTheServerExpiryOrTheUpdateHours() throws Exception {
        long now = System.currentTimeMillis();
        // Offset +00:00 and no astronomy block; the helper's pubdate lies one hour after now.
        WeatherData data = WeatherInfo.parse(WeatherStoreTest.answer("1", "A", "+00:00", 32, 20, null));
        City c = WeatherStoreTest.city("1", "A");
        // Interval mode (default): the answer is valid for 60 minutes.
        assertFalse(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, data, now - 1000, 0), true));
        // With the last argument false, the same record one second old is still reported as
        // needing an update.
        assertTrue(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, data, now - 1000, 0), false));
        // Null data needs an update however recent the timestamp is.
        assertTrue(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, null, now - 1000, 0), true));
        // A day-old timestamp is well past the 60 minutes of validity.
        assertTrue(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, data, now - DateUtils.DAY_IN_MILLIS, 0), true));
        // An answer without a pubdate still parses, with no expiry of its own.
        org.json.JSONObject noDate = WeatherStoreTest.answer("1", "A", "+00:00", 32, 20, null);
        noDate.getJSONObject("data").getJSONObject("result").remove("pubdate");
        // 0 here, against 60 when pubdate is an hour ahead, so the interval is derived from
        // pubdate.
        assertEquals(0, WeatherInfo.parse(noDate).getUpdateInterval());
        // Hours mode: stale once an update hour has passed since the timestamp.
        settings().setProperty("weather.update.time.switch", "1");
        // Every hour of the day is listed, so crossing any full hour counts as crossing an update
        // hour.
        settings().setProperty("weather.update.time.range", "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23");
        // In hours mode a record with null data is still fresh one second after its timestamp,
        // unlike in interval mode.
        assertFalse(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, null, now - 1000, 0), true));
        assertTrue(CommonWeatherUtils.needsUpdate(ctx, new WeatherRecord(c, null, now - DateUtils.HOUR_IN_MILLIS, 0), true));
        assertTrue(CommonWeatherUtils.isOutdatedHour(now - DateUtils.HOUR_IN_MILLIS));
        assertFalse(CommonWeatherUtils.isOutdatedHour(now));
        // A zero timestamp is also reported as outdated.
        assertTrue(CommonWeatherUtils.isOutdatedHour(0));
    }

    @Test
    public void settingsFallBackAndAutoLocationDistanceApplies() throws Exception {
        assertTrue(WeatherSettings.getInstance(ctx).getUpdateHours().contains(25));
        settings().setProperty("weather.update.time.range", "6,6");
        // A range with a repeated value ("6,6") is not used as given; the hours fall back to every
        // six hours, from 0 through 24.
        assertEquals(Arrays.asList(0, 6, 12, 18, 24), Arrays.asList(WeatherSettings.getInstance(ctx).getUpdateHours().toArray()));
        settings().setProperty("weather.update.time.switch", "7");
        // An unrecognised switch value of 7 reads back as 2.
        assertEquals(2, WeatherSettings.getInstance(ctx).getUpdateSwitch());

        // Before any location is saved, no point counts as near.
        assertFalse(CommonWeatherUtils.isNearSavedLocation(ctx, 10.0, 59.0));
        // Longitude and latitude are kept under separate preference keys and must both be stored
        // before the check.
        PrefsUtil.saveDouble(ctx, "key_weather_location_longitude", 10.0);
        PrefsUtil.saveDouble(ctx, "key_weather_location_latitude", 59.0);
        // A 0.009-degree latitude shift (about 1 km) counts as near, and a 0.2-degree shift (about
        // 22 km) does not.
        assertTrue(CommonWeatherUtils.isNearSavedLocation(ctx, 10.0, 59.009));
        assertFalse(CommonWeatherUtils.isNearSavedLocation(ctx, 10.0, 59.2));
    }
}
