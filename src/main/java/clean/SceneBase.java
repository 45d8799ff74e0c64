/*
 * Abstract base for scene elements that a WeatherScene updates and draws. Subclasses supply
 * update, draw and createConfig. getConfig builds the ParticleConfig lazily on first call and
 * returns that same object until setConfig replaces it. The constructor ignores its argument and
 * takes the context from AppContextHolder, so every element shares that context.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class SceneBase {
        /**
         * Tuning values a subclass reads from its config; wrapAround moves a drawn element back
         * into the area after it leaves through the bottom or the left.
         */
        public static class ParticleConfig {
            public int[] resIds;
            public int count;//总数量
            public int[] altResIds;
            public float offsetX;
            public float offsetY;
            public float scale;
            public float rotation;
            public float fadeSpeed = 0.01f;
            public int bgRes;
            public int spawnCount;
            public float scaleFactorX = 1;
            public float scaleFactorY = 1;
            public int angle;
            public int order;
            public boolean mirrored;

            public void wrapAround(RectF dstRect, DrawArea drawArea, Matrix matrix, RectF src) {
                // An element whose top is below the area is lifted by its bottom: with height 640,
                // top 650 and bottom 700 it moves up 700, to top −50, just above the area.
                if (dstRect.top > drawArea.height) {
                    matrix.postTranslate(0, -dstRect.bottom);
                }
                if (dstRect.right < 0) {
                    matrix.postTranslate(drawArea.width, 0);
                }
            }
        }

        public float posX;
        public float posY;
        /**
         * WeatherScene.drawParticles skips elements that have hidden set.
         */
        public boolean hidden;
        public float scale = 0.8f;
        public float spread = 0.03f;
        public float drift = 0.11f;
        public int layer;
        public boolean randomizeMotion;
        /**
         * WeatherScene.update performs its one-time setup only while this is true.
         */
        public boolean needsInit = true;
        protected Matrix matrix = new Matrix();
        public Context context;
        public void setVisible(boolean visible){
            // The hidden flag is always cleared, whatever the argument.
            hidden = false;
        }
        public abstract void update(DrawArea drawArea);

        public abstract boolean draw(Canvas canvas, DrawArea drawArea,float progress);

        public SceneBase(Context context) {
            this.context = AppContextHolder.getContext();
        }

        public void release() {

        }

        public ParticleConfig config;

        public ParticleConfig getConfig() {
            if (this.config == null) {
                config = createConfig();
            }
            return config;
        }

        public SceneBase setConfig(ParticleConfig config) {
            this.config = config;
            return this;
        }

        public abstract ParticleConfig createConfig();

        public void drawExtra(Canvas canvas, DrawArea drawArea, float animRatio) {

        }


        public Bitmap drawToBitmap(Drawable drawable) {
            // The bitmap takes the drawable's intrinsic size, which is -1 for drawables that have
            // none, and createBitmap then throws. Opaque drawables use RGB_565 and others use
            // ARGB_8888 to keep transparency. The drawable's bounds stay changed afterwards.
            Bitmap result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return result;
        }
    }
