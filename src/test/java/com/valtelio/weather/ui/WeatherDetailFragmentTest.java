/*
 * Robolectric test of one city's detail page added to a bare FragmentActivity: it starts with no
 * cards and is filled by onRefresh from the local server. After a type-3 card is inserted, the
 * list reads types 0, 3, 1, 2, 4. It then lays out the RecyclerView to check the temperature, unit
 * label and hourly list. It also checks that closing the permission guide increments a counter
 * stored in preferences.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherRecord;
import com.taldario.lock.weather.other.SharedPrefs;

import clean.TemperatureFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A city's card list: fetched from the server, one card of each type, the unit label. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailFragmentTest {

    @Before
    public void setUp() throws Exception {
        ValtelioTestSupport.setUp();
    }

    @Test
    public void pullToRefreshFetchesAndBuildsTheCards() throws Exception {
        // A plain host activity with android.R.id.content as the fragment container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        City tokyo = ValtelioTestSupport.store("104", "Tokyo");
        WeatherDetailFragment page = new WeatherDetailFragment();
        page.setSourceInfo(1, new WeatherRecord(tokyo, 0, 0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.erv_weather);
        // No cards exist before a refresh.
        assertEquals(0, list.getAdapter().getItemCount());

        // onRefresh fetches Tokyo's weather asynchronously, so the test waits on the looper until
        // cards appear.
        page.onRefresh();
        ValtelioTestSupport.await(() -> list.getAdapter().getItemCount() > 0);
        WeatherCardAdapter adapter = (WeatherCardAdapter) list.getAdapter();
        // After this insert the types read 0, 3, 1, 2, 4, so the type-3 card sits second.
        adapter.insertCard(null, 3, true, 0);
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        assertArrayEquals(new int[]{0, 3, 1, 2, 4}, types);
        // The list is measured and laid out 20000 px tall, tall enough for all five cards to be
        // created, since a RecyclerView creates children only during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(5, list.getChildCount());
        // Unit 1 shows "℃" and any other value shows "℉".
        assertEquals(TemperatureFormatter.getTemperatureUnit(activity) == 1 ? "℃" : "℉",
                ((TextView) list.findViewById(R.id.current_weather_temperature_unit)).getText().toString());
        assertTrue(((TextView) list.findViewById(R.id.current_weather_temperature)).getText().toString().matches("-?\\d+"));
        assertNotNull(list.findViewById(R.id.rv_hours));
        // The hourly strip must hold at least 24 entries.
        assertTrue(((RecyclerView) list.findViewById(R.id.rv_hours)).getAdapter().getItemCount() >= 24);

        // Closing the permission guide counts on from the count stored by an earlier run.
        SharedPrefs.putInt(activity, "sp_key_show_weather_permission_guide_count", 2);
        page.getView().findViewById(R.id.weather_permission_guide_close_view).performClick();
        // A stored count of 2 becomes 3 after one close.
        assertEquals(3, SharedPrefs.getInt(activity, "sp_key_show_weather_permission_guide_count", 0));
    }
}
