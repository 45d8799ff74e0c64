/*
 * Robolectric test of the settings screen opened with "extra_from" 0, where picking Fahrenheit
 * stores unit 0 and a search-result pick becomes the first selected city. WeatherTestSupport.setUp
 * runs first so the search can reach the local weather server. The search reply arrives off the
 * main thread, so the list is polled through WeatherTestSupport.await before its rows are read.
 */
package com.taldario.lock.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import clean.TemperatureFormatter;
import clean.WidgetSettings;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetCitySettingTest {

    @Test
    public void searchPanelPicksAndStoresTheWidgetCity() throws Exception {
        WeatherTestSupport.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherSettingActivity.class).putExtra("extra_from", 0);
        WeatherSettingActivity activity = Robolectric.buildActivity(WeatherSettingActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.query_layout).getVisibility());
        // a title bar with no title attribute has an empty title
        assertEquals("", ((android.widget.TextView) new CommonTitleBar(activity).findViewById(R.id.title_bar_title)).getText().toString());

        activity.findViewById(R.id.fahrenheit_layout).performClick();
        // Fahrenheit is stored as unit 0; elsewhere unit 1 is the one shown as ℃.
        assertEquals(0, TemperatureFormatter.getTemperatureUnit(activity));
        assertTrue(activity.findViewById(R.id.fahrenheit).isSelected());

        ((android.widget.EditText) activity.findViewById(R.id.search_edit)).setText("Tokyo");
        activity.findViewById(R.id.search).performClick();
        ListView list = activity.findViewById(R.id.weather_city_list);
        // The search answer comes back asynchronously, so the main looper is run until the adapter
        // holds at least one row.
        WeatherTestSupport.await(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Tokyo"));

        // Only the position matters here, so the view and id are passed as null and 0.
        list.performItemClick(null, 0, 0);
        // The item click may post its save to the main looper, so the looper is idled before the
        // stored cities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", WidgetSettings.getSelectedCities(activity).get(0).getCityName());
    }
}
