/*
 * Tests the forecast card views on weather built in memory from JSON in the server's shape, with
 * no network involved. It covers the reminder card's text for a coming change, the hour strip
 * across midnight, the dimming in the two-card switch group, and the detail container's ad slots
 * and swipe tip. The qualifiers fix the screen at 1080 px wide, so sizes scaled by width come out
 * the same on every run. This class never calls WeatherTestSupport.setUp, so it relies only on
 * values it builds or on config read from assets.
 */
package com.taldario.lock.weather.feedui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import clean.ConfigDataHolder;
import clean.TemperatureFormatter;
import clean.WeatherReminder;
import clean.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
// a 1080 px wide phone: the charts scale their sizes by the screen width over 360
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ForecastCardsTest {
    /**
     * The application context is shared by the views created outside an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Weather in the server's shape, 30 hours from now: sunny (32), then rain (11) from rainFrom hours on. */
    private static WeatherInfo weather(int nowHour, int rainFrom) throws Exception {
        // Hour i is (nowHour + i) % 24, so the hours wrap past midnight: nowHour 22 gives 22, 23,
        // 0, 1 and so on. Index rainFrom onward gets code 11, and a rainFrom of 99 means no rain
        // in the 30 hours.
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"hour\":").append((nowHour + i) % 24)
                    .append(",\"code\":").append(i >= rainFrom ? 11 : 32).append(",\"temp\":20}");
        }
        // The offset is +00:00, so the city's local hour is the UTC hour of the moment the test
        // runs.
        return new WeatherInfoImpl(new JSONObject("{\"data\":{\"status\":\"1\",\"result\":{"
                + "\"cityId\":\"1\",\"city\":\"A\",\"country\":\"B\",\"cncode\":\"C\",\"utc\":\"+00:00\","
                + "\"pubdate\":\"2026-01-01 10:00:00\",\"currentTime\":\"2026-01-01 10:00:00\","
                + "\"weather\":{\"units\":{\"temperature\":\"c\",\"distance\":\"km\",\"speed\":\"kph\",\"pressure\":\"mb\"},"
                + "\"wind\":{\"direction\":90,\"speed\":12},\"code\":32,\"temp\":20,\"date\":\"2026-01-01 10:00:00\","
                + "\"atmosphere\":{\"visibility\":10},\"forecast\":[],\"hour24_wth\":[" + hours + "]}}}}"));
    }

    @Test
    public void reminderCardTellsTheComingChange() throws Exception {
        // the warm-tip thresholds come from asset warmTip.p2
        assertEquals("6", ConfigDataHolder.getConfigData().getReminderLimit());
        // The rain flag does not matter here; this weather only reads the city's current hour, so
        // the real data can start at that hour.
        int now = WeatherUtils.getLocalHour(weather(0, 99));

        // Rain two entries ahead lies within the configured limit of 6 above, so a reminder is
        // expected.
        WeatherInfo rain = weather(now, 2);
        String reminder = WeatherReminder.getWeatherReminder(context, rain);
        assertNotNull(reminder);
        ReminderView view = new ReminderView(context, null);
        view.updateWeather(rain);
        TextView text = view.findViewById(R.id.reminder_text);
        // Only the first five characters are compared, since the card may format the full text
        // differently from the raw reminder.
        assertTrue(text.getText().toString(), text.getText().toString().contains(reminder.substring(0, 5)));

        // no change coming: the card tells the weather now
        WeatherInfo sunny = weather(now, 99);
        assertEquals(null, WeatherReminder.getWeatherReminder(context, sunny));
        // rain a day and two hours on is no change within a few hours
        assertEquals(null, WeatherReminder.getWeatherReminder(context, weather(now, 26)));
        // The same view is reused, so this also checks that the sunny text replaces the earlier
        // reminder.
        view.updateWeather(sunny);
        assertEquals("Now it is " + WeatherUtils.getConditionText(context, sunny) + ", temperature "
                + TemperatureFormatter.formatTemperatureWithUnit(context, 20, true) + " .", text.getText().toString());
        // the change coming again is told again
        view.updateWeather(rain);
        // The view does not keep the previous text, so a reminder that was replaced comes back
        // when the change is ahead again.
        assertTrue(text.getText().toString(), text.getText().toString().contains(reminder.substring(0, 5)));
    }

    @Test
    public void hourStripGoesOnPastMidnight() throws Exception {
        // updated at 23:00 in the city, with the hours from midnight on
        WeatherInfo info = weather(0, 99);
        // The private currentTime is overwritten so the strip sees an update time of 23:00 while
        // the hour list begins at 0.
        Field time = WeatherInfoImpl.class.getDeclaredField("currentTime");
        time.setAccessible(true);
        time.setLong(info, 1767308400000L); // 2026-01-01 23:00 UTC
        HourForecastView strip = new HourForecastView(context);
        strip.setData(info);
        // every second hour of the 30
        assertEquals(15, strip.items.length);
        assertEquals(0, strip.items[0].hour);
    }

    @Test
    public void cardGroupTakesItsTwoCardsFromTheLayout() {
        // Children are added in code, so onFinishInflate is called by hand to let the group pick
        // up its two cards.
        CardViewAnimSwitchGroup group = new CardViewAnimSwitchGroup(context, null);
        View next = new View(context);
        group.addView(next);
        group.addView(new View(context));
        group.onFinishInflate();
        // the card under the one shown waits dimmed
        assertEquals(0.8f, next.getAlpha(), 0);
    }

    @Test
    public void cardsKeepUnfilledAdSlotsHiddenAndShowTheSwipeTipOnce() {
        // attached to a window, as in the app: a detached view runs no posted hide
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container has to be attached through setContentView before loadAds, or the hide it
        // posts never runs.
        WeatherDetailCardsContainer cards = new WeatherDetailCardsContainer(activity);
        activity.setContentView(cards);
        cards.loadAds();
        // Running the looper carries out the posted work that hides the empty slots.
        shadowOf(Looper.getMainLooper()).idle();
        // the ad SDK stand-in has no fill: both slots stay hidden
        assertEquals(View.GONE, cards.findViewById(R.id.weather_ad_top_layout).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.weather_ad_list_layout).getVisibility());

        View tip = cards.findViewById(R.id.home_up_tip_iv);
        cards.updateHomeUpTip(true);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Moving the clock nine seconds ahead runs the tip's delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(tip.getVisibility() != View.VISIBLE);
        // A second request to show the tip is ignored, so it appears only once per view.
        cards.updateHomeUpTip(true);
        assertTrue(tip.getVisibility() != View.VISIBLE);
    }
}
