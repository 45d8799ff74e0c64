/*
 * Draws a moon bitmap and a halo bitmap centred on the same point near the top right, and can
 * pulse the halo's opacity. resIds[0] is the moon and resIds[1] the halo. fadeSpeed is the moon's
 * opacity and the peak of the halo's, and mirrored turns the pulse on. update sets the alphas and
 * the pulse step. Until it has run, pulseStep is 0 and the halo does not change.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.taldario.lock.weather.R;

/**
 * 月亮渲染效果
 */
public class MoonGlow extends SceneBase {
    /**
     * haloMatrix places the halo, and the inherited matrix places the moon.
     */
    Matrix haloMatrix = new Matrix();
    Paint moonPaint = new Paint();
    Paint haloPaint = new Paint();
    Bitmap moonBitmap;
    Bitmap haloBitmap;
    boolean fadingIn = true;
    /**
     * pulseAlpha is the halo's current opacity, from 0 up to fadeSpeed.
     */
    float pulseAlpha = 1;
    /**
     * Set by update to fadeSpeed/100, so one fade up or down takes 100 frames.
     */
    float pulseStep;

    public MoonGlow(Context context) {
        super(context);
        moonPaint.setAntiAlias(true);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);
        haloPaint.setColor(Color.parseColor("#FFFFFF"));
        hidden = true;
    }

    @Override
    public void release() {
        super.release();
        if (moonBitmap != null && !moonBitmap.isRecycled()) {
            moonBitmap.recycle();
            moonBitmap = null;
        }
        if (haloBitmap != null && !haloBitmap.isRecycled()) {
            haloBitmap.recycle();
            haloBitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea screenSize, float dt) {
        // If either bitmap is missing, both are reloaded and both matrices are rebuilt.
        if(moonBitmap==null || moonBitmap.isRecycled() || haloBitmap==null ||haloBitmap.isRecycled()) {
            this.moonBitmap = BitmapFactory.decodeResource(context.getResources(),getConfig().resIds[0]);
            this.haloBitmap = BitmapFactory.decodeResource(context.getResources(),getConfig().resIds[1]);
            // posY is also scaled by width, so the centre sits at (843, 354) on any 1080 px wide
            // screen, whatever the height.
            float posX = screenSize.width * 281/360f;
            float posY = screenSize.width * 118/360f;
            matrix.reset();
            haloMatrix.reset();
            haloMatrix.postTranslate(posX - haloBitmap.getWidth() / 2, posY - haloBitmap.getHeight() / 2);
            matrix.postTranslate(posX - moonBitmap.getWidth() / 2, posY - moonBitmap.getHeight() / 2);

            // The moon's opacity is fixed at fadeSpeed: 0.4 gives alpha 102.
            moonPaint.setAlpha((int) (255 * getConfig().fadeSpeed));
        }

        if (getConfig().mirrored) {
            // 如果配置了闪烁效果，处理透明度动画
            if (fadingIn) {
                // This makes a triangle wave between 0 and fadeSpeed. With fadeSpeed 1 and a step
                // of 0.01, one cycle takes 200 frames.
                pulseAlpha += pulseStep;
                if (pulseAlpha >= getConfig().fadeSpeed) {
                    pulseAlpha = getConfig().fadeSpeed;
                    fadingIn = false;
                }
            } else {
                pulseAlpha -= pulseStep;
                if (pulseAlpha <= 0) {
                    pulseAlpha = 0;
                    fadingIn = true;
                }
            }

            // 设置halo的透明度
            haloPaint.setAlpha((int) (255 * pulseAlpha));
        }

        // 先绘制月亮本体
        if (moonBitmap != null && !moonBitmap.isRecycled()) {
            // The moon is drawn first, so the halo is laid over it.
            canvas.drawBitmap(moonBitmap, matrix, moonPaint);
        }

        // 再绘制halo光晕
        if (haloBitmap != null && !haloBitmap.isRecycled()) {
            canvas.drawBitmap(haloBitmap, haloMatrix, haloPaint);
        }

        return true; // 始终返回true
    }

    @Override
    public void update(DrawArea screenSize) {
        // This restarts the pulse at full strength and keeps its direction: fadeSpeed 0.4 gives
        // alpha 102 and a step of 0.004.
        moonPaint.setAlpha((int) (255 * getConfig().fadeSpeed));
        haloPaint.setAlpha((int) (255 * getConfig().fadeSpeed));
        pulseAlpha = getConfig().fadeSpeed;
        pulseStep = pulseAlpha / 100;
    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig();
        config.resIds = new int[]{R.drawable.stable_moon, R.drawable.moon_halo};
        config.mirrored = true;

        config.fadeSpeed = 1;
        return config;
    }
}
