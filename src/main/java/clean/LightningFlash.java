/*
 * Shows a lightning icon in a fixed box, in bursts of on/off toggles ten frames apart, each burst
 * followed by 300 dark frames. Every count is in frames, so the rhythm follows the frame rate.
 * While hidden is set, nothing is drawn or counted. draw never reads a config, and createConfig
 * supplies none.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taldario.lock.weather.R;

/**
 * 闪电效果
 */
public class LightningFlash extends SceneBase {
    Bitmap boltBitmap;
    RectF boltBounds;
    int tickCounter = 10;
    int flashCounter = 0;
    Paint paint = new Paint();
    int cooldown = 0;
    int flashesLeft = 3;

    public LightningFlash(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setAlpha(0);
    }

    @Override
    public void release() {
        super.release();
        if (boltBitmap != null && !boltBitmap.isRecycled()) {
            boltBitmap.recycle();
            boltBitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea screenSize, float dt) {
        if (hidden) {
            return true;
        }

        // 初始化闪电位图（如果尚未初始化）
        if (boltBitmap == null || boltBitmap.isRecycled()) {
            this.boltBounds = new RectF();
            // The box spans x 129–291 and y 119–286 of a 360×640 layout, scaled to the screen. On
            // 1080×1920 that is x 387–873 and y 357–858.
            this.boltBounds.left = screenSize.width * 129f / 360f;
            this.boltBounds.right = screenSize.width * 291f / 360f;
            this.boltBounds.top = screenSize.height * 119f / 640f;
            this.boltBounds.bottom = screenSize.height * 286f / 640f;
            this.boltBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lightning_icon);
        }

        // 处理闪电闪烁效果
        if (cooldown <= 0) {
            // 每10帧切换显示状态
            if (tickCounter % 10 == 0) {
                // 判断是否还有闪烁次数
                if (flashesLeft >= 0) {
                    // 切换显示状态
                    if (flashCounter % 2 == 0) {
                        paint.setAlpha(255); // 显示
                    } else {
                        paint.setAlpha(0); // 隐藏
                    }
                    flashCounter--;
                } else {
                    // 完成一组闪烁，进入冷却期
                    cooldown = 300;
                    paint.setAlpha(0);
                }

                // 更新剩余闪烁次数
                flashesLeft--;
            }
        } else {
            // 重置状态变量
            tickCounter = 10;
            flashCounter = 0;
            flashesLeft = 3;
            cooldown--;
        }

        tickCounter--;

        // 绘制闪电
        canvas.drawBitmap(boltBitmap, null, boltBounds, paint);

        return true;
    }

    @Override
    public void update(DrawArea screenSize) {

    }

    @Override
    public ParticleConfig createConfig() {
        return null;
    }
}
