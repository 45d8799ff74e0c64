/*
 * Builds the rain scene: a gradient sky picked by day or night on every frame, a fan overlay and
 * 60 rain drops. It posts a type 6 bus event whenever day and night flip.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

/**
 * 雨天场景（使用叠加粒子系统）
 */
public class RainScene extends WeatherScene {
    public RainScene(Context context) {
        super(context);
        this.sway = -0.39f;
        this.swayStep = 0.11f;
        this.emitCount = 12;
        // Stores the state as seen at construction, so onThemeChanged posts only on a real change.
        wasNight= WeatherUtils.isNight();
    }

    boolean wasNight;

    @Override
    public void drawBackground(Canvas canvas, DrawArea size, float dt) {
        if (WeatherUtils.isNight()) {
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.rain_night_bg);
            // The sky stops baseSize pixels above the bottom edge. The drawable is fetched again
            // on every frame.
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        } else {
            // 绘制雨天渐变背景
            GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.rain_day_bg);
            background.setBounds(0, 0, (int) size.width, (int) size.height - baseSize);
            background.draw(canvas);
        }
    }


    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        // Only the event is posted and the state stored. The drops and the fan are kept, and the
        // sky follows the time by itself because drawBackground checks it on every frame.
        if(wasNight != WeatherUtils.isNight()) {
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
            wasNight = WeatherUtils.isNight();
        }
    }

    @Override
    public void initParticles() {
        // 添加风扇效果
        addOverlay(new FanScene(context));
        // 创建雨滴粒子
        for (int i = 0; i < 60; i++) {
            // No config is set here, unlike the drops in the storm scene.
            addParticle(new RainDrop(context));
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
