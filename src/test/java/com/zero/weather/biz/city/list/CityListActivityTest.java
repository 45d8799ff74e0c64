/*
 * Drives CityListActivity under Robolectric through one long scenario: four saved cities with one
 * marked current, then edit mode with tagging, dragging and deleting, then a reopened screen that
 * must show the saved order plus a city added meanwhile. The helpers read rows back from the
 * RecyclerView inside the DragListView, send synthetic touch events to the decor view for drags,
 * and advance the main looper after each step so posted work runs. The test also registers itself
 * on the default EventBus, so onEvent records every WeatherEvent type posted while the screen is
 * open.
 */
package com.zero.weather.biz.city.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.WeatherEvent;
import clean.WeatherIconMapper;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherPrefs;
import com.taldario.lock.weather.WeatherTestSupport;
import com.zero.weather.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
    /**
     * Types of every WeatherEvent received while the test is registered; it must stay empty until
     * Done is pressed.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * EventBus calls this for each posted WeatherEvent, so the list is only read after idling the
     * main looper.
     */
    @Subscribe
    public void onEvent(WeatherEvent event) {
        events.add(event.type);
    }

    /**
     * Builds a city from JSON with the id as woe_id and saves it through WidgetSettings; id and
     * name are spliced in unescaped, so they must not contain quotes.
     */
    private static CityLocation saveCity(Context context, String id, String name) {
        CityLocation city = CityLocation.fromJson("{\"city_name\":\"" + name
                + "\",\"woe_id\":\"" + id + "\",\"admin\":\"North\",\"country\":\"Testland\"}");
        WidgetSettings.saveCity(context, city);
        return city;
    }

    /**
     * Moves the paused main looper's clock on by one second, running every task that falls due in
     * that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView list(Activity activity) {
        return activity.<com.woxthebox.draglistview.DragListView>findViewById(R.id.weather_city_list_view)
                .getRecyclerView();
    }

    /**
     * Joins the names of the laid-out rows in child order, adding a visible tag in parentheses;
     * for example rows London tagged Home and Delta give "London(Home) Delta". Rows not attached
     * to the RecyclerView are not counted, and an empty list gives an empty string.
     */
    private static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.append(((TextView) row.findViewById(R.id.city_list_content_city_name_tv)).getText());
            TextView tag = row.findViewById(R.id.city_list_content_city_tag_tv);
            if (tag.getVisibility() == View.VISIBLE) {
                names.append('(').append(tag.getText()).append(')');
            }
            names.append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Depth-first search for the first EditText under a view, so the dialog's input is reached
     * without knowing its id; null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException if no view holder is laid out at that adapter position.
     */
    private static View rowView(Activity activity, int position, int id) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * A single-pointer event at window coordinates, dispatched from the decor view so it passes
     * through the whole hierarchy; it is recycled because MotionEvent.obtain draws from a pool.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the row at from by its handle onto the row at to. */
    private static void drag(Activity activity, int from, int to) {
        int[] start = new int[2];
        int[] end = new int[2];
        View handle = rowView(activity, from, R.id.city_list_edit_drag_icon_iv);
        handle.getLocationInWindow(start);
        rowView(activity, to, R.id.city_list_edit_drag_icon_iv).getLocationInWindow(end);
        float x = start[0] + handle.getWidth() / 2f;
        // Presses 2 px below the source handle's top, then moves in ten equal steps to 2 px above
        // the target's top, idling after each so the list can react. From y 400 to y 280 the
        // offset is 280 - 400 - 4 = -124, so step 5 lands at 402 - 62 = 340 and step 10 at 278,
        // the same point as the release.
        touch(activity, MotionEvent.ACTION_DOWN, x, start[1] + 2);
        for (int step = 1; step <= 10; step++) {
            touch(activity, MotionEvent.ACTION_MOVE, x, start[1] + 2 + (end[1] - start[1] - 4) * step / 10f);
            idle();
        }
        touch(activity, MotionEvent.ACTION_UP, x, end[1] - 2);
        idle();
    }

    @Test
    public void editsPersistAndTheTappedCityIsReturned() throws Exception {
        WeatherTestSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        CityLocation london = saveCity(context, "101", "London");
        // the server stand-in's weather for 101: mostly cloudy (26) today
        WidgetSettings.saveWeather(context, london, WeatherTestSupport.load(new WeatherManager.WeatherRequest(london, "test")).info);
        saveCity(context, "102", "Beta");
        saveCity(context, "103", "Gamma");
        saveCity(context, "104", "Delta");
        // Marking id 102 current is what moves Beta ahead of London, which was saved first.
        WeatherManager.CityStore.setCurrentCityName("102");
        // Registered before the activity is built, so events posted during setup are also
        // recorded; finally unregisters even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            ActivityController<CityListActivity> controller =
                    Robolectric.buildActivity(CityListActivity.class).setup();
            CityListActivity activity = controller.get();
            idle();
            // The current city comes first, with the location mark.
            assertEquals("Beta London Gamma Delta", names(activity));
            assertEquals(View.VISIBLE, rowView(activity, 0, R.id.city_list_content_location_icon_iv).getVisibility());
            assertEquals(View.GONE, rowView(activity, 1, R.id.city_list_content_location_icon_iv).getVisibility());
            // Row 1 is London, the only city with saved weather, so its icon must be the mapper's
            // resource for the saved condition code.
            ImageView status = (ImageView) rowView(activity, 1, R.id.city_list_normal_weather_status_icon_iv);
            assertEquals(WeatherIconMapper.getWeatherIconRes(26), shadowOf(status.getDrawable()).getCreatedFromResId());

            // The left title-bar button enters edit mode here; pressed again later, it acts as
            // Done.
            activity.findViewById(R.id.title_bar_action_left_image_view).performClick();
            idle();
            // The current city cannot be deleted.
            assertEquals(View.GONE, rowView(activity, 0, R.id.city_list_edit_delete_iv).getVisibility());

            // Row 1 is still London, so the tag is stored under London's id 101.
            rowView(activity, 1, R.id.city_list_edit_modify_tag_iv).performClick();
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            editText(input.getWindow().getDecorView()).setText("Home");
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Home", WeatherPrefs.getString("101"));

            // Drags Delta (row 3) onto Gamma (row 2), swapping the last two rows.
            drag(activity, 3, 2);
            assertEquals("Beta London(Home) Delta Gamma", names(activity));

            // Row 1 is London; deleting it must not post anything to the bus before Done.
            rowView(activity, 1, R.id.city_list_edit_delete_iv).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Beta Delta Gamma", names(activity));
            assertTrue(events.isEmpty());

            // Done saves the order and tells Home once.
            activity.findViewById(R.id.title_bar_action_left_image_view).performClick();
            idle();
            assertEquals("[2]", events.toString());
            // Destroys the first screen fully, so the reopened one has to read the order back from
            // storage.
            controller.pause().stop().destroy();

            controller = Robolectric.buildActivity(CityListActivity.class).setup();
            CityListActivity reopened = controller.get();
            idle();
            assertEquals("Beta Delta Gamma", names(reopened));
            saveCity(context, "105", "Epsilon"); // added on the search screen, shown on return
            // Restarting rather than recreating checks that returning to the foreground reloads
            // the list, with Epsilon appended last.
            controller.pause().stop().restart().start().resume();
            idle();
            assertEquals("Beta Delta Gamma Epsilon", names(reopened));
            // Tapping row 2 (Gamma) finishes the screen with 2 as click_city_position; the -1 only
            // marks a missing extra.
            rowView(reopened, 2, R.id.city_list_item_container).performClick();
            assertTrue(reopened.isFinishing());
            assertEquals(2, shadowOf(reopened).getResultIntent().getIntExtra("click_city_position", -1));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
