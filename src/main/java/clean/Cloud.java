/*
 * Animates six cloud bitmaps that each rise slowly and fade in and out on a loop. Each draw reads
 * the night flag to set the alpha ceiling and recomputes the cloud anchors from the draw area. On
 * first use it decodes the bitmaps and builds their matrices. It then moves and paints every cloud
 * whose start delay has run out. getCloudAlpha computes a cloud's alpha from how far it has risen,
 * and restarts the cloud once it passes the top of its range.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taldario.lock.weather.R;

public class Cloud extends SceneBase {
    /**
     * Per-cloud state indexed 0 to 5 in the same order as the config's resIds; draw loops over
     * bitmaps.length, so every other array needs at least six slots.
     */
    Matrix[] matrices = new Matrix[6];
    Bitmap[] bitmaps;
    Paint[] paints = new Paint[6];
    RectF[] bounds = new RectF[6];
    RectF[] srcRects = new RectF[6];
    /**
     * Number of draw calls each cloud waits before it starts moving: cloud i waits i × 30, so
     * cloud 5 starts 150 draws after cloud 0 and is not painted until then.
     */
    int[] delays = new int[6];
    float amplitude;
    float step;
    int[] resIds;
    float alphaMax = 1;
    float driftSpeed = DisplayUtils.dpToPx(context, 1f) / 4f;
    float[] xs;
    float[] ys;
    boolean dark;

    public Cloud(Context context) {
        super(context);
        this.amplitude = DisplayUtils.dpToPx(this.context, 5f);
        // Each moving draw lifts a cloud by one hundredth of the amplitude, so it takes about 200
        // draws to climb from one amplitude below its anchor to one amplitude above it.
        this.step = amplitude / 100;
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setAntiAlias(true);
            bounds[i] = new RectF();
            srcRects[i] = new RectF();
            delays[i] = i * 30;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea drawArea, float progress) {
        dark = WeatherUtils.isNight();
        if (dark)
            alphaMax = .4f;
        else
            alphaMax = 1;
        resIds = getConfig().resIds;
        // Anchors are recomputed every draw, but a cloud's matrix keeps its translation until
        // resetCloud, so a new draw area fully takes effect for a cloud only at its next restart.
        layoutClouds(drawArea);
        if (bitmaps == null) {
            bitmaps = new Bitmap[6];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = WeatherUtils.decodeBitmapRgb565(getConfig().resIds[i], context);
                matrices[i] = new Matrix();
                // Clouds start one amplitude below their anchor, where getCloudAlpha gives alpha
                // 0.
                matrices[i].postTranslate(xs[i], ys[i] + amplitude);
                srcRects[i].set(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
            }
        }
        for (int i = 0; i < bitmaps.length; i++) {
            if (delays[i] <= 0) {
                matrices[i].postTranslate(0, -step);
                // The bounds must be mapped before getCloudAlpha, which reads the moved top edge.
                matrices[i].mapRect(bounds[i], srcRects[i]);
                paints[i].setAlpha((int) (255 * getCloudAlpha(i)));
                canvas.drawBitmap(bitmaps[i], matrices[i], paints[i]);
            } else {
                delays[i]--;
            }
        }
        return true;
    }

    private float getCloudAlpha(int i) {
        float offsetY = ys[i] - bounds[i].top;
        if (offsetY > amplitude) {
            resetCloud(i);
        }
        // Alpha falls linearly with distance from the anchor: with alphaMax 0.4 and offsetY at
        // half the amplitude, alpha is 0.4 − 0.2 = 0.2, painted as 51. On the draw that triggers a
        // reset the old offset is still used, so alpha is 0.
        return alphaMax - Math.min(alphaMax, Math.abs(offsetY / amplitude) * alphaMax);
    }

    private void resetCloud(int i) {
        matrices[i].reset();
        matrices[i].postTranslate(xs[i], ys[i] + amplitude);
    }

    private void layoutClouds(DrawArea drawArea) {
        xs = new float[6];
        ys = new float[6];
        // Anchors are fractions of the area: on a 720 × 1280 area cloud 0 sits at x = 720 × 107 /
        // 360 = 214 and y = 1280 × 60 / 640 = 120.
        xs[0] = drawArea.width * 107 / 360F;
        ys[0] = drawArea.height * 60 / 640F;

        xs[1] = drawArea.width * 176 / 360F;
        ys[1] = drawArea.height * 156 / 640F;

        xs[2] = drawArea.width * 16 / 360F;
        ys[2] = drawArea.height * 195 / 640F;

        xs[3] = drawArea.width * 216 / 360F;
        ys[3] = drawArea.height * 149 / 640F;

        xs[4] = drawArea.width * 0 / 360F;
        ys[4] = drawArea.height * 306 / 640F;

        // Cloud 5 is placed a fixed 141 dp in from the right edge instead of at a fraction of the
        // width.
        xs[5] = drawArea.width - DisplayUtils.dpToPx(context, 141f);
        ys[5] = drawArea.height * 306 / 640F;
    }

    @Override
    public void release() {
        super.release();
        // After release the next draw decodes again and recreates the matrices, restarting every
        // cloud with its start delay again.
        if (bitmaps != null && bitmaps.length > 0) {
            boolean needClear = false;
            for (int i = 0; i < bitmaps.length; i++) {
                delays[i] = i * 30;
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                    needClear = true;
                }
            }
            if (needClear)
                bitmaps = null;
        }
    }

    @Override
    public void update(DrawArea drawArea) {

    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig();
        // draw decodes resIds[0] through resIds[5], so any config supplied through setConfig needs
        // at least six ids.
        config.resIds = new int[]{
                R.drawable.cloud_1,
                R.drawable.cloud_2,
                R.drawable.cloud_3,
                R.drawable.cloud_4,
                R.drawable.cloud_5,
                R.drawable.cloud_6
        };
        return config;
    }
}
