/*
 * Cloudy weather scene: a gradient background picked by day or night, with a FanScene overlay and
 * a Cloud overlay drawn over it. It keeps the night state seen at construction or at the last
 * change. When a theme change flips that state, it posts a WeatherEvent of type 6 on the shared
 * bus.
 */
package clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.taldario.lock.weather.R;

public class CloudyScene extends WeatherScene {
    boolean dark = WeatherUtils.isNight();

    public CloudyScene(Context context) {
        super(context);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (dark != WeatherUtils.isNight()) {
            BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(6));
            dark = WeatherUtils.isNight();
        }
    }
    @Override
    public void initParticles() {
        // Overlays draw in the order added, so the clouds are painted over the FanScene.
        addOverlay(new FanScene(context));
        addOverlay(new Cloud(context));
    }

    @Override
    public void updateScene() {

    }

    @Override
    public int getBackgroundRes() {
        // Returning 0 means no bitmap background; drawBackground is overridden to paint a gradient
        // instead.
        return 0;
    }

    @Override
    public void drawBackground(Canvas canvas, DrawArea drawArea, float progress) {
        if (WeatherUtils.isNight()) {
            GradientDrawable myDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.sunny_night_bg);
            myDrawable.setBounds(0, 0, (int) drawArea.width, (int) drawArea.height);
            myDrawable.draw(canvas);
        } else {
            GradientDrawable myDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.cloud_day_bg);
            myDrawable.setBounds(0, 0, (int) drawArea.width, (int) drawArea.height);
            myDrawable.draw(canvas);
        }
    }
}
