/*
 * Checks the fixed rules the weather jobs rely on, each against a fresh Robolectric application.
 * It covers config values read from property files (with defaults when a file is absent), country
 * lookup from the SIM operator, the shape of an analytics log line, unit conversion inside parsed
 * weather, and when a stored reading counts as out of date. Every test begins with
 * WeatherTestSupport.setUp, which points WeatherConfig's hosts at the local server and resets the
 * weather statics. Because of that, no test depends on another having run first.
 */
package com.taldario.lock.weather;

import static com.taldario.lock.weather.WeatherTestSupport.city;
import static com.taldario.lock.weather.WeatherTestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.taldario.lock.weather.other.CountryCodeHelper;
import com.taldario.lock.weather.other.PropertyStore;
import com.taldario.lock.weather.ui.WeatherModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.TreeSet;

import clean.LogFacade;
import clean.TemperatureFormatter;
import clean.WeatherUtils;

/**
 * Remote config with its defaults, the analytics facade, and the rules the weather jobs rest on:
 * unit conversion and when stored weather is out of date.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherConfigAndRulesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        // The application comes from Robolectric and is new for each test, so anything a test
        // writes through it starts out empty here.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsRemoteConfigWithDefaults() {
        WeatherConfig config = WeatherConfig.getInstance(context);
        // A separate PropertyStore over the same file still shows the host as shipped. The port
        // that setUp wrote went only into the WeatherConfig singleton's own Properties, not into
        // the file.
        assertEquals("http://127.0.0.1:8787", new PropertyStore(context, "wglobal.prop").getString("weather.auge.host1"));
        // Set equality ignores order, so the hours only have to match as a collection; a repeated
        // hour would collapse into one.
        assertEquals(new TreeSet<>(Arrays.asList(0, 6, 12, 18, 24)), config.getUpdateTimeRange());
        assertEquals(2, config.getUpdateSwitch());
        // notification.prop is not shipped
        assertEquals(99, NotificationConfig.getInstance(context).getMaxRequestCount());
        // The default interval is 30 * 60 * 1000 = 1,800,000 ms, the long literal keeping it out
        // of int arithmetic.
        assertEquals(30 * 60 * 1000L, NotificationConfig.getInstance(context).getRequestInterval());
        // The helper reads the shadowed SIM operator on every call, so changing it between the two
        // asserts is enough. An operator it does not map gives an empty string rather than null or
        // an exception.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("44010");
        assertEquals("jp", CountryCodeHelper.getCountryCode(context));
        shadowOf(telephony).setSimOperator("99901");
        assertEquals("", CountryCodeHelper.getCountryCode(context));
    }

    @Test
    public void logsThroughTheAnalyticsFacade() {
        // The int position is expected under the same _s suffix as the string name, so the facade
        // writes every value as text.
        LogFacade.debug(new LoggerBundle().putNameString("widget_refresh_click").putPositionInt(3));
        // Taking entry 0 assumes nothing else logged under this tag earlier in the same test.
        String event = ShadowLog.getLogsForTag("MahaloWeather").get(0).msg;
        assertTrue(event, event.startsWith("67262581 "));
        assertTrue(event, event.contains("name_s=widget_refresh_click"));
        assertTrue(event, event.contains("position_s=3"));
    }

    @Test
    public void convertsUnits() throws Exception {
        // no pubdate: it is optional
        WeatherInfoImpl info = new WeatherInfoImpl(new JSONObject("{\"data\":{\"status\":\"1\",\"result\":{"
                + "\"cityId\":\"1\",\"city\":\"A\",\"country\":\"B\",\"cncode\":\"C\","
                + "\"weather\":{\"units\":{\"temperature\":\"f\",\"distance\":\"km\",\"speed\":\"kph\",\"pressure\":\"mb\"},"
                + "\"wind\":{\"direction\":90,\"speed\":100},\"code\":32,\"temp\":77,\"date\":\"2026-01-01 10:00:00\","
                + "\"atmosphere\":{\"visibility\":10},\"forecast\":[]}}}}"));
        // The units block says Fahrenheit, so 77 is stored as Celsius: (77 - 32) * 5 / 9 = 25.
        assertEquals(25, info.getCurrent().getTemperature());
        // With default options, 100 kph is reported as about 62.14 mph (100 / 1.609) and 10 km of
        // visibility as about 6.21 miles.
        WeatherInfo.Options options = new WeatherInfo.Options();
        info.setOptions(options);
        assertEquals(62.14, info.getWind().getWindSpeed(), 0.01);
        assertEquals(6.21, info.getAtmosphere().getVisibility(), 0.01);
        // The options are changed after setOptions and the getters already give new values, so
        // they read the options object on every call rather than copying it.
        options.windUnit = 1;
        options.distanceUnit = 1;
        assertEquals(100, info.getWind().getWindSpeed(), 0.01);
        assertEquals(10, info.getAtmosphere().getVisibility(), 0.01);
        // The default formatter unit shows Celsius unchanged. After unit 0, 25 becomes 25 * 9 / 5
        // + 32 = 77.
        assertEquals("25", TemperatureFormatter.formatTemperature(context, 25));
        TemperatureFormatter.setTemperatureUnit(context, 0);
        assertEquals("77", TemperatureFormatter.formatTemperature(context, 25));
    }

    @Test
    public void storedWeatherExpiresAfterItsInterval() throws Exception {
        CityLocation tokyo = city("104", "Tokyo");
        // This is a real request through WeatherManager to the local server, so the info carries
        // the server's 60-minute update interval.
        WeatherInfo info = load(new WeatherManager.WeatherRequest(tokyo, "test")).info;
        long now = System.currentTimeMillis();
        // A reading one minute old is within the interval; the model's last argument is the
        // current time the check compares against.
        assertFalse(WeatherUtils.isWeatherExpired(context, new WeatherModel(tokyo, info, now - 60000, now)));
        // the server's interval is 60 minutes; never updated and yesterday are out of date too
        assertTrue(WeatherUtils.isWeatherExpired(context, new WeatherModel(tokyo, info, now - 61 * 60000, now)));
        assertTrue(WeatherUtils.isWeatherExpired(context, new WeatherModel(tokyo, info, 0, now)));
        assertTrue(WeatherUtils.isWeatherExpired(context, new WeatherModel(tokyo, info, now - 86400000L, now)));
        // a city's clock from its zone offset, ten hours and more too
        long utc = WeatherUtils.parseTimeZoneOffset("+00:00").getTimeInMillis();
        // The two offsets are parsed by separate calls that each read the clock, so up to a second
        // may pass between them; hence the 1000 ms tolerance on the 36,000,000 ms difference.
        assertEquals(10 * 3600000L, WeatherUtils.parseTimeZoneOffset("+10:00").getTimeInMillis() - utc, 1000);
    }
}
