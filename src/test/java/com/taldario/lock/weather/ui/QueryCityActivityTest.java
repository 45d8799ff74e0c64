/*
 * Drives the city search screen against the backend prepared by WeatherTestSupport.setUp before
 * each test. Queries are submitted both by the search button and by the keyboard's search action,
 * results are read as short and full names, picking a city opens home and stores it, and an empty
 * result and a missing network each show their tip. Results arrive asynchronously, so await polls
 * until a condition holds before anything is asserted.
 */
package com.taldario.lock.weather.ui;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherTestSupport;
import com.taldario.lock.weather.other.SharedPrefs;
import com.zero.weather.biz.city.list.CityListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QueryCityActivityTest {

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading laid-out children, so it works
     * even before the list has drawn; the id picks the short or the full name text.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchesTwoNamesAndAddsACityToTheList() throws Exception {
        QueryCityActivity activity = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        final ListView list = activity.findViewById(R.id.weather_city_list);

        edit.setText("tok");
        activity.findViewById(R.id.search).performClick();
        // Waits for the list to be shown with exactly one row, the single match for the prefix.
        await(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        assertEquals("Tokyo", row(list, 0, R.id.simple_city_name));
        assertEquals("Tokyo - Japan", row(list, 0, R.id.full_city_name));

        edit.setText("lon");
        // The second search goes through the keyboard action; the wait keys on London reaching the
        // first row rather than on the count, which was already 1 from the Tokyo result.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getVisibility() == View.VISIBLE && "London".equals(row(list, 0, R.id.simple_city_name)));
        assertEquals(1, list.getCount());

        // Choosing the row shows the loading overlay while the city is fetched, then the screen
        // finishes and starts home with is_add_new set.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view_layout).getVisibility());
        await(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zero.weather.biz.home.HomeActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("is_add_new", false));

        // A stored forecast with no day from today on still lists the city.
        Context context = RuntimeEnvironment.getApplication();
        String weather = SharedPrefs.getString(context, "weather_sp_pre101", "");
        // The key holds the stored forecast JSON for city 101; replacing each date that begins
        // with 2 by one beginning with 1 moves every day into the past.
        SharedPrefs.putString(context, "weather_sp_pre101", weather.replace("\"date\":\"2", "\"date\":\"1"));
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // One second of main looper time lets the city list load its stored cities before the name
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView name = cities.findViewById(com.zero.weather.R.id.city_list_content_city_name_tv);
        assertEquals("London", name.getText().toString());
    }

    @Test
    public void anEmptyResultAndNoNetworkShowTheirTips() throws Exception {
        QueryCityActivity activity = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        final TextView tip = activity.findViewById(R.id.loading_status_summary);

        edit.setText("Atlantis");
        activity.findViewById(R.id.search).performClick();
        // No city matches Atlantis, so the tip shows the empty-result text instead of the list.
        await(() -> tip.isShown());
        assertEquals(activity.getString(R.string.query_city_empty), tip.getText().toString());

        Context context = RuntimeEnvironment.getApplication();
        // With no active network the tip is checked straight after the click with no await, so the
        // no-network text is set synchronously and the list stays hidden.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit.setText("London");
        activity.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.wallpaper_load_more_data_no_network), tip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.weather_city_list).getVisibility());
    }
}
