/*
 * Builds forty snowflake particles and the turbine overlay over a night or cloudy-day gradient.
 * The flakes do not depend on day or night, so when the clock flips onThemeChanged only posts the
 * bus event and never rebuilds them.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * Snow: flakes drifting down under a cloudy sky, and the wind turbine.
 */
public class SnowScene extends WeatherScene {
    /**
     * Set when the scene is built and updated after each posted flip, so one flip posts only once.
     */
    boolean wasNight = WeatherUtils.isNight();

    public SnowScene(Context context) {
        super(context);
    }

    @Override
    public void drawBackground(Canvas canvas, DrawArea drawArea, float progress) {
        GradientDrawable sky = (GradientDrawable) context.getResources().getDrawable(
                WeatherUtils.isNight() ? R.drawable.sunny_night_bg : R.drawable.cloud_day_bg);
        // Leaves a strip baseSize pixels high at the bottom that the sky does not cover.
        sky.setBounds(0, 0, (int) drawArea.width, (int) drawArea.height - baseSize);
        sky.draw(canvas);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (wasNight != WeatherUtils.isNight()) {
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
            wasNight = WeatherUtils.isNight();
        }
    }

    private SceneBase.ParticleConfig flakeSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        config.count = 40;
        config.resIds = new int[]{R.drawable.snow_flake};
        config.offsetX = -1;
        // Each frame the flake moves 1 px left and 3 px down. With one image, index % 1 is 0, so
        // every flake uses snow_flake.
        config.offsetY = 3;
        config.scale = 1;
        config.fadeSpeed = 1;
        return config;
    }

    @Override
    public void initParticles() {
        for (int i = 0; i < 40; i++) {
            addParticle(new RainDrop(context).setConfig(flakeSpec()));
        }
        addOverlay(new FanScene(context));
    }

    @Override
    public void updateScene() {
    }

    @Override
    public int getBackgroundRes() {
        return 0;
    }
}
