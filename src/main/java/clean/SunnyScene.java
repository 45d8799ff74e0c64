/*
 * Builds a clear sky: a gradient picked on every frame, with a star field and moon at night or a
 * sun halo by day, and a fan in both cases. On a day/night flip it releases, clears and rebuilds
 * the overlays and posts a type 6 event.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * Clear sky: the sun's halo by day, the moon and stars by night, and the wind turbine.
 */
public class SunnyScene extends WeatherScene {
    boolean wasNight = WeatherUtils.isNight();

    public SunnyScene(Context context) {
        super(context);
    }

    @Override
    public void drawBackground(Canvas canvas, DrawArea drawArea, float progress) {
        GradientDrawable sky = (GradientDrawable) context.getResources().getDrawable(
                WeatherUtils.isNight() ? R.drawable.sunny_night_bg : R.drawable.sunny_day_bg);
        // Unlike the other scenes, the sky fills the full height, with no baseSize strip left.
        sky.setBounds(0, 0, (int) drawArea.width, (int) drawArea.height);
        sky.draw(canvas);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The sky's parts differ by day and night, so a flip rebuilds them.
        if (wasNight != WeatherUtils.isNight()) {
            release();
            clearParticles();
            initParticles();
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
        }
    }

    @Override
    public void initParticles() {
        // Stored on every build, so onThemeChanged rebuilds only once per flip.
        wasNight = WeatherUtils.isNight();
        if (wasNight) {
            addOverlay(new StarField(context));
            addOverlay(new MoonGlow(context));
        } else {
            addOverlay(new SunHaloScene(context));
        }
        // The fan is added whatever the time of day.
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
