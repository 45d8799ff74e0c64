/*
 * Builds the main app's weather screens with Robolectric and checks what they display against the
 * weather data stored for the same city. The tests cover the detail popup for each city id, and
 * the detail page's cards with their response to a unit change or a city swap. They also cover the
 * page's placeholder cards when both configured hosts are unreachable, and the WeatherView tap
 * that opens settings or the detail page. WeatherTestSupport.setUp prepares every test, addCity
 * stores a CityLocation and can load its weather through WeatherTestSupport.load, and
 * WeatherTestSupport.await polls a condition until asynchronous work finishes. Expected strings
 * come from the same formatters the screens use, so they follow the current unit and locale.
 */
package com.taldario.lock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.DateUtils;
import clean.TemperatureFormatter;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherDefaultDetailActivity;
import com.taldario.lock.weather.ui.WeatherSettingActivity;
import com.taldario.lock.weather.ui.WeatherModel;
import com.taldario.lock.weather.ui.WeatherView;
import com.zero.weather.biz.detail.WeatherDetailAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main app's weather detail screens against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
    }

    /** A city the user has added: stored in the list, its weather fetched from the server. */
    private CityLocation addCity(String id, String name, boolean fetch) throws Exception {
        // The id also serves as woe_id. The JSON is built by concatenation, so a name must not
        // contain a double quote.
        CityLocation city = CityLocation.fromJson("{\"id\":\"" + id + "\",\"city_name\":\"" + name + "\",\"woe_id\":\"" + id + "\"}");
        WidgetSettings.saveCity(app, city);
        if (fetch) {
            // The weather is loaded here rather than by a screen, so a screen opened later finds
            // it already stored; the assertion message carries the load's error.
            WeatherTestSupport.Result result = WeatherTestSupport.load(new WeatherManager.WeatherRequest(city, "test"));
            assertNotNull("error " + result.error, result.info);
        }
        return city;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailPopupShowsTheWeatherOfTheCityAsked() throws Exception {
        // Each row holds the id, the name and the background drawable expected for that city's
        // conditions.
        String[][] cities = {{"102", "New York", "" + com.zero.weather.R.drawable.sunny}, {"101", "London", "" + com.zero.weather.R.drawable.cloudy}};
        for (String[] c : cities) {
            // All cities are stored first, so each popup has to choose its city by the
            // input_city_id extra.
            addCity(c[0], c[1], true);
        }
        for (String[] c : cities) {
            Activity popup = Robolectric.buildActivity(WeatherDetailAppActivity.class,
                    new Intent().putExtra("input_city_id", c[0])).setup().get();
            // Expected values come from the weather stored for the same id.
            WeatherInfo info = WeatherManager.CityStore.findCityWeather(c[0], app).getWeather();
            assertEquals(c[1], text(popup, com.zero.weather.R.id.weather_location));
            assertEquals(TemperatureFormatter.formatTemperature(app, info.getCurrent().getTemperature()), text(popup, com.zero.weather.R.id.weather_temp));
            assertEquals(WeatherUtils.getConditionName(app, WeatherUtils.getConditionCode(info)), text(popup, com.zero.weather.R.id.weather_code));
            assertEquals(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"), text(popup, com.zero.weather.R.id.date_tv));
            // The shadow reports which resource the background drawable was created from.
            assertEquals(Integer.parseInt(c[2]), shadowOf(popup.findViewById(com.zero.weather.R.id.weather_detail_parent_cl).getBackground()).getCreatedFromResId());
            popup.findViewById(com.zero.weather.R.id.weather_detail_exit_btn).performClick();
            assertTrue(popup.isFinishing());
        }
    }

    @Test
    public void detailPageLoadsTheCardsAndRedrawsOnAUnitChange() throws Exception {
        // Not fetched here, so the page has to load Tokyo's weather itself.
        addCity("104", "Tokyo", false);
        Activity page = Robolectric.buildActivity(WeatherDefaultDetailActivity.class).setup().get();
        RecyclerView cards = page.findViewById(R.id.erv_weather);
        // await polls because the cards appear only after the page's own load has finished.
        WeatherTestSupport.await(() -> cards.getAdapter().getItemCount() == 4);
        assertEquals(1, cards.getAdapter().getItemViewType(0));
        assertEquals(5, cards.getAdapter().getItemViewType(3));
        assertEquals("Tokyo", text(page, R.id.title));
        WeatherInfo info = WidgetSettings.getCities(app).get(0).getWeather();
        assertEquals(WeatherUtils.getConditionName(app, WeatherUtils.getConditionCode(info)), text(page, R.id.current_weather_code_text));
        assertEquals(R.drawable.auge_weather_cloud_bg, shadowOf(page.findViewById(R.id.weather_container).getBackground()).getCreatedFromResId());

        // Idling the main looper delivers the unit change so the cards can redraw.
        TemperatureFormatter.setTemperatureUnit(app, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView now = cards.getChildAt(0).findViewById(R.id.card_text);
        // The first card must begin with the current temperature in the new unit, followed by a
        // degree sign.
        assertTrue(now.getText().toString().startsWith(TemperatureFormatter.formatTemperature(app, info.getCurrent().getTemperature()) + "°"));

        page.findViewById(R.id.right_btn_layout).performClick();
        // The page's settings button passes extra_from 1, while a WeatherView tap without a city
        // passes 0.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("extra_from", -1));

        // a change of the city list (one write): Lima in Tokyo's place, and the cards are Lima's
        CityLocation lima = CityLocation.fromJson("{\"id\":\"108\",\"city_name\":\"Lima\",\"woe_id\":\"108\"}");
        // Lima's record is saved before the list changes, so the single list write already points
        // at a stored city.
        WeatherManager.WeatherPrefs.CityPrefs.saveCity(app, lima);
        WidgetSettings.replaceCity(app, "104", lima.getId());
        // Waits until Lima's weather is stored and the first card shows its temperature, since the
        // page reloads after the list change.
        WeatherTestSupport.await(() -> WidgetSettings.loadWeather(app, lima) != null && cards.getChildCount() > 0
                && ((TextView) cards.getChildAt(0).findViewById(R.id.card_text)).getText().toString().startsWith(
                TemperatureFormatter.formatTemperature(app, WidgetSettings.loadWeather(app, lima).getCurrent().getTemperature()) + "°"));
        assertEquals("Lima", text(page, R.id.title));
    }

    @Test
    public void detailPageWithNoCityKeepsEmptyOnAUnitChange() {
        Activity page = Robolectric.buildActivity(WeatherDefaultDetailActivity.class).setup().get();
        TemperatureFormatter.setTemperatureUnit(app, 0);
        // With no city, the unit change must add no views.
        assertEquals(0, ((android.view.ViewGroup) page.findViewById(R.id.weatherinfo)).getChildCount());
    }

    @Test
    public void detailPageShowsPlaceholdersWhenTheServerIsDown() throws Exception {
        addCity("105", "Cape Town", false);
        // The same reflection as in the rules test reaches WeatherConfig's live Properties, so
        // host changes apply at once.
        java.lang.reflect.Field field = com.taldario.lock.weather.other.PropertyStore.class.getDeclaredField("properties");
        field.setAccessible(true);
        java.util.Properties config = (java.util.Properties) field.get(WeatherConfig.getInstance(app));
        String host = config.getProperty("weather.auge.host1");
        // Both hosts point at port 1 on the loopback address, where every load fails.
        config.setProperty("weather.auge.host1", "http://127.0.0.1:1");
        config.setProperty("weather.auge.host2", "http://127.0.0.1:1");
        try {
            Activity page = Robolectric.buildActivity(WeatherDefaultDetailActivity.class).setup().get();
            RecyclerView cards = page.findViewById(R.id.erv_weather);
            // The failed load leaves three placeholder cards, of types 20 through 22, and the
            // default background.
            WeatherTestSupport.await(() -> cards.getAdapter().getItemCount() == 3);
            assertEquals(20, cards.getAdapter().getItemViewType(0));
            assertEquals(22, cards.getAdapter().getItemViewType(2));
            assertEquals(R.drawable.auge_weather_default_bg, shadowOf(page.findViewById(R.id.weather_container).getBackground()).getCreatedFromResId());
        } finally {
            // The finally block puts a host back even when an assertion fails, so later tests in
            // the run can reach it.
            config.setProperty("weather.auge.host1", host);
            config.setProperty("weather.auge.host2", host);
        }
    }

    @Test
    public void weatherViewTapOpensTheSettingsWithoutACityAndTheDetailWithOne() throws Exception {
        // The network provider is enabled so that a view without a city can ask for a location.
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        location.setProviderEnabled("network", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherView empty = new WeatherView(host, null);
        host.setContentView(empty);
        // A new view without a city registers exactly one location listener.
        assertEquals(1, location.getLocationUpdateListeners().size());
        // Six seconds of main-looper time let the view move past its location step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // the network location was wanted only until the weather was asked for
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        // taps are ignored until the view's own request has answered
        WeatherTestSupport.await(() -> empty.performClick() && shadowOf(app).peekNextStartedActivity() != null);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), settings.getComponent().getClassName());
        // extra_from 0 marks a start from this view without a city.
        assertEquals(0, settings.getIntExtra("extra_from", -1));

        CityLocation city = addCity("106", "Perth", false);
        // Perth is made the current city and auto location is switched on before the second view
        // is built.
        WeatherManager.CityHolder.setCity(app, WidgetSettings.readCity(app, city.getId()));
        SharedPrefs.putBoolean(app, "key_weather_auto_location", true);
        WeatherView view = new WeatherView(host, null);
        host.setContentView(view);
        TextView desc = view.findViewById(R.id.lw_text_weather_desc);
        String noWeather = app.getString(R.string.no_city_temperature);
        // Waits until the description is filled and no longer shows the no-city text.
        WeatherTestSupport.await(() -> desc.length() > 0 && !noWeather.contentEquals(desc.getText()));
        // the view's first load of the city is today's: the current temperature, not a forecast value
        WeatherModel shown = WeatherManager.CityHolder.ensureCityWeather(app);
        assertTrue(android.text.format.DateUtils.isToday(shown.getTimestamp()));
        // The view shows the bare temperature number, with no unit or degree sign.
        assertEquals("" + shown.getWeatherInfo().getCurrent().getTemperature(), text(host, R.id.lw_text_temperature));
        view.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherDefaultDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A detail page started from this view carries no extra_from.
        assertFalse(detail.hasExtra("extra_from"));

        // the view's text with a drawable tint from its layout and no drawable sizes
        com.taldario.lock.weather.ui.EnhancedTextView tinted = new com.taldario.lock.weather.ui.EnhancedTextView(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/weather_0").addAttribute(R.attr.weather_drawableTint, "#ff0000").build());
        // A tint attribute without any size attributes still sets a color filter on the left
        // drawable.
        assertNotNull(tinted.getCompoundDrawables()[0].getColorFilter());
    }
}
