/*
 * Draws one bitmap centred on a fixed point each frame, decoding it lazily on the first draw or
 * after release.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.taldario.lock.weather.R;

/**
 * The sun's halo, the day counterpart of MoonGlow: resIds[0] drawn where the moon stands at night,
 * with fadeSpeed as its alpha.
 */
public class SunHaloScene extends SceneBase {
    Bitmap halo;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SunHaloScene(Context context) {
        super(context);
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea drawArea, float progress) {
        if (halo == null || halo.isRecycled()) {
            halo = BitmapFactory.decodeResource(context.getResources(), getConfig().resIds[0]);
        }
        // A fadeSpeed of 0.5 gives alpha 127; the default of 1 gives 255.
        paint.setAlpha((int) (255 * getConfig().fadeSpeed));
        // Both coordinates scale with the width: a 360 px wide area centres the halo at (281,
        // 118), and a 720 px one at (562, 236).
        float x = drawArea.width * 281 / 360f;
        float y = drawArea.width * 118 / 360f;
        canvas.drawBitmap(halo, x - halo.getWidth() / 2f, y - halo.getHeight() / 2f, paint);
        return true;
    }

    /**
     * Empty because the halo does not move, so draw needs no per-frame state.
     */
    @Override
    public void update(DrawArea drawArea) {
    }

    @Override
    public void release() {
        super.release();
        if (halo != null) {
            halo.recycle();
            halo = null;
        }
    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig();
        config.resIds = new int[]{R.drawable.sunny_sun_halo};
        config.fadeSpeed = 1;
        return config;
    }
}
