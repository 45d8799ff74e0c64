package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taldario.lock.weather.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The day's arc from sunrise to sunset, with the sun at the present time and both times below.
 * With only the XML-style constructors, it cannot be built from a Context alone.
 */
public class SunRiseSetView extends View {

    public SunRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SunRiseSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Date sunrise;
    private Date sunset;

    /**
     * Takes the sunrise and sunset of the weather; without them the view draws nothing.
     */
    public void setData(WeatherInfo weatherInfo) {
        WeatherInfo.Astro astro = weatherInfo == null ? null : weatherInfo.getAstro();
        sunrise = astro == null ? null : astro.getSunrise();
        sunset = astro == null ? null : astro.getSunset();
        invalidate();
    }

    /**
     * How far the day has gone, 0 at sunrise to 1 at sunset, clamped.
     */
    float getDayProgress(long now) {
        long length = sunset.getTime() - sunrise.getTime();
        if (length <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (now - sunrise.getTime()) / (float) length));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sunrise == null || sunset == null) {
            return;
        }
        float textSize = getHeight() / 8f;
        float radius = Math.min(getWidth() / 2f, getHeight() - textSize * 2) - textSize;
        float cx = getWidth() / 2f;
        float cy = getHeight() - textSize * 2;
        RectF arc = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textSize / 6);
        paint.setColor(Color.WHITE);
        canvas.drawArc(arc, 180, 180, false, paint);
        double angle = Math.PI * (1 - getDayProgress(System.currentTimeMillis()));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy - (float) (radius * Math.sin(angle)), textSize / 2, paint);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format.format(sunrise), cx - radius, cy + textSize * 1.5f, paint);
        canvas.drawText(format.format(sunset), cx + radius, cy + textSize * 1.5f, paint);
    }
}
