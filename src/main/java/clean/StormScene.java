/*
 * Builds the storm scene: a gradient sky by day or night, 60 rain drops each with its own config,
 * a lightning overlay and a fan. A day/night flip only posts a type 6 event.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * 暴雨及雷雨天气
 */
public class StormScene extends WeatherScene {


    public StormScene(Context context) {
        super(context);
    }

    private SceneBase.ParticleConfig rainDropSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig() {

            @Override
            public void wrapAround(RectF mappedBounds, DrawArea screenSize, Matrix matrix, RectF sourceBounds) {
                // A drop fully below the screen is moved up by its bottom, which puts its bottom
                // at y 0.
                if (mappedBounds.top > screenSize.height) {
                    matrix.postTranslate(0, -mappedBounds.bottom);
                }

                if (mappedBounds.right < 0) {
                    // Unlike the leaves, the shift is only the screen width. A 40 px drop whose
                    // right edge is at −1 spans 1039–1079 on a 1080 px screen, so it is already
                    // just inside the right edge.
                    matrix.postTranslate(screenSize.width, 0);
                }
            }
        };
        // This class does not read these values; RainDrop does. count matches the 60 drops made in
        // initParticles.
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
        config.offsetX = -10;
        config.bgRes = R.drawable.bg_moderate_rain_day;
        config.scale = 1;
        config.spawnCount = 50;
        config.rotation = 45;
        config.fadeSpeed = 1;
        return config;
    }

    /**
     * The field initialiser runs at construction, before any theme change can be seen.
     */
    boolean wasNight = WeatherUtils.isNight();

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Unlike FogScene and SandScene, nothing is rebuilt here. Only the event is posted and
        // the state is stored, so the drops and overlays are kept.
        if(wasNight!= WeatherUtils.isNight()) {
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
            wasNight = WeatherUtils.isNight();
        }
    }

    /**
     * Each of the 60 drops gets a fresh config instance from rainDropSpec.
     */
    @Override
    public void initParticles() {
        // 添加雨滴

        for (int i = 0; i < 60; i++)
            addParticle(new RainDrop(context).setConfig(rainDropSpec()));

        // 添加闪电效果
        addOverlay(new LightningFlash(context));

        // 添加风扇效果
        addOverlay(new FanScene(context));
    }

    @Override
    public void drawBackground(Canvas canvas, DrawArea size, float dt) {
        if (WeatherUtils.isNight()) {
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.lighting_night_bg);
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        } else {
            // 绘制雨天渐变背景
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.lighting_day_bg);
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        }
    }

    @Override
    public void updateScene() {
    }

    @Override
    public int getBackgroundRes() {
        return 0; // 由 drawBackground 方法处理背景绘制
    }
}
