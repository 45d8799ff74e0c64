package com.taldario.lock.weather.feedui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import clean.BusProvider;
import clean.TemperatureFormatter;
import clean.WeatherEvent;

@RunWith(RobolectricTestRunner.class)
// a 1080 px wide phone: the charts scale their sizes by the screen width over 360
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastChartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chartsDrawTheServersForecast() throws Exception {
        WeatherTestSupport.setUp();
        WeatherInfo info = WeatherTestSupport.load(
                new WeatherManager.WeatherRequest(WeatherTestSupport.city("104", "Tokyo"), "test")).info;

        DailyDetailForecastView detail = new DailyDetailForecastView(context, null);
        detail.setData(info);
        assertDraws(detail);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] redraws = {0};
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

    private static void assertDraws(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        int width = Math.max(view.getMeasuredWidth(), 1), height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // through the 40-frame reveal; later frames draw from the points the first one built
        for (int i = 0; i < 41; i++) {
            view.draw(new Canvas(bitmap));
        }
        int drawn = 0;
        for (int x = 0; x < width; x += 2) {
            for (int y = 0; y < height; y += 2) {
                if (bitmap.getPixel(x, y) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(view.getClass().getSimpleName() + " drew nothing", drawn > 2000);
    }
}
