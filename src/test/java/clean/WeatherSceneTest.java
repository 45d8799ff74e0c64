/*
 * Runs the animated weather view and its scenes with native graphics, so the scenes really draw
 * into bitmaps whose pixels can be counted. The view draws on its own HandlerThread, which is
 * reached through the private renderHandler field. Each step moves the main looper clock forward,
 * then idles the render looper so every frame that has come due gets drawn. The remaining cases
 * check that a weather code picks the right scene class and that a switch from day to night posts
 * a type 6 event on the app bus.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.HandlerThread;
import android.view.View;

import com.taldario.lock.weather.feedui.weather.DynamicWeatherView;
import com.taldario.lock.weather.other.SharedPrefs;

import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherSceneTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs a scene on the view's render thread and returns the frame it keeps for sharing. */
    private Bitmap renderFrame(int code) throws Exception {
        DynamicWeatherView view = new DynamicWeatherView(context, null);
        // An exact 360 by 640 size gives the scene a drawing area before the first frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
        view.setFactors(WeatherType.fromCode(code).createScene(null));
        // Called by hand because no window ever creates a surface for this view.
        view.surfaceCreated(view.getHolder());
        // frames are posted with a delay on the looper clock: move it on, and let the render
        // thread draw each frame that is due before going on
        Field handler = DynamicWeatherView.class.getDeclaredField("renderHandler");
        handler.setAccessible(true);
        ShadowLooper render = Shadows.shadowOf(((HandlerThread) handler.get(view)).getLooper());
        for (int i = 0; i < 40; i++) { // frames enough for moving parts to come into view
            // 40 steps of 50 ms give two seconds of looper time.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            render.idle();
        }
        view.pauseAnimation();
        Bitmap frame = view.getDynamicBg();
        assertNotNull(frame);
        // The frame is copied into its own ARGB_8888 bitmap so the later pixel reads do not depend
        // on the view's buffer.
        Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, false);
        return copy;
    }

    @Test
    public void viewKeepsOneFrameLoop() throws Exception {
        // A one-slot array, so the anonymous scene below can increment the count.
        int[] draws = {0};
        DynamicWeatherView view = new DynamicWeatherView(context, null);
        view.layout(0, 0, 360, 640);
        view.surfaceCreated(view.getHolder());
        // The override counts every call and returns false, so the test counts frames no matter
        // what the scene would paint.
        WeatherScene scene = new SnowScene(context) {
            @Override
            public boolean draw(Canvas canvas, DrawArea area, float progress) {
                draws[0]++;
                return false;
            }
        };
        // a weather change, then the page paused and resumed at once
        view.setFactors(scene);
        // Setting the same scene twice, then pausing and resuming at once, are the steps that
        // could start a second frame loop.
        view.setFactors(scene);
        view.pause();
        view.resume();
        Field handler = DynamicWeatherView.class.getDeclaredField("renderHandler");
        handler.setAccessible(true);
        ShadowLooper render = Shadows.shadowOf(((HandlerThread) handler.get(view)).getLooper());
        for (int i = 0; i < 10; i++) { // frames 16 ms apart after a pause, the first due at 48 ms
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            render.idle();
        }
        // Ten 16 ms steps allow at most ten frames from a single loop. More draws than that mean
        // two loops are running.
        assertTrue(draws[0] + " draws", draws[0] <= 10);
    }

    /** Pixels that the given test picks out of the frame. */
    private static int count(Bitmap b, java.util.function.IntPredicate test) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += test.test(b.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void rainAndSnowScenesDrawTheirParts() throws Exception {
        // Code 5 picks the rain scene and code 13 the snow scene, as the class checks in the last
        // test confirm.
        Bitmap rain = renderFrame(5);
        Bitmap snow = renderFrame(13);
        // rain drops are the only strong blue, snow flakes and the turbine the only white
        java.util.function.IntPredicate blue = c -> Color.blue(c) - Color.red(c) > 120;
        java.util.function.IntPredicate white = c -> Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240;
        assertTrue(count(rain, blue) > 20);
        assertEquals(0, count(snow, blue));
        // Snow must have more than 20 white pixels beyond rain, so a white part that both scenes
        // draw cannot pass this check alone.
        assertTrue(count(snow, white) > count(rain, white) + 20);
    }

    public static class Listener {
        /**
         * Set by the bus when an event is delivered, and null until one arrives.
         */
        WeatherEvent last;

        @Subscribe
        public void onEvent(WeatherEvent event) {
            last = event;
        }
    }

    @Test
    public void codeChoosesSceneAndDayNightFlipPostsType6() {
        assertTrue(WeatherType.fromCode(5).createScene(null) instanceof RainScene);
        assertTrue(WeatherType.fromCode(3).createScene(null) instanceof StormScene);
        assertTrue(WeatherType.fromCode(13).createScene(null) instanceof SnowScene);
        assertTrue(WeatherType.fromCode(0).createScene(null) instanceof SandScene);
        assertTrue(WeatherType.fromCode(19).createScene(null) instanceof FogScene);
        assertTrue(WeatherType.fromCode(23).createScene(null) instanceof CloudyScene);
        assertTrue(WeatherType.fromCode(44).createScene(null) instanceof SunnyScene);

        // with no city selected, the stored night mode decides day or night
        SharedPrefs.putBoolean(context, "key_weather_is_night", false);
        WeatherScene scene = WeatherType.fromCode(31).createScene(null);
        scene.initParticles();
        Listener listener = new Listener();
        BusProvider.getInstance(context).getBus().register(listener);
        scene.onThemeChanged();
        // With night mode off, a theme change posts no event.
        assertNull(listener.last);
        SharedPrefs.putBoolean(context, "key_weather_is_night", true);
        scene.onThemeChanged();
        // Unregistered before the assertions, so a failing check leaves no listener on the shared
        // bus.
        BusProvider.getInstance(context).getBus().unregister(listener);
        assertEquals(6, listener.last.type);
        boolean moon = false;
        // After the switch to night, one of the overlays must be a MoonGlow.
        for (SceneBase part : scene.overlays) {
            moon |= part instanceof MoonGlow;
        }
        assertTrue(moon);
    }
}
