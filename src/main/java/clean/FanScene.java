/*
 * Draws a turning wind turbine each frame: a fixed pole hung below a hub point and blades rotated
 * about that hub. The bitmaps are decoded lazily in draw and decoded again whenever
 * WeatherUtils.isNight flips, and release recycles and clears both.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.taldario.lock.weather.R;

/**
 * A wind turbine: blades (resIds) turning on top of a pole (altResIds); index 0 is the day art and
 * 1 the night art.
 */
public class FanScene extends SceneBase {
    Bitmap blades;
    Bitmap pole;
    boolean night;
    float angle;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FanScene(Context context) {
        super(context);
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea drawArea, float progress) {
        // A null or recycled blades bitmap means nothing is loaded yet or release has run, so both
        // bitmaps are decoded again.
        if (blades == null || blades.isRecycled() || night != WeatherUtils.isNight()) {
            // Frees the old pair first, so only one day or night set is held at a time.
            release();
            night = WeatherUtils.isNight();
            int i = night ? 1 : 0;
            blades = BitmapFactory.decodeResource(context.getResources(), getConfig().resIds[i]);
            pole = BitmapFactory.decodeResource(context.getResources(), getConfig().altResIds[i]);
        }
        // The hub sits at (300, 420) of a 360x640 layout, the pole hangs below it.
        float x = drawArea.width * 300 / 360f;
        // On a 720x1280 area the hub lands at (600, 840).
        float y = drawArea.height * 420 / 640f;
        canvas.drawBitmap(pole, x - pole.getWidth() / 2f, y, paint);
        // 3 degrees per frame, wrapping at 360, so one full turn takes 120 frames.
        angle = (angle + 3) % 360;
        matrix.reset();
        // Centre the blades on the hub, then rotate about the hub, so they spin in place.
        matrix.postTranslate(x - blades.getWidth() / 2f, y - blades.getHeight() / 2f);
        matrix.postRotate(angle, x, y);
        canvas.drawBitmap(blades, matrix, paint);
        return true;
    }

    @Override
    public void update(DrawArea drawArea) {
    }

    @Override
    public void release() {
        super.release();
        if (blades != null) {
            blades.recycle();
            blades = null;
        }
        if (pole != null) {
            pole.recycle();
            pole = null;
        }
    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig();
        config.resIds = new int[]{R.drawable.fan_icon_day, R.drawable.fan_icon_night};
        config.altResIds = new int[]{R.drawable.fan_pillor_day, R.drawable.fan_pillor_night};
        return config;
    }
}
