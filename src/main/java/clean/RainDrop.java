/*
 * Draws one falling sprite. update picks a random drop image and puts it at the bottom-right
 * corner, and each drawExtra call adds the config offsets to the matrix and draws the sprite. draw
 * runs update first whenever the bitmap is missing, so a released drop restarts from the corner.
 * The position lives in the matrix and builds up across frames rather than being recomputed.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.taldario.lock.weather.R;

import java.util.Random;

/**
 * Single sprite moved by the config offsets each frame and wrapped at the area edges.
 */
public class RainDrop extends SceneBase {
    /**
     * srcRect is the bitmap's own size; dstRect is that box mapped through the matrix and
     * refreshed every frame.
     */
    RectF dstRect, srcRect;
    Bitmap bitmap;
    Paint paint = new Paint();
    /**
     * A random pick in [0, count) made by update; the bitmap drawn is resIds[index %
     * resIds.length].
     */
    int index;
    Random random = new Random();

    public RainDrop(Context context) {
        super(context);
        // Makes the owning WeatherScene give this particle a random start area on its first
        // update.
        randomizeMotion = true;
        srcRect = new RectF();
        dstRect = new RectF();
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        super.release();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea drawArea, float progress) {
        if (bitmap == null || bitmap.isRecycled()) {
            update(drawArea);
        }
        // fadeSpeed is passed as the alpha progress; the default config sets 1, which is fully
        // opaque.
        drawExtra(canvas, drawArea,getConfig().fadeSpeed);
        return true;
    }

    @Override
    public void update(DrawArea drawArea) {
        // count must be positive for nextInt. The resource is picked by index modulo resIds
        // length, so 60 indexes cycle through 7 drops.
        index = random.nextInt(getConfig().count);
        if (getConfig().resIds != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), getConfig().resIds[(index) % (getConfig().resIds.length)]);
        } else {
            Drawable myDrawable = Drawables.getTintedDrawable(context, R.drawable.shape_white, Color.WHITE);
            bitmap = drawToBitmap(myDrawable);
        }

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Puts the scaled sprite's bottom-right corner at (width, height). For example, an area of
        // 300x500 with a 20x40 sprite gives (280, 460).
        posX = drawArea.width;
        posY = drawArea.height;
        matrix.reset();
        matrix.setScale(getConfig().scale, getConfig().scale);
        // Rotation is applied after scaling, so dstRect below is the rotated, scaled box and the
        // corner placement uses its true size.
        if (getConfig().rotation!=0) {
            matrix.postRotate(getConfig().rotation);
        }
        matrix.mapRect(dstRect,srcRect);
        posX -= dstRect.width();
        posY -= dstRect.height();
        // The translation is added last, after the size is known, so the offset is neither scaled
        // nor rotated.
        matrix.postTranslate(posX, posY);
    }

    @Override
    public ParticleConfig createConfig() {
        ParticleConfig config = new ParticleConfig();
        config.count = 60;
        config.resIds = new int[]{
                R.drawable.rain_drop_1,
                R.drawable.rain_drop_2,
                R.drawable.rain_drop_3,
                R.drawable.rain_drop_4,
                R.drawable.rain_drop_5,
                R.drawable.rain_drop_6,
                R.drawable.rain_drop_7
        };
        config.offsetY = 10;
        config.bgRes = R.drawable.bg_moderate_rain_day;
        config.scale = 1;
        config.spawnCount = 50;
        config.fadeSpeed = 1;
        return config;
    }

    @Override
    public void drawExtra(Canvas canvas, DrawArea drawArea, float progress) {
        // Offsets add up frame after frame; the default offsetY of 10 moves the drop 10 px down
        // per frame.
        matrix.postTranslate(getConfig().offsetX, getConfig().offsetY);
        // Remapped after the move so wrapAround sees this frame's bounds rather than the last
        // frame's.
        matrix.mapRect(dstRect, srcRect);
        getConfig().wrapAround(dstRect, drawArea, matrix, srcRect);
        //渐变
        if (progress < 1) {
            // Example: progress 0.5 gives alpha 127; progress above 1 leaves the last alpha
            // untouched.
            paint.setAlpha((int) (progress * 255));
        } else if(progress==1&&paint.getAlpha()!=255){
            paint.setAlpha(255);
        }
        // Re-decodes after release; this path needs resIds to be set.
        if(bitmap==null||bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), getConfig().resIds[(index) % (getConfig().resIds.length)]);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
