/*
 * Draws each forecast chart view with native graphics and checks that pixels or recorded draw
 * calls appear, using Tokyo weather loaded from the local server. It covers the unit-change event
 * arriving through the bus, short forecasts of two days or a few hours, and new data replacing old
 * data in a view that has already drawn. assertDraws measures and lays out a view, then draws it
 * through the whole reveal animation. Recorder catches drawText and drawPath calls so their text
 * and curve width can be checked.
 */
package com.taldario.lock.weather.feedui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import clean.BusProvider;
import clean.TemperatureFormatter;
import clean.WeatherEvent;
import clean.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
// a 1080 px wide phone: the charts scale their sizes by the screen width over 360
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastChartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chartsDrawTheServersForecast() throws Exception {
        // Each test loads over the network, so each one needs the server address and fresh statics
        // that setUp provides.
        WeatherTestSupport.setUp();
        WeatherInfo info = WeatherTestSupport.load(
                new WeatherManager.WeatherRequest(WeatherTestSupport.city("104", "Tokyo"), "test")).info;

        DailyDetailForecastView detail = new DailyDetailForecastView(context, null);
        detail.setData(info);
        assertDraws(detail);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] redraws = {0};
        // This anonymous subclass counts invalidate calls. It is attached to an activity so the
        // strip, by the comment below, registers on the bus.
        HourForecastView hours = new HourForecastView(activity) {
            @Override
            public void invalidate() {
                redraws[0]++;
                super.invalidate();
            }
        };
        activity.setContentView(hours);
        hours.setData(info);
        assertDraws(hours);
        // the attached strip hears the unit-change event, and redraws only when the unit changed
        redraws[0] = 0;
        BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(2));
        // The count is checked right after post with no looper idle, so the bus must deliver on
        // the posting thread.
        assertEquals(0, redraws[0]);
        TemperatureFormatter.setTemperatureUnit(context, 0);
        BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(2));
        assertEquals(1, redraws[0]);
        HourlyForecastView hourly = new HourlyForecastView(context, null);
        hourly.setData(info);
        assertDraws(hourly);
        DailyForecastView daily = new DailyForecastView(context, null);
        daily.setData(info.getDailyForecasts());
        assertDraws(daily);
        SunRiseSetView sun = new SunRiseSetView(context, null);
        sun.setData(info);
        assertDraws(sun);
    }

    @Test
    public void chartsTakeShortForecastsNewDataAndTheUnit() throws Exception {
        WeatherTestSupport.setUp();
        WeatherInfo info = WeatherTestSupport.load(
                new WeatherManager.WeatherRequest(WeatherTestSupport.city("104", "Tokyo"), "test")).info;
        // The test relies on getDailyForecasts returning the info's own list, so trimming it
        // shortens what the views read. week keeps a copy of all the days.
        List<WeatherInfo.Daily> days = info.getDailyForecasts(), week = new ArrayList<>(days);
        WeatherInfo.Daily today = days.get(0);
        // The field is looked up on the concrete class, since nightCode is not part of the Daily
        // interface.
        Field night = today.getClass().getDeclaredField("nightCode");
        night.setAccessible(true);
        night.setInt(today, 11); // a rainy night after a day of another sky
        days.subList(2, days.size()).clear(); // today and tomorrow left

        DailyDetailForecastView detail = new DailyDetailForecastView(context, null);
        detail.setData(info);
        Bitmap frame = assertDraws(detail);
        // today's column: the day icon at 80 units, the night icon at 271 (3 px a unit)
        assertNotEquals(frame.getPixel(108, 240), frame.getPixel(108, 813));
        Recorder shown = new Recorder(detail);
        assertTrue(shown.curveWidth > 0);
        // The wind text is drawn as the raw speed followed by the speed unit.
        assertTrue(shown.texts.contains(today.getWindSpeed() + WeatherUtils.getSpeedUnit(context)));
        // a unit change shows the temperatures in the new unit
        TemperatureFormatter.setTemperatureUnit(context, 0);
        // The handler is called directly, with no bus, because this view is not attached.
        detail.onEventMainThread(new WeatherEvent().setType(2));
        assertTrue(new Recorder(detail).texts.contains(TemperatureFormatter.convert(context, today.getHighTemp()) + "\u00B0"));

        DailyForecastView daily = new DailyForecastView(context, null);
        // Two days draw a short curve before the full week replaces it.
        daily.setData(week.subList(0, 2));
        assertTrue(new Recorder(daily).curveWidth > 0);
        // new data: the curve runs through its five columns, 216 px apart
        daily.setData(week);
        // Five columns 216 px apart span 4 * 216 = 864 px, so a width over 800 shows the new data
        // replaced the old points.
        assertTrue(new Recorder(daily).curveWidth > 800);
        // The unit is set back to 1 before the event, so the texts are checked against the unit
        // that conversion uses.
        TemperatureFormatter.setTemperatureUnit(context, 1);
        daily.onEventMainThread(new WeatherEvent().setType(2));
        // today's date and weekday, then its high above its low
        assertEquals(Arrays.asList(TemperatureFormatter.convert(context, week.get(0).getHighTemp()) + "\u00B0",
                TemperatureFormatter.convert(context, week.get(0).getLowTemp()) + "\u00B0"), new Recorder(daily).texts.subList(2, 4));

        HourlyForecastView hourly = new HourlyForecastView(context, null);
        // This is the info's own hourly list again: entries 6 to 23 are cut out for a first,
        // shorter draw and appended again afterwards.
        List<WeatherInfo.Hourly> hours = info.getHourlyForecasts(), later = new ArrayList<>(hours.subList(6, 24));
        hours.subList(6, 24).clear();
        hourly.setData(info);
        assertTrue(new Recorder(hourly).curveWidth > 0); // on the first draw
        hours.addAll(later);
        hourly.setData(info);
        // A width over 2000 px, nearly twice the screen, shows the second setData rebuilt the
        // curve from the longer list.
        assertTrue(new Recorder(hourly).curveWidth > 2000);
    }

    /** Draws a view once on a 1080 px canvas that keeps the texts drawn and the widest path's width. */
    private static class Recorder extends Canvas {
        /**
         * Field initializers run after the Canvas constructor returns but before the draw in the
         * constructor body, so drawText never finds texts null.
         */
        final List<String> texts = new ArrayList<>();
        float curveWidth;

        Recorder(View view) {
            // The canvas has its own 1080 x 1200 bitmap and the view is laid out to the same size,
            // so recording happens inside the constructor.
            super(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888));
            view.layout(0, 0, 1080, 1200);
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // Bounds are computed exactly, and the widest path of the draw is kept, so axes or
            // icons narrower than the curve do not lower it.
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            curveWidth = Math.max(curveWidth, bounds.width());
        }
    }

    private static Bitmap assertDraws(View view) {
        // AT_MOST lets a view choose a size up to 1080 px in each direction.
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        // A size of at least 1 keeps createBitmap from failing on a view that measured to zero.
        int width = Math.max(view.getMeasuredWidth(), 1), height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // through the 40-frame reveal; later frames draw from the points the first one built
        for (int i = 0; i < 41; i++) {
            // The same bitmap is drawn over every time, so it ends up holding the last frame on
            // top of the earlier ones.
            view.draw(new Canvas(bitmap));
        }
        int drawn = 0;
        // Every second pixel in each direction is sampled, a quarter of them, and a
        // non-transparent pixel counts as drawn; 2000 of those rules out a near-empty frame.
        for (int x = 0; x < width; x += 2) {
            for (int y = 0; y < height; y += 2) {
                if (bitmap.getPixel(x, y) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(view.getClass().getSimpleName() + " drew nothing", drawn > 2000);
        return bitmap;
    }
}
