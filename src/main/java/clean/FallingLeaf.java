/*
 * Draws one sprite that drifts across the screen and rocks back and forth a little on each frame.
 * On the first draw, or after release has recycled the bitmap, it picks a random slot, loads one
 * of two images by the slot's parity, and places the sprite by the slot. Each frame then adds a
 * drift and a turn to the shared matrix and re-maps the bounds. The config's wrapAround then moves
 * the sprite back on screen. The config supplies the images, drift, turn, opacity and slot count.
 */
package clean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taldario.lock.weather.R;

import java.util.Random;

/**
 * 落叶效果
 */
public class FallingLeaf extends SceneBase {
    Bitmap leafBitmap;
    RectF srcBounds;
    RectF dstBounds;
    int variant = 0;
    int frameCounter = 10;
    int minY;
    // 随机数生成器
    Random random = new Random();
    // 随机路径偏移值
    float translateX;
    float translateY;
    long lastTime = 0;

    Paint paint = new Paint();

    long swayPeriod = 5 * 1000;
    float startY;
    float startX;

    public FallingLeaf(Context context) {
        super(context);
        paint.setAntiAlias(true);
        srcBounds = new RectF();
        dstBounds = new RectF();
        minY = DisplayUtils.dpToPx(context, 90);
    }

    @Override
    public void release() {
        super.release();
        if (leafBitmap != null && !leafBitmap.isRecycled()) {
            leafBitmap.recycle();
            leafBitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea screenSize, float dt) {
        // 初始化叶子（如果尚未初始化）
        if (leafBitmap == null || leafBitmap.isRecycled()) {
            // nextInt throws if count is zero or less, so the config must give a positive count.
            // Because slot parity picks the image, resIds needs at least two entries.
            int slot = random.nextInt(getConfig().count);
            Resources resources = context.getResources();
            // 加载叶子位图
            this.leafBitmap = BitmapFactory.decodeResource(resources, getConfig().resIds[slot % 2]);
            // 设置源图像边界
            srcBounds.set(0, 0, leafBitmap.getWidth(), leafBitmap.getHeight());
            variant = slot % 2;

            // 设置叶子的起始位置
            startX = (getConfig().count - (slot == 0 ? 1 : slot)) <= 0 ? screenSize.width * 1 / getConfig().count : screenSize.width * (getConfig().count - (slot == 0 ? 1 : slot)) / getConfig().count;
            startY = (slot == 0 ? 1 : slot) * screenSize.height / getConfig().count;

            // The shift is added, not clamped: a start of 213 px with a minY of 270 px becomes 483
            // px.
            if (startY < minY) {
                startY += minY;
            }

            // 应用缩放并映射源边界到目标边界
            matrix.reset();
            matrix.setScale(getConfig().scale, getConfig().scale);
            matrix.mapRect(dstBounds, srcBounds);

            // Centres the unscaled bitmap on the start point. The translate is applied after the
            // scale.
            translateX = startX - leafBitmap.getWidth() / 2;
            translateY = startY - leafBitmap.getHeight() / 2;

            // 应用平移
            matrix.postTranslate(translateX, translateY);

        }

        // Here fadeSpeed is a fixed opacity from 0 to 1: 0.6 gives alpha 153.
        paint.setAlpha((int) (255 * getConfig().fadeSpeed));

        new Random(getConfig().count);

        float rotation = getConfig().rotation;

        // frameCounter counts down from 10 past zero, and Java's remainder is zero on 6, 0, −6 and
        // so on. So five frames in six turn by −rotation and one turns by +rotation, and offsetY
        // flips sign on that same frame.
        variant = frameCounter % 6;
        rotation = variant != 0 ? -rotation : rotation;

        float offsetY = frameCounter % 6 == 0 ? -getConfig().offsetY : getConfig().offsetY;

        frameCounter--;

        // 应用平移和旋转
        matrix.postTranslate(getConfig().offsetX, offsetY);
        // The pivot is the centre of dstBounds as last mapped, so the sprite turns about itself.
        matrix.postRotate(rotation, dstBounds.right - dstBounds.width() / 2, dstBounds.bottom - dstBounds.height() / 2);

        // 更新dstBounds为变换后的边界
        matrix.mapRect(dstBounds, srcBounds);

        // 处理环绕效果
        getConfig().wrapAround(dstBounds, screenSize, matrix, srcBounds);

        // 绘制叶子
        canvas.drawBitmap(leafBitmap, matrix, paint);

        return true;
    }

    @Override
    public void update(DrawArea screenSize) {


    }

    @Override
    public ParticleConfig createConfig() {
        // 创建配置对象
        ParticleConfig config = new ParticleConfig() {
            // 自定义环绕处理方法
            @Override
            public void wrapAround(RectF mappedBounds, DrawArea screenSize, Matrix matrix, RectF sourceBounds) {
                // Once the sprite is fully below the screen, shifting up by its bottom puts its
                // bottom at y 0, just above the top edge.
                if (mappedBounds.top > screenSize.height) {
                    matrix.postTranslate(0, -mappedBounds.bottom);
                }
                // Example: on a 1080 px screen, a 100 px sprite whose right edge is at −1 moves to
                // span 1079–1179, so it comes back in at the right edge.
                if (mappedBounds.right < 0) {
                    matrix.postTranslate(screenSize.width + mappedBounds.width(), 0);
                }
            }
        };
        config.resIds = new int[]{
                R.drawable.large_tree,
                R.drawable.small_tree
        };
        config.rotation = 10;
        config.offsetX = -1;
        config.offsetY = -0.5f;
        config.count = 9;
        config.scale = 1;
        return config;
    }
}
