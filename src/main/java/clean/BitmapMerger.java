/*
 * Draws one drawable resource, scaled, onto the central area of another and returns the result as
 * a new bitmap the size of the background. Both sources are decoded through a static cache of soft
 * references keyed by resource id. Repeated calls reuse them until the references are cleared or
 * the bitmaps are recycled. One static Paint with anti-aliasing and bitmap filtering is created
 * lazily and shared by all later calls.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import java.lang.ref.SoftReference;

/**
 * 合并两张Bitmap
 */

public class BitmapMerger {

    // 类级 Paint 实例，避免重复创建
    private static Paint paint;
    
    // 添加Bitmap缓存
    private static SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<>();

    /**
     * Returns null when either resource cannot be decoded. If an exception is thrown after the
     * output bitmap is allocated, the catch falls through and that bitmap is returned with
     * whatever had been drawn so far.
     */
    public static Bitmap mergeBitmaps(Context context, int backId, int frontId) {
        Bitmap bitmap = null;
        try {
            // 从缓存获取背景图
            Bitmap back = null;
            SoftReference<Bitmap> backRef = bitmapCache.get(backId);
            if (backRef != null) {
                back = backRef.get();
            }
            // A cleared soft reference or a recycled bitmap forces a fresh decode. The new result
            // replaces the cache entry even when the decode returned null.
            if (back == null || back.isRecycled()) {
                back = BitmapFactory.decodeResource(context.getResources(), backId);
                bitmapCache.put(backId, new SoftReference<>(back));
            }
            
            // 从缓存获取前景图
            Bitmap front = null;
            SoftReference<Bitmap> frontRef = bitmapCache.get(frontId);
            if (frontRef != null) {
                front = frontRef.get();
            }
            if (front == null || front.isRecycled()) {
                front = BitmapFactory.decodeResource(context.getResources(), frontId);
                bitmapCache.put(frontId, new SoftReference<>(front));
            }

            if (back == null || back.isRecycled() || front == null || front.isRecycled()) {
                return null;
            }

            // 创建新的 Bitmap
            bitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 初始化 Paint
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
            }

            // 缓存尺寸，避免重复计算
            int frontLeft = (int) (back.getWidth() * 0.2F);
            int frontTop = (int) (back.getHeight() * 0.2F);
            int frontRight = (int) (back.getWidth() * 0.8F);
            int frontBottom = (int) (back.getHeight() * 0.8F);

            canvas.drawBitmap(back, 0, 0, paint);
            // Example: a 1000 by 500 background gives a target rectangle from (200, 100) to (800,
            // 400), so the whole foreground is stretched to 60% of each side whatever its own
            // aspect ratio.
            canvas.drawBitmap(front, new Rect(0, 0, front.getWidth(), front.getHeight()),
                    new Rect(frontLeft, frontTop, frontRight, frontBottom), paint);
            return bitmap;
        } catch (Exception ignore) {
        }
        return bitmap;
    }
}
