/*
 * Draws ten white dots at fixed fractions of the screen, each twinkling between opaque and clear.
 * Star i first waits 50·i frames, then changes its alpha by fadeSpeed each frame and turns round
 * at 0 and 1. Positions, delays and alphas are set on the first draw or after release. One paint
 * is shared, so each star sets its alpha just before it is drawn.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.taldario.lock.weather.R;

public class StarField extends SceneBase {
    Paint paint = new Paint();
    Bitmap starBitmap;
    PointF[] starPoints;
    boolean[] twinkleDirection;
    float[] alpha;

    int[] twinkleOffset;
    /**
     * The constructor sizes the four per-star arrays from this value. The position setup writes
     * exactly ten entries.
     */
    int starCount = 10;
    int spread2;
    float dpUnit;
    int starSize;

    public StarField(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        this.spread2 = DisplayUtils.dpToPx(context, 120);
        this.dpUnit = DisplayUtils.dpToPx(context, 1);
        this.starPoints = new PointF[starCount];
        this.twinkleOffset = new int[starCount];
        this.twinkleDirection = new boolean[starCount];
        this.alpha = new float[starCount];
        hidden = true;
        starSize = DisplayUtils.dpToPx(context,2);
    }

    @Override
    public void release() {
        super.release();
        if (starBitmap != null && !starBitmap.isRecycled()) {
            starBitmap.recycle();
            starBitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea screenSize, float dt) {
        // 如果星星不应该显示，则直接返回
        if (hidden) {
            return true;
        }

        // 如果位图尚未初始化，则创建和设置位置
        if (starBitmap == null || starBitmap.isRecycled()) {
            this.starBitmap = drawToBitmap(context.getResources().getDrawable(getConfig().resIds[0]));
            this.starBitmap = Bitmap.createScaledBitmap(starBitmap,starSize,starSize,true);

            // 设置星星位置
            this.starPoints[0] = new PointF(screenSize.width * 168 / 360f, screenSize.height * 110 / 640f);
            this.starPoints[1] = new PointF(screenSize.width * 224 / 360f, screenSize.height * 84 / 640f);
            this.starPoints[2] = new PointF(screenSize.width * 332 / 360f, screenSize.height * 68 / 640f);
            this.starPoints[3] = new PointF(screenSize.width * 328 / 360f, screenSize.height * 132 / 640f);
            this.starPoints[4] = new PointF(screenSize.width * 248 / 360f, screenSize.height * 188 / 640f);
            this.starPoints[5] = new PointF(screenSize.width * 322 / 360f, screenSize.height * 225 / 640f);
            this.starPoints[6] = new PointF(screenSize.width * 274 / 360f, screenSize.height * 273 / 640f);
            this.starPoints[7] = new PointF(screenSize.width * 192 / 360f, screenSize.height * 325 / 640f);
            this.starPoints[8] = new PointF(screenSize.width * 134 / 360f, screenSize.height * 382 / 640f);
            this.starPoints[9] = new PointF(screenSize.width * 254 / 360f, screenSize.height * 361 / 640f);

            // 初始化闪烁延迟
            for (int i = 0; i < twinkleOffset.length; i++) {
                // The delays are 0, 50, … up to 450 frames, so the stars start one after another.
                twinkleOffset[i] = i * 50;
            }

            // 初始化透明度
            for (int i = 0; i < alpha.length; i++) {
                // twinkleDirection starts false, so every star first fades out from fully opaque.
                alpha[i] = 1;
            }
        }

        // 绘制每个星星
        for (int i = 0; i < starPoints.length; i++) {
            // 更新闪烁状态
            if (twinkleOffset[i] <= 0) {
                // 处理淡入淡出效果
                if (twinkleDirection[i]) { // 淡入
                    // With fadeSpeed 1/200, each fade takes 200 frames and a full twinkle takes
                    // 400.
                    alpha[i] += getConfig().fadeSpeed;
                    if (alpha[i] >= 1f) {
                        alpha[i] = 1f;
                        twinkleDirection[i] = false;
                    }
                } else { // 淡出
                    alpha[i] -= getConfig().fadeSpeed;
                    if (alpha[i] <= 0f) {
                        alpha[i] = 0f;
                        twinkleDirection[i] = true;
                    }
                }

                // 更新画笔透明度
                if (alpha[i] < 1) {
                    // Alpha 0.5 gives 127. Because the paint is shared, the previous star's value
                    // is overwritten.
                    paint.setAlpha((int) (255 * alpha[i]));
                } else if (alpha[i] == 1 && paint.getAlpha() != 255) {
                    paint.setAlpha(255);
                }
            } else {
                // The delay counts down by one per frame until it reaches zero.
                twinkleOffset[i]--;
                // A star still waiting shows at its own alpha, not the last star's.
                paint.setAlpha((int) (255 * alpha[i]));
            }

            // 在星星位置绘制小白点
            canvas.drawCircle(starPoints[i].x, starPoints[i].y, starSize, paint);
        }

        return true;
    }

    @Override
    public void update(DrawArea screenSize) {

    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig particleConfig = new ParticleConfig();
        particleConfig.resIds = new int[]{R.drawable.shape_white};
        particleConfig.fadeSpeed = 1 / 200f;
        return particleConfig;
    }
}
