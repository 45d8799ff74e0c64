/*
 * Draws a temperature curve for the hourly forecast: a label pill at the top, a smoothed line
 * through one point per hour, axis segments with hour labels below, and each temperature above its
 * point. setData turns each hourly temperature into a vertical position relative to the middle of
 * the spread and clears the curve lists. The first onDraw after that places the data points and
 * derives Bezier control points through two rounds of midpoints, which drawCurve then strokes.
 * Touch drags move the view vertically and post its new top with the city id on the event bus, and
 * a unit-change event repaints only when the unit differs from the one last drawn.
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
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import clean.BusProvider;
import clean.DisplayUtils;
import clean.Info;
import clean.WeatherEvent;
import clean.TemperatureFormatter;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HourlyForecastView extends View {
    /**
     * One entry per hourly forecast, in the same order as forecastList and dataPoints, so one
     * index serves all three.
     */
    ForecastPoint[] points;
    int lastUnit;
    WeatherInfo weather;
    int windSpeed;
    int touchStartY;
    /**
     * Reused for every drag post instead of being allocated on each move.
     */
    Info scrollEvent;
    /**
     * Integer division: a 1080px-wide screen gives 3 and a 1000px-wide screen gives 2, so every
     * size steps in whole pixels.
     */
    int unitScale;
    int minTemp;
    int maxTemp;

    /**
     * 小时预报数据
     */
    List<WeatherInfo.Hourly> forecastList;

    int conditionCode = 3200;
    RectF labelBounds;
    RectF nowPointBounds;
    int screenHeight;

    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap tempLogo;
    private Bitmap currentBg;

    /**
     * Pixel positions of the points, built on the first draw after setData and reused until the
     * next setData clears them.
     */
    private List<PointF> dataPoints = new ArrayList<>();
    private List<PointF> firstMidPoints = new ArrayList<>();
    private List<PointF> secondMidPoints = new ArrayList<>();
    /**
     * Holds two control points per interior data point, the one before and then the one after, so
     * n points give 2(n-2) entries.
     */
    private List<PointF> controlPoints = new ArrayList<>();

    private Path curvePath = new Path();
    private int viewHeight, viewWidth;
    String cityId = "";
    private float density;

    /**
     * False after setData so that the next onDraw rebuilds the points; set to true at the end of
     * each draw.
     */
    boolean drawn = false;

    int maxHeight, smallTextSize, mediumTextSize, largeTextSize;
    float cornerRadius;

    public HourlyForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;

        // In edit mode the paints keep their defaults and the sizes stay 0; onDraw also returns
        // early in that mode.
        if (isInEditMode()) {
            return;
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(1.0f * density);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFilterBitmap(true);

        linePaint.setColor(Color.parseColor("#D5DBE5"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(1.0f * density);

        cornerRadius = DisplayUtils.dpToPx(context, 50);
        // This 120dp height is the measured height.
        maxHeight = DisplayUtils.dpToPx(context, 120);
        // Size unit relative to a 360 wide screen
        unitScale = DisplayUtils.getScreenWidth(context) / 360;
        smallTextSize = unitScale * 10;
        mediumTextSize = unitScale * 12;
        largeTextSize = unitScale * 16;
        textPaint.setTextSize(largeTextSize);
    }

    public HourlyForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 相邻数据点的中点
     */
    private void computeFirstMidPoints(List<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF midPoint = new PointF((points.get(i).x + points.get(i + 1).x) / 2, (points.get(i).y + points.get(i + 1).y) / 2);
            firstMidPoints.add(midPoint);
        }
    }

    /**
     * 相邻中点的中点
     */
    private void computeSecondMidPoints(List<PointF> midPoints) {
        for (int i = 0; i < midPoints.size(); i++) {
            if (i == midPoints.size() - 1) {
                return;
            }
            PointF midPoint = new PointF((midPoints.get(i).x + midPoints.get(i + 1).x) / 2, (midPoints.get(i).y + midPoints.get(i + 1).y) / 2);
            secondMidPoints.add(midPoint);
        }
    }

    /**
     * 每个内部数据点的两个贝塞尔控制点
     */
    private void computeControlPoints(List<PointF> points, List<PointF> midPoints, List<PointF> secondPoints) {
        for (int i = 0; i < points.size(); i++) {
            if (i != 0 && i != points.size() - 1) {
                PointF before = new PointF();
                PointF after = new PointF();
                int prev = i - 1;
                before.x = points.get(i).x - secondPoints.get(prev).x + midPoints.get(prev).x;
                before.y = points.get(i).y - secondPoints.get(prev).y + midPoints.get(prev).y;
                after.x = points.get(i).x - secondPoints.get(prev).x + midPoints.get(i).x;
                after.y = points.get(i).y - secondPoints.get(prev).y + midPoints.get(i).y;
                controlPoints.add(before);
                controlPoints.add(after);
            }
        }
    }

    /**
     * Starts with a quadratic from the first point, joins the middle spans with cubics and ends
     * with a quadratic into the last point; at least three data points are needed, because the
     * first step reads controlPoints.get(0).
     */
    private void drawCurve(Canvas canvas) {
        curvePath.reset();
        for (int i = 0; i < dataPoints.size(); i++) {
            if (i == 0) {
                curvePath.moveTo(dataPoints.get(i).x, dataPoints.get(i).y);
                curvePath.quadTo(controlPoints.get(i).x, controlPoints.get(i).y,
                        dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            } else if (i < dataPoints.size() - 2) {
                // Span i uses the after point of data point i, at index 2i-1, and the before point
                // of data point i+1, at index 2i.
                int second = i * 2;
                int first = second - 1;
                curvePath.cubicTo(controlPoints.get(first).x, controlPoints.get(first).y,
                        controlPoints.get(second).x, controlPoints.get(second).y,
                        dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            } else if (i == dataPoints.size() - 2) {
                // The path moves to this point before the last quadratic, which uses the final
                // after control point.
                curvePath.moveTo(dataPoints.get(i).x, dataPoints.get(i).y);
                curvePath.quadTo(controlPoints.get(controlPoints.size() - 1).x, controlPoints.get(controlPoints.size() - 1).y,
                        dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            }
        }
        linePaint.setColor(Color.parseColor("#66444444"));
        canvas.drawPath(curvePath, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        // A down event claims the gesture so the parent cannot intercept the drag; an up event
        // hands it back.
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // y is relative to this view, and the view moves with the finger, so the difference is
            // roughly the movement since the last shift.
            int offsetY = y - touchStartY;
            layout(getLeft(), getTop() + offsetY, getRight(), getBottom() + offsetY);
            // Downward drags always post; upward drags post only while the view's top on screen,
            // rawY minus y, is at least the screen height minus twice the view height.
            if (event.getRawY() - y >= screenHeight - viewHeight * 2 && offsetY < 0 || offsetY > 0) {
                // layout above has already moved the top by offsetY.
                int top = getTop();
                if (scrollEvent == null) {
                    scrollEvent = new Info();
                }
                scrollEvent.cityId = cityId;
                scrollEvent.top = top;
                BusProvider.getInstance(getContext()).getBus().post(scrollEvent);
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    /**
     * Matches the device's current hour exactly against the hourly entries and returns that index,
     * or -1 when nothing matches or there is no data.
     */
    private int getCurrentTimeIndex() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (forecastList == null) {
            return -1;
        }
        for (int i = 0; i < forecastList.size(); i++) {
            if (forecastList.get(i).getHour() == currentHour) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.getInstance(getContext()).getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance(getContext()).getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeatherEvent event) {
        // onDraw records lastUnit, so a unit event repaints only when the unit has changed since
        // the last draw.
        if (event.type == 2 && lastUnit != TemperatureFormatter.getTemperatureUnit(getContext())) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (points == null) {
            return;
        }
        // The layout uses fractions of the height and of the screen width held in viewWidth. At a
        // height of 360px, chartTop is 150, the curve spans 72px around a centre of 186, and the
        // axis lies at 262.
        float chartTop = viewHeight * 5 / 12.0F;
        float curveHeight = viewHeight / 5.0F;
        float bottomHeight = viewHeight / 3.0F;
        // At a width of 1080px there are 48px of padding, 90px items and 12px gaps, so item i
        // starts at 48 + 102i and is centred 45px further on.
        float leftPadding = viewWidth * 2 / 45.0F;
        float itemWidth = viewWidth / 12.0F;
        float itemGap = viewWidth / 90.0F;
        // The top label pill spans 16 to 90 units across and 12 to 28 units down, centred at (53,
        // 20).
        float labelCenterX = unitScale * 53;
        float labelCenterY = unitScale * 20;
        float labelHalfWidth = unitScale * 37;
        float labelHalfHeight = unitScale * 8;
        lastUnit = TemperatureFormatter.getTemperatureUnit(getContext());
        // Both bitmaps are decoded on the first draw and then kept.
        if (currentBg == null) {
            tempLogo = BitmapFactory.decodeResource(getResources(), R.drawable.temperature_logo);
            currentBg = BitmapFactory.decodeResource(getResources(), R.drawable.current_hour_bg);
        }
        textPaint.setColor(Color.parseColor("#FFCB08"));
        if (labelBounds == null) {
            labelBounds = new RectF(labelCenterX - labelHalfWidth, labelCenterY - labelHalfHeight,
                    labelHalfWidth + labelCenterX, labelCenterY + labelHalfHeight);
        }
        canvas.drawRoundRect(labelBounds, cornerRadius, cornerRadius, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(mediumTextSize);
        // Centres the text in the band from 12 to 28 units by subtracting the font metrics' bottom
        // and top, which places the baseline mid-band.
        float labelBaseline = (unitScale * 12 + unitScale * 28 - textPaint.getFontMetrics().bottom
                - textPaint.getFontMetrics().top) / 2.0F;
        canvas.drawText(getResources().getString(R.string.hourly_forecast_top_label), labelCenterX, labelBaseline, textPaint);
        float axisY = chartTop + curveHeight + bottomHeight / 3.0F;
        float curveCenterY = chartTop + curveHeight / 2.0F;
        textPaint.setColor(Color.parseColor("#33444444"));
        textPaint.setTextSize(mediumTextSize);
        // On the first draw after setData the data points are collected first, at the centres of
        // the items the loop below draws, and the control points built once from them. Position
        // lies between -0.5 and 0.5, so points fall within half a curve height of the curve
        // center, with warmer hours higher.
        if (!drawn) {
            for (int i = 0; i < forecastList.size(); i++) {
                // With curveHeight 72 and a centre of 186, position -0.5 puts a point at y 150 and
                // position 0.5 puts it at 222.
                dataPoints.add(new PointF(leftPadding + (itemWidth + itemGap) * i + itemWidth / 2.0F,
                        points[i].position * curveHeight + curveCenterY));
            }
            computeFirstMidPoints(dataPoints);
            computeSecondMidPoints(firstMidPoints);
            computeControlPoints(dataPoints, firstMidPoints, secondMidPoints);
        }
        drawCurve(canvas);
        int nowIndex = getCurrentTimeIndex();
        for (int i = 0; i < forecastList.size(); i++) {
            textPaint.setColor(Color.parseColor("#33444444"));
            ForecastPoint point = points[i];
            float position = i;
            float lineStart = leftPadding + (itemWidth + itemGap) * position;
            // Each axis segment runs itemWidth from lineStart, leaving a gap of itemGap before the
            // next segment.
            canvas.drawLine(lineStart, axisY, (i + 1) * itemWidth + leftPadding + position * itemGap, axisY, textPaint);
            float centerX = lineStart + itemWidth / 2.0F;
            // viewHeight / 10 is integer division, for example 36 for 360, and places the hour
            // baseline that far below the axis.
            float hourBaseline = viewHeight / 10 + axisY;
            textPaint.setTextSize(unitScale * 10);
            canvas.drawText(point.hour + ":00", centerX, hourBaseline, textPaint);
            // The current hour gets a dark temperature and the background bitmap centred on its
            // point; other hours get a faint temperature and a small dot.
            if (nowIndex == i) {
                PointF current = dataPoints.get(nowIndex);
                float radius = unitScale * 13 / 2.0F;
                // A square 13 units wide centred on the point, drawn with linePaint at full alpha.
                RectF bgRect = new RectF(current.x - radius, current.y - radius, current.x + radius, current.y + radius);
                linePaint.setAlpha(255);
                if (nowPointBounds == null) {
                    nowPointBounds = new RectF(current.x - unitScale * 10, current.y - unitScale * 24,
                            current.x + unitScale * 10, current.y - unitScale * 4);
                }
                textPaint.setColor(Color.parseColor("#444444"));
                textPaint.setTextSize(unitScale * 14);
                // Centres the temperature in the band from 24 to 4 units above the point, using
                // the same baseline formula as the label.
                float tempBaseline = (current.y - unitScale * 24 + current.y - unitScale * 4
                        - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0F;
                canvas.drawText(TemperatureFormatter.formatTemperature(getContext(), forecastList.get(nowIndex).getTemperature()) + "\u00b0",
                        current.x, tempBaseline, textPaint);
                canvas.drawBitmap(currentBg, null, bgRect, linePaint);
            } else {
                textPaint.setTextSize(unitScale * 14);
                PointF current = dataPoints.get(i);
                float radius = unitScale * 13 / 2.0F;
                new RectF(current.x - radius, current.y - radius, current.x + radius, current.y + radius);
                linePaint.setAlpha(255);
                if (nowPointBounds == null) {
                    nowPointBounds = new RectF(current.x - unitScale * 10, current.y - unitScale * 24,
                            current.x + unitScale * 10, current.y - unitScale * 4);
                }
                textPaint.setColor(Color.parseColor("#33444444"));
                textPaint.setTextSize(unitScale * 14);
                float tempBaseline = (current.y - unitScale * 24 + current.y - unitScale * 4
                        - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0F;
                canvas.drawText(TemperatureFormatter.formatTemperature(getContext(), forecastList.get(i).getTemperature()) + "\u00b0",
                        current.x, tempBaseline, textPaint);
                canvas.drawCircle(current.x, current.y, unitScale * 2, textPaint);
            }
        }
        drawn = true;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is fixed at 840dp whatever the parent offers, and the height at maxHeight.
        setMeasuredDimension(DisplayUtils.dpToPx(getContext(), 840), maxHeight);
    }

    /**
     * With null input nothing changes, and with an empty hourly list only weather is replaced.
     * Otherwise the curve lists and drawn are reset so that the next draw rebuilds them.
     */
    public void setData(WeatherInfo weatherInfo) {
        if (weatherInfo == null) {
            return;
        }
        weather = weatherInfo;
        if (weatherInfo.getHourlyForecasts() != null && !weatherInfo.getHourlyForecasts().isEmpty()) {
            drawn = false;
            dataPoints.clear();
            firstMidPoints.clear();
            secondMidPoints.clear();
            controlPoints.clear();
            List<WeatherInfo.Daily> daily = weatherInfo.getDailyForecasts();
            if (daily != null && weatherInfo.getDailyForecasts().size() > 0) {
                minTemp = weatherInfo.getDailyForecasts().get(0).getLowTemp();
                maxTemp = weatherInfo.getDailyForecasts().get(0).getHighTemp();
            }
            conditionCode = weatherInfo.getCurrent().getIconCode();
            if (weatherInfo.getWind() != null) {
                // Adding 0.5 before rounding makes both 3.2 and 3.0 into 4.
                windSpeed = (int) Math.round(weatherInfo.getWind().getWindSpeed() + 0.5);
            }
            forecastList = weatherInfo.getHourlyForecasts();
            points = new ForecastPoint[forecastList.size()];
            int highest = Integer.MIN_VALUE;
            int lowest = Integer.MAX_VALUE;
            for (int i = 0; i < forecastList.size(); i++) {
                int temperature = forecastList.get(i).getTemperature();
                if (highest < temperature) {
                    highest = temperature;
                }
                if (lowest > temperature) {
                    lowest = temperature;
                }
            }
            // The spread of the hourly temperatures; for example, 10 to 20 gives a range of 10 and
            // a middle of 15.
            float range = Math.abs(highest - lowest);
            // When maxTemp is 0, either because there is no daily data or because the daily high
            // is 0, the hourly extremes are used.
            if (maxTemp == 0) {
                maxTemp = highest;
                minTemp = lowest;
            }
            float middle = (highest + lowest) / 2.0F;
            // Position relative to the middle temperature, scaled to the range
            for (int i = 0; i < points.length; i++) {
                points[i] = new ForecastPoint();
                int temperature = forecastList.get(i).getTemperature();
                // A zero spread puts every point on the centre line without dividing; otherwise 20
                // with a middle of 15 and a range of 10 gives -0.5.
                points[i].position = range == 0 ? 0 : -(temperature - middle) / range;
                points[i].hour = forecastList.get(i).getHour();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewHeight = h;
        // viewWidth takes the screen width rather than w, so item spacing follows the screen.
        viewWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());
    }

    /**
     * The vertical position and hour of one hourly entry.
     */
    class ForecastPoint {
        public float position;
        public int hour;
    }
}
