/*
 * Exercises three loading widgets in one test run with native graphics, so the spinner's arc can
 * be read back as real pixels. The overlay is shown and hidden around its image animation, the
 * indeterminate circular spinner is drawn into a bitmap at a fixed sweep, and the building layout
 * is attached to a set-up activity so its staggered rise animation can be sampled frame by frame.
 */
package com.taldario.lock.weather.feedui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.taldario.lock.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void overlaySpinnerAndBuildingsRun() {
        // the overlay, under the names the home page calls it by
        LoadingView loading = new LoadingView(context);
        // startLoading must leave an animation running on the loading image, and stopLoading hides
        // the whole overlay as GONE rather than INVISIBLE.
        loading.startLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(loading.findViewById(R.id.loading_iv).getAnimation());
        loading.stopLoading();
        assertEquals(View.GONE, loading.getVisibility());

        // the spinner, built from the resource defaults, draws its arc
        CircularProgressBar bar = new CircularProgressBar(context, null);
        CircularProgressDrawable spinner = (CircularProgressDrawable) bar.getIndeterminateDrawable();
        spinner.setBounds(0, 0, 48, 48);
        // A 120 degree sweep in a 48 by 48 box paints a third of the ring, so more than 20 pixels
        // with alpha over 200 shows an arc was drawn and the frame is not just transparent
        // background.
        spinner.setCurrentSweep(120);
        Bitmap frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(frame));
        int arc = 0;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                arc += Color.alpha(frame.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(arc > 20);
        // The builder refuses a maximum sweep above a full circle, and 400 degrees is past it.
        assertThrows(IllegalArgumentException.class,
                () -> new CircularProgressDrawable.Builder(context).setMaxSweepAngle(400));

        // each building rises 61 dp on the overshooting curve, staggered
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuildingLayout buildings = new BuildingLayout(activity, null);
        // onFinishInflate is called by hand because the layout is built in code rather than
        // inflated; the 250 ms idle lets the staggered start reach the building_iv_i view so it
        // has an animation to fetch.
        buildings.onFinishInflate();
        activity.setContentView(buildings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Animation rise = buildings.findViewById(R.id.building_iv_i).getAnimation();
        // initialize is given arbitrary sizes so getTransformation can run; the loop then samples
        // every 10 ms up to 400 ms after the start and keeps the most negative vertical
        // translation, matrix entry m[5].
        rise.initialize(10, 10, 10, 10);
        float[] m = new float[9];
        float top = 0;
        for (int ms = 0; ms <= 400; ms += 10) {
            Transformation t = new Transformation();
            rise.getTransformation(rise.getStartTime() + ms, t);
            t.getMatrix().getValues(m);
            top = Math.min(top, m[5]);
        }
        // The rise in pixels, for example -61 at density 1 or -91.5 at density 1.5; the peak must
        // pass it by over a pixel, and the last sample, at 400 ms, must settle within half a pixel
        // of it.
        float lift = -61 * context.getResources().getDisplayMetrics().density;
        assertTrue("overshoots past the top: " + top, top < lift - 1);
        assertEquals(lift, m[5], 0.5f);
    }
}
