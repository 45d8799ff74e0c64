/*
 * Draws a fog bitmap that slides right by half a pixel per frame and is moved back to the left
 * once it has left the screen. The day or night image is chosen only when the bitmap is
 * (re)loaded. The placement goes into the shared matrix, which update clears.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taldario.lock.weather.R;

/**
 * 雾层效果
 */
public class FogLayer extends SceneBase {
    int topMargin;
    Bitmap fogBitmap;
    Paint paint = new Paint();
    RectF sourceBounds;
    RectF mappedBounds;

    public FogLayer(Context context) {
        super(context);
        paint.setAntiAlias(true);
        sourceBounds = new RectF();
        mappedBounds = new RectF();
        topMargin = DisplayUtils.dpToPx(context, 60);
    }

    @Override
    public void release() {
        super.release();
        if (fogBitmap != null && !fogBitmap.isRecycled()) {
            fogBitmap.recycle();
            fogBitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea screenSize, float dt) {
        // 创建雾气位图（如果尚未创建）
        if (fogBitmap == null || fogBitmap.isRecycled()) {
            // resIds[0] is the day image and resIds[1] the night image. The time of day is read
            // only here, so a day/night flip changes the image only after release.
            int resId = WeatherUtils.isNight() ? getConfig().resIds[1] : getConfig().resIds[0];
            fogBitmap = WeatherUtils.decodeBitmapRgb565(resId,context);

            // 设置雾气源区域
            sourceBounds.set(0, topMargin, (int) screenSize.width, (int) screenSize.height - topMargin);

            // 应用矩阵变换
            matrix.mapRect(mappedBounds, sourceBounds);

            // 将雾气居中放置
            matrix.postTranslate(screenSize.width / 2 - mappedBounds.width() / 2,
                    screenSize.height / 2 - mappedBounds.height() / 2 + topMargin);
        }

        // Each frame's half pixel stacks in the matrix, so the fog keeps moving until the wrap.
        matrix.postTranslate(0.5f, 0); // 向右移动

        // 处理边界环绕效果
        matrix.mapRect(mappedBounds, sourceBounds);
        getConfig().wrapAround(mappedBounds, screenSize, matrix, sourceBounds);

        // 绘制雾气
        canvas.drawBitmap(fogBitmap, matrix, paint);

        return true; // 总是返回true
    }

    @Override
    public void update(DrawArea screenSize) {
        // This clears all drift and the centring offset. The centring in draw runs again only when
        // the bitmap is reloaded.
        matrix.reset();
    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig() {
            // 当雾气越出屏幕右侧时，将其移到左侧进行环绕处理
            @Override
            public void wrapAround(RectF mappedBounds, DrawArea screenSize, Matrix matrix, RectF sourceBounds) {
                // 只处理横向环绕
                if (mappedBounds.left > screenSize.width) {
                    // Shifting left by the right edge puts that edge at x 0, so the fog restarts
                    // just off the left side and slides back in.
                    matrix.postTranslate(-mappedBounds.right, 0);
                }
            }
        };

        config.resIds = new int[]{R.drawable.fog_day, R.drawable.fog_night};
        return config;
    }
}
