/*
 * Builds the sand scene: a gradient sky by day or night, a fan with its own image set, nine
 * drifting leaves of varied opacity, and a sun halo by day or a moon by night. The day or night
 * choice is fixed when the particles are built. So on a flip, onThemeChanged clears and rebuilds
 * them all and posts a type 6 event. Leaves that leave the top re-enter from the right,
 * groundOffset above the bottom.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * 起沙场景（使用叠加粒子系统）
 */
public class SandScene extends WeatherScene {

    public SandScene(Context context) {
        super(context);
        this.sway = -0.39f;
        this.swayStep = 0.11f;
        this.emitCount = 12;
        // This is how far above the bottom edge leaves come back after leaving the top.
        this.groundOffset = DisplayUtils.dpToPx(this.context, 90);
        wasNight = WeatherUtils.isNight();
    }

    boolean wasNight;

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Leaf images and the sun/moon choice depend on day or night, so all particles are
        // rebuilt. initParticles stores the new wasNight, so the next call sees no flip.
        if (wasNight != WeatherUtils.isNight()) {
            clearParticles();
            initParticles();
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
        }
    }

    int groundOffset;

    @Override
    public void drawBackground(Canvas canvas, DrawArea size, float dt) {
        // 绘制沙尘环境背景
        if (WeatherUtils.isNight()) {
            // 夜晚沙尘环境
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.sand_night_bg);
            // The sky stops baseSize pixels above the bottom edge, as in the rain scene.
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        } else {
            // 白天沙尘环境
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.sand_day_bg);
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        }
    }

    private SceneBase.ParticleConfig fanSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        // Replaces the fan's images with the sand-scene set, one array per image kind.
        config.resIds = new int[]{R.drawable.fan_icon_day, R.drawable.fan_icon_sand_night};
        config.altResIds = new int[]{R.drawable.fan_pillor_day, R.drawable.fan_pillow_sand_night};
        return config;
    }

    @Override
    public void initParticles() {
        // 添加风扇效果
        addOverlay(new FanScene(context).setConfig(fanSpec()));

        // 添加落叶
        for (int i = 0; i < 9; i++) {
            // Leaf i gets spec i, so i must stay within 0–8 to index leafAlphas.
            addOverlay(new FallingLeaf(context).setConfig(createLeafSpec(i)));
        }
        // This is stored before the sun or moon is added, so the flip test compares with the state
        // this build used.
        wasNight = WeatherUtils.isNight();

        if (WeatherUtils.isNight()) {
            // 夜晚添加月亮
            addOverlay(new MoonGlow(context).setConfig(moonSpec()));
        } else {
            // 白天添加太阳光晕
            addOverlay(new SunHaloScene(context).setConfig(sunHaloSpec()));
        }
    }

    private SceneBase.ParticleConfig sunHaloSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        config.mirrored = false;
        // The halo is drawn at a fixed 0.7 opacity.
        config.fadeSpeed = 0.7f;
        config.resIds = new int[]{R.drawable.sunny_sun_halo};
        return config;
    }

    private SceneBase.ParticleConfig moonSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        config.resIds = new int[]{R.drawable.stable_moon, R.drawable.moon_halo};
        // With mirrored false the halo does not pulse. Both moon and halo stay at 0.4 opacity once
        // update has run.
        config.mirrored = false;
        config.fadeSpeed = 0.4f;
        return config;
    }

    // 创建落叶的配置
    private SceneBase.ParticleConfig createLeafSpec(int id) {
        // Indexed by id: an id of 9 or more throws ArrayIndexOutOfBoundsException.
        float[] leafAlphas = new float[]{
                0.6f, 0.5f, 1, 1, 0.6f, 0.8f, 1, 1, 0.6f
        };

        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig() {
            // 自定义环绕处理方法
            @Override
            public void wrapAround(RectF mappedBounds, DrawArea screenSize, Matrix matrix, RectF sourceBounds) {
                if (mappedBounds.bottom < 0) {
                    // A leaf fully above the top is moved left by its right edge and down by
                    // height − groundOffset. With height 1920, groundOffset 270 and a bottom at
                    // −1, the new bottom is 1649. Its right edge lands at x 0, so a later frame's
                    // drift makes the second test carry it over to the right side.
                    matrix.postTranslate(-mappedBounds.right, screenSize.height - groundOffset);
                }
                if (mappedBounds.right < 0) {
                    // Shifting by screen width plus leaf width brings a leaf that has just left
                    // the left edge back in at the right edge.
                    matrix.postTranslate(mappedBounds.width() + screenSize.width, 0);
                }
            }
        };
        // 选择使用白天还是夜晚的落叶图片
        if(WeatherUtils.isNight()) {
            config.resIds = new int[]{R.drawable.large_leaf_night, R.drawable.small_leaf_night};
        } else {
            config.resIds = new int[]{R.drawable.large_leaf_day, R.drawable.small_leaf_day};
        }
        config.rotation = 5;
        config.offsetX = -1;
        config.offsetY = -0.5f;
        config.count = 9;
        config.scale = 1;
        config.fadeSpeed = leafAlphas[id];
        // Each leaf gets a distinct order value: 0, 10, … up to 80.
        config.order = id * 10;
        return config;
    }

    @Override
    public void updateScene() {
    }

    @Override
    public int getBackgroundRes() {
        return 0; // 由 drawBackground 方法处理背景绘制
    }

}
