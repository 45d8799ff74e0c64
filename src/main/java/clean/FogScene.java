/*
 * Draws the fog scene: a day or night gradient sky behind overlays of the moon (night only), the
 * turbine and the fog. The owning WeatherScene calls initParticles to build the overlays and
 * drawBackground each frame. wasNight remembers which sky the overlays were built for, and
 * onThemeChanged compares it with the clock to rebuild them when day turns to night or back.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * Fog scene: the clear sky with the moon at night, the wind turbine and fog (overlay particles).
 */
public class FogScene extends WeatherScene {

    public FogScene(Context context) {
        super(context);
    }

    boolean wasNight;

    {
        // Records day or night at construction so onThemeChanged can detect a switch.
        // initParticles refreshes it on every rebuild.
        wasNight = WeatherUtils.isNight();
    }

    @Override
    public void drawBackground(Canvas canvas, DrawArea size, float dt) {
        // 根据昼夜状态绘制不同的天空背景
        if (WeatherUtils.isNight()) {
            // 绘制夜晚天空
            GradientDrawable skyDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.sunny_night_bg);
            // Bounds must be set before draw, because a drawable's bounds start empty and nothing
            // would show; here they span the whole area.
            skyDrawable.setBounds(0, 0, (int) size.width, (int) size.height);
            skyDrawable.draw(canvas);
        } else {
            // 绘制晴天背景
            GradientDrawable skyDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.sunny_day_bg);
            skyDrawable.setBounds(0, 0, (int) size.width, (int) size.height);
            skyDrawable.draw(canvas);
        }
    }

    /**
     * Builds a fresh config on each call, so each MoonGlow owns its own and no other overlay
     * shares it.
     */
    private SceneBase.ParticleConfig moonSpec() {
        SceneBase.ParticleConfig config = new SceneBase.ParticleConfig();
        config.resIds = new int[]{
                R.drawable.stable_moon,
                R.drawable.moon_halo,
        };
        // With mirrored off, MoonGlow keeps a steady halo instead of pulsing. A fadeSpeed of 0.3
        // gives alpha (int)(255 * 0.3) = 76.
        config.mirrored = false;
        config.fadeSpeed = 0.3f;
        return config;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Particles are rebuilt only when day/night actually flips. initParticles stores the new
        // state, so the event is posted once per flip.
        if (wasNight != WeatherUtils.isNight()) {
            // initParticles only adds overlays, so without this clear a rebuild would stack a
            // second fan and fog on the first.
            clearParticles();
            initParticles();
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));

        }
    }

    @Override
    public void initParticles() {

        wasNight  = WeatherUtils.isNight();

        if (WeatherUtils.isNight()) {
            // 添加月亮（夜晚）
            addOverlay(new MoonGlow(context).setConfig(moonSpec()));
        }

        // 添加风扇效果
        addOverlay(new FanScene(context));

        // 添加云雾特效
        addOverlay(new FogLayer(context));

    }

    @Override
    public void updateScene() {
    }

    @Override
    public int getBackgroundRes() {
        return 0; // 由 drawBackground 方法处理背景绘制
    }


}
