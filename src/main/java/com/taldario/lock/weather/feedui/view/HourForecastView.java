/*
 * Draws a horizontal strip of forecast columns, each with a time label, a weather icon and a
 * temperature, for use inside a HorizontalScrollView. setData filters the hourly list to start
 * near the current hour, keeps every second entry as an HourItem and requests a new layout,
 * because the measured width grows with the item count. With no data, ten placeholder columns with
 * a fixed icon are used instead. onDraw reads the items and the stored weather, and the event bus
 * subscription repaints when the temperature unit differs from the one last drawn with.
 */
package com.taldario.lock.weather.feedui.view;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import clean.BusProvider;
import clean.DisplayUtils;
import clean.WeatherEvent;
import clean.TemperatureFormatter;
import clean.WeatherIconResolver;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class HourForecastView extends View {
    /**
     * Columns drawn left to right; null until setData or onSizeChanged fills it, and its length
     * sets the measured width.
     */
    HourItem[] items;
    int highTemp;
    int lowTemp;
    String cityId = "";
    private float density;
    private final TextPaint labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint timePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float cornerRadius;
    int maxHeight,dpUnit;
    /**
     * Temperature unit in effect at the last onDraw, compared by onEventMainThread so that a
     * redraw happens only when the unit has changed.
     */
    int lastUnit;
    int smallTextSize, mediumTextSize, largeTextSize;
    /**
     * 小时预报数据
     */
    List<WeatherInfo.Hourly> forecastList;

    int conditionCode = 3200;
    int windSpeed;
    int screenHeight;
    boolean drawn = false;

    public HourForecastView(Context context) {
        this(context, null);
    }

    public HourForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        density = context.getResources().getDisplayMetrics().density;

        if (isInEditMode()) {
            return;
        }

        labelPaint.setColor(Color.BLACK);
        labelPaint.setStrokeWidth(1.0f * density);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFilterBitmap(true);
        timePaint.setColor(Color.BLACK);
        timePaint.setStrokeWidth(1.0f * density);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setFilterBitmap(true);

        strokePaint.setColor(Color.parseColor("#D5DBE5"));
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStrokeWidth(1.0f * density);

        // Sizes are converted to pixels once here; dpUnit is the pixel size of 1dp, and every
        // other layout length in this view is a multiple of it.
        cornerRadius = DisplayUtils.dpToPx(context,50);
        maxHeight = DisplayUtils.dpToPx(context,80);
        dpUnit = DisplayUtils.dpToPx(context,1);
        smallTextSize = dpUnit * 10;
        mediumTextSize = dpUnit * 13;
        largeTextSize = dpUnit * 16;
        timePaint.setTextSize(mediumTextSize);
        labelPaint.setTextSize(largeTextSize);
        nowLabel = getResources().getString(R.string.now);
    }

    /**
     * Returns the column that matches the local hour of the stored weather, or -1 when there are
     * no items or no column matches.
     */
    private int getCurrentTimeIndex() {
        int currentHour = WeatherUtils.getLocalHour(weather);
        if (items == null) {
            return -1;
        }
        // Items are two hours apart, so the current hour may fall one hour after an item
        for (int i = 0; i < items.length; i++) {
            // With columns at 14, 16 and 18, hour 17 matches 16 (index 1); the hour is not
            // wrapped, so a column at 23 does not match hour 0.
            if (items[i].hour == currentHour || items[i].hour + 1 == currentHour ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with onDetachedFromWindow, so unit events reach the view only
        // while it is attached.
        BusProvider.getInstance(getContext()).getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance(getContext()).getBus().unregister(this);
    }

    RectF nowBounds;
    String nowLabel;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeatherEvent event) {
        // Event type 2 triggers a repaint only when the unit now set differs from lastUnit, which
        // onDraw records; other event types are ignored.
        if (event.type == 2) {
            if (lastUnit != TemperatureFormatter.getTemperatureUnit(getContext())) {
                invalidate();
            }
        }

    }

    private int viewHeight, viewWidth;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.length == 0) {
            return;
        }

        // Rows are fractions of the height: at 111dp and density 3 (333px), the time baseline is
        // about 91px, the icon centre 166.5px and the temperature baseline about 248px.
        float timeTextTop = viewHeight * 3 / 11f;
        float iconTop = viewHeight * 1/2f;
        float temperatureTextBottom = viewHeight * 41 / 55f;
        int    dp12 = dpUnit * 12;
        // Recording the unit here lets onEventMainThread decide later whether a repaint is needed.
        lastUnit = TemperatureFormatter.getTemperatureUnit(getContext());
        labelPaint.setColor(Color.parseColor("#FFCB08"));
        labelPaint.setColor(Color.parseColor("#99444444"));
        // Computed once per draw so the loop can pick out the column for the current hour.
        int nowIndex = getCurrentTimeIndex();
        RectF iconRect = new RectF();
        for (int i = 0; i < items.length; i++) {
            // Column centres are 72dp apart starting at 48dp, so column 2 is centred at 192dp.
            float center = dpUnit * 48 + i * 72 * dpUnit;
            // The text size is reset on each pass because the temperature step below switches
            // labelPaint to the medium size.
            labelPaint.setTextSize(smallTextSize);
            if (nowIndex == i) {
                String now = getResources().getString(R.string.now);
                // The pill around the current-hour label is the text width plus 10dp on each side,
                // reaching from 12dp above the time baseline to 4dp below it.
                nowBounds = new RectF(
                        center - dpUnit * 10 - labelPaint.measureText(now) / 2,
                        timeTextTop - dpUnit * 12,
                        center + dpUnit * 10 + labelPaint.measureText(now) / 2,
                        timeTextTop + 4 * dpUnit);

                 labelPaint.setColor(Color.parseColor("#FFC410"));
                float radius = nowBounds.right - nowBounds.left / 2;
                canvas.drawRoundRect(nowBounds, radius, radius, labelPaint);
                labelPaint.setColor(Color.WHITE);
                timePaint.setColor(Color.WHITE);
                // timePaint, which is bold, is used only for this label; other hours are drawn
                // with labelPaint.
                canvas.drawText(getResources().getString(R.string.now), center, timeTextTop, timePaint);

            }else {
                labelPaint.setColor(Color.parseColor("#72444444"));
                // Hours below 10 get a leading zero, so 9 becomes "09:00".
                String hour = (items[i].hour < 10 ? ("0" + items[i].hour) : (items[i].hour + ""))+":00";
                canvas.drawText(hour, center, timeTextTop,labelPaint);

            }


            // The icon is scaled into a 24dp square centred on the column at iconTop.
            iconRect.left = center - dp12;
            iconRect.right = center + dp12;
            iconRect.top = iconTop - dp12;
            iconRect.bottom = iconTop + dp12;
            canvas.drawBitmap(items[i].icon, null, iconRect, strokePaint);

            labelPaint.setColor(Color.parseColor("#000000"));
            labelPaint.setTextSize(mediumTextSize);
            // The temperature is formatted for the current unit and followed by the unit symbol
            // string.
            canvas.drawText( TemperatureFormatter.formatTemperature(getContext(), items[i].temperature) + getResources().getString(R.string.temperature_unit_symbol), center, temperatureTextBottom, labelPaint);

        }
        drawn = true;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec-based size from super is replaced by 72dp per column and 111dp of height; for
        // example, 5 columns at density 3 give 1080 by 333 pixels.
        setMeasuredDimension(72 * (items != null ? items.length : 0) * dpUnit, 111*dpUnit);
    }

    /**
     * Fills ten columns with consecutive hours starting at the local hour of the stored weather,
     * wrapping 23 to 0, all sharing one decoded bitmap; temperature and icon code stay 0.
     */
    private void initPlaceholders() {
        int defaultHour = WeatherUtils.getLocalHour(weather);
        items = new HourItem[10];
        Bitmap clear = BitmapFactory.decodeResource(getResources(), R.drawable.weather_25);
        for (int i = 0; i < items.length; i++) {
            items[i] = new HourItem();
            items[i].hour = defaultHour++;
            if (defaultHour == 24) {
                defaultHour = 0;
            }

            items[i].icon = clear;

        }
        invalidate();
    }

    WeatherInfo weather;

    public void setData(WeatherInfo weatherInfo) {
        // Clearing first means each call replaces the previous columns, whichever branch runs.
        items = null;
        if (weatherInfo == null) {
            initPlaceholders();
            return;
        }
        weather = weatherInfo;
        boolean usePlaceholder = false;
        if (weatherInfo.getHourlyForecasts() == null || weatherInfo.getHourlyForecasts().isEmpty()) {
            usePlaceholder = true;
        }
        if (usePlaceholder) {
            initPlaceholders();
            return;
        }
        List<WeatherInfo.Daily> daily = weatherInfo.getDailyForecasts();
        if (daily != null && weatherInfo.getDailyForecasts().size() > 0) {
            lowTemp = weatherInfo.getDailyForecasts().get(0).getLowTemp();
            highTemp = weatherInfo.getDailyForecasts().get(0).getHighTemp();
        }
        conditionCode = weatherInfo.getCurrent().getIconCode();
        if (weatherInfo.getWind() != null) {
            // Adding 0.5 before rounding turns both 3.2 and 3.0 into 4.
            windSpeed = (int) Math.round(weatherInfo.getWind().getWindSpeed() + 0.5);
        }
        forecastList = weatherInfo.getHourlyForecasts();
        List<WeatherInfo.Hourly> forecastHourlyList = new ArrayList();
        // Entries before the first one at the current hour or in the 11 hours after it (past
        // midnight too) are skipped. After that, every later entry is kept whatever its hour, so
        // hours past midnight stay in. If no entry qualifies, the list stays empty and nothing is
        // drawn.
        boolean start = true;
        int nowHour = WeatherUtils.getLocalHour(weatherInfo);
        for (int i = 0; i < forecastList.size(); i++) {
            if (start) {
                // Hours are compared modulo 24: with nowHour 22, an entry at 3 gives 5 and starts
                // the list, while an entry at 21 gives 23 and is skipped.
                if ((forecastList.get(i).getHour() - nowHour + 24) % 24 < 12) {
                    forecastHourlyList.add(forecastList.get(i));
                    start = false;
                }
            } else {
                forecastHourlyList.add(forecastList.get(i));
            }
        }
        // Show every second hour
        items = new HourItem[forecastHourlyList.size() / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = new HourItem();
            int index = i * 2;
            if (index >= forecastHourlyList.size()) {
                index = forecastHourlyList.size() - 1;
            }
            items[i].iconCode = forecastHourlyList.get(index).getIconCode();
            items[i].hour = forecastHourlyList.get(index).getHour();
            items[i].temperature = forecastHourlyList.get(index).getTemperature();
            // Each column decodes its own bitmap from the resource chosen for its icon code.
            items[i].icon = BitmapFactory.decodeResource(getResources(), WeatherIconResolver.getIconResource(getContext(), getResources(),items[i].iconCode));
        }
        // A new layout is needed because the width in onMeasure depends on items.length.
        requestLayout();
        // After 200 ms, if the parent is a HorizontalScrollView, it scrolls so that the
        // current-hour column sits at the left edge, at 72dp times its index.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent viewParent = getParent();
                if(viewParent instanceof HorizontalScrollView){
                    ((HorizontalScrollView) viewParent).smoothScrollTo(72 * dpUnit * getCurrentTimeIndex(), 0);
                }

            }
        },200);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        viewHeight = h;
        viewWidth = w;
        screenHeight = DisplayUtils.getScreenHeight(getContext());
        // Builds placeholders when no data has been set yet, so a strip sized before any setData
        // call still shows columns.
        if (items == null) {
            initPlaceholders();
        }
    }

    /**
     * One column: hour, temperature and icon code come from an hourly entry, and icon is the
     * bitmap drawn for it.
     */
    class HourItem {
        public int hour;
        public int temperature;
        public int iconCode;
        public Bitmap icon;
    }
}
