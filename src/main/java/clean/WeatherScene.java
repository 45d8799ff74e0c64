/*
 * Base for a full weather scene: a background plus two lists of child SceneBase elements,
 * particles and overlays. Each draw first runs the one-time child setup in update, then the
 * updateScene hook, then the background if showBackground is set. It then paints every non-hidden
 * particle followed by every non-hidden overlay. Subclasses add children in initParticles and may
 * override drawBackground.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.taldario.lock.weather.R;

import java.util.ArrayList;
import java.util.Random;

public abstract class WeatherScene extends SceneBase {
    private Paint paint;
    /**
     * Particles are inserted at index 0 and drawn from index 0, so the newest particle is painted
     * first, beneath earlier ones. Overlays are appended and painted above all particles in the
     * order added.
     */
    public ArrayList<SceneBase> particles;
    public boolean dimmed;
    public int baseSize;
    public ArrayList<SceneBase> overlays = new ArrayList<>();
    public boolean showBackground = true;
    public boolean paused = false;
    public float sway;
    public float swayStep;
    public int emitCount;
    public void onThemeChanged() {
    }

    public abstract void updateScene();

    public abstract int getBackgroundRes();

    Random random;

    public WeatherScene(Context context) {
        super(context);
        particles = new ArrayList<>();
        random = new Random();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //这个值没有变化，直接在这里获取缓存
        baseSize = DisplayUtils.dpToPx(this.context, 110f);
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        for (int i = 0; i < overlays.size(); i++) {
            // SceneBase.setVisible clears hidden whatever it is passed, so unless a child
            // overrides it, every child is shown again.
            overlays.get(i).setVisible(dimmed);
        }
        for (int i = 0; i < particles.size(); i++) {
            particles.get(i).setVisible(dimmed);
        }
    }

    @Override
    public void update(DrawArea drawArea) {
        // needsInit is never set back to true in this class, so this setup runs once per scene,
        // even across release.
        if (needsInit) {
            needsInit = false;
            if (particles != null && particles.size() > 0) {
                for (int i = 0; i < particles.size(); i++) {
                    SceneBase p = particles.get(i);
                    if (p != null && p.randomizeMotion) {
                        // Each randomized particle gets a made-up area: with a seed of 14, x is
                        // width × 0.15 × 2 = 0.3 × width and y is height × 0.05 × 14 = 0.7 ×
                        // height. A remainder of 0 counts as 1.
                        int randomSeed = random.nextInt(particles.size());
                        float x = drawArea.width * .15f * (randomSeed % 12 == 0 ? 1 : randomSeed % 12);
                        float y = drawArea.height * .05f * (randomSeed % 20 == 0 ? 1 : randomSeed % 20);
                        p.update(new DrawArea(x, y));
                    }
                }
            }

            if (overlays != null && overlays.size() > 0) {
                for (int i = 0; i < overlays.size(); i++) {
                    SceneBase part = overlays.get(i);
                    if (part != null) {
                        // Overlays get a copy, so they cannot change the caller's area.
                        part.update(drawArea.copy());
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
        resetParticles();
    }

    @Override
    public SceneBase.ParticleConfig createConfig() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        config.bgRes = R.drawable.bg_moderate_rain_day;
        return config;
    }

    @Override
    public boolean draw(Canvas canvas, DrawArea drawArea, float progress) {
        update(drawArea);
        updateScene();
        if (showBackground) {
            drawBackground(canvas, drawArea, 1f);
        }
        drawParticles(canvas, drawArea, progress);
        return true;
    }

    public abstract void initParticles();

    Bitmap bitmap;

    public void drawBackground(Canvas canvas, DrawArea drawArea, float progress) {
        if (getBackgroundRes() != 0) {
            if (progress != 1f) {
                // progress scales the paint alpha, so 0.5 gives 127; draw always passes 1, which
                // gives full alpha.
                paint.setAlpha((int) (255 * progress));
            } else {
                paint.setAlpha(255);
            }
            if (bitmap == null) {
                // The bitmap is decoded once and kept, so a later change in getBackgroundRes is
                // not picked up.
                bitmap = BitmapFactory.decodeResource(context.getResources(), getBackgroundRes());
            }
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, (int) drawArea.width, (int) drawArea.height), paint);
        }
    }

    private void resetParticles() {
        if (particles != null && particles.size() > 0) {
            for (int i = 0; i < particles.size(); i++) {
                // Children are released but stay in the lists, so the next draw uses them again.
                particles.get(i).release();
            }
        }
        if (overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); i++) {
                overlays.get(i).release();
            }
        }
    }

    private void drawParticles(Canvas canvas, DrawArea drawArea, float progress) {
        if (particles != null && particles.size() > 0) {
            for (int i = 0; i < particles.size(); i++) {
                SceneBase part = particles.get(i);
                if (part != null && !part.hidden) {
                    part.draw(canvas, drawArea, progress);
                }
            }
        }
        if (overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); i++) {
                SceneBase part = overlays.get(i);
                if (part != null && !part.hidden) {
                    overlays.get(i).draw(canvas, drawArea, progress);
                }
            }
        }
    }

    public void addParticle(SceneBase particle) {
        insertParticle(particle, 0);
    }

    private void insertParticle(SceneBase particle, int index) {
        particles.add(index, particle);
    }

    public void addOverlay(SceneBase part) {
        overlays.add(part);
    }

    public void clearParticles() {
        if (particles != null) {
            // Children are removed here without being released.
            particles.clear();
        }
        if (overlays != null) {
            overlays.clear();
        }
    }
}
