/*
 * Draws a five-column daily forecast chart. setData converts each day's high and low with
 * TemperatureFormatter, builds ForecastDay entries with labels and ratios scaled to the overall
 * range, and invalidates the view. onDraw turns those ratios into y positions, builds a smoothed
 * curve through the middle of each day's high and low, and draws weekday, date and temperature
 * labels behind a reveal animation that advances one step per frame. The view registers on the
 * shared bus while attached, and a type-2 WeatherEvent whose unit differs from the last draw makes
 * it run setData again on the same list. Vertical drags move the view itself and post an Info with
 * its new top, and lifting the finger posts a Marker.
 */
package com.taldario.lock.weather.feedui.view;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;

import clean.DisplayUtils;
import clean.BusProvider;
import clean.Info;
import clean.Marker;
import clean.ChartDrawnEvent;
import clean.TemperatureFormatter;
import clean.ValueHolder;
import clean.WeatherEvent;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DailyForecastView extends View {

    /**
     * Runs from 0 to 1 in steps of 0.025, one step per frame drawn with data, so the entry
     * animation takes 40 frames; setData resets it to 0 only when it is handed the same list
     * again.
     */
    private float animProgress = 0f;

    /**
     * Only the first three characters of the full weekday name, in the device's default locale,
     * are kept as the label.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    /**
     * Month.day label, drawn only under the highlighted column.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
    private Path curvePath = new Path();
    private Path fillPath = new Path();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, used to turn dp values into pixels for stroke widths and the initial text
     * sizes.
     */
    private float density;
    /**
     * List last passed to setData; it is compared by reference to tell a repeated call from new
     * data.
     */
    private List<WeatherInfo.Daily> forecastData;
    /**
     * Holds one entry per day of forecastData, but onDraw reads at most the first five.
     */
    private ForecastDay[] forecastDays;
    private int viewWidth;
    private int viewHeight;
    private int upperHeight;
    private int lowerHeight;
    /**
     * Curve points, one per drawn column. n points give n-1 midPoints, n-2 midPointOffsets and
     * 2(n-2) controlPoints. The helper methods only append, so setData must clear all four lists
     * before a rebuild.
     */
    private List<PointF> dataPoints = new ArrayList<PointF>();
    private List<PointF> midPoints = new ArrayList<PointF>();
    private List<PointF> midPointOffsets = new ArrayList<PointF>();
    private List<PointF> controlPoints = new ArrayList<PointF>();

    /**
     * Screen width divided by 360 with integer division, so a 1080px-wide screen gives 3 and a
     * 1000px one gives 2; most layout offsets and text sizes are multiples of it.
     */
    int widthScale;
    int bigTextSize;
    int smallTextSize;
    int unitScale;
    /**
     * Multiplied by widthScale for the pill's corner radii, so it is 150px at widthScale 3.
     */
    float cornerRadius = 50;

    Info scrollEvent;
    int touchStartX;
    int touchStartY;
    private String cityId;
    /**
     * When false, onTouchEvent consumes every touch without moving the view.
     */
    private boolean canScroll = true;

    int screenHeight;
    int topLimit;
    int bottomLimit;
    int baseTop;
    /**
     * Temperature unit read at the last draw with data; a unit-change event compares against it.
     */
    int lastUnit;

    /**
     * Multiplied by widthScale to push each low temperature label further down after its curve
     * point has been taken.
     */
    int offsetFactor = 4;

    /**
     * dataPoints is filled on the first draw after setData takes a new list; later draws reuse
     * those points.
     */
    private boolean initialized = false;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Same effect as setCanScroll.
     */
    public void setIsCanScroll(boolean isCanScroll) {
        this.canScroll = isCanScroll;
    }

    public DailyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density is read even in the layout editor, but paints and sizes are only set up outside
        // it; onDraw also returns early there.
        density = context.getResources().getDisplayMetrics().density;
        if (isInEditMode()) {
            return;
        }
        initPaints(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets onEventMainThread receive WeatherEvents. Unregistering on detach stops
        // delivery while the view is off screen.
        BusProvider.getInstance(getContext()).getBus().register(this);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance(getContext()).getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeatherEvent event) {
        switch (event.type) {
            // temperature unit may have changed
            case 2:
                // Only when the unit differs from the one used at the last draw, the temperatures
                // are converted again from the same list, which redraws.
                if (lastUnit != TemperatureFormatter.getTemperatureUnit(getContext())) {
                    List<WeatherInfo.Daily> data = forecastData;
                    forecastData = null;
                    setData(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the paint colours and derives the text sizes from widthScale. accentPaint fills the
     * highlighted day's pill, and linePaint strokes the curve.
     */
    private void initPaints(Context context) {
        widthScale = DisplayUtils.getScreenWidth(context) / 360;
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(density * 1);
        textPaint.setTextSize(density * 14f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        accentPaint.setColor(Color.parseColor("#FFCB08"));
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setTextAlign(Paint.Align.CENTER);

        linePaint.setColor(Color.parseColor("#D5DBE5"));
        linePaint.setStrokeWidth(density * 1);
        linePaint.setTextSize(density * 12f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setDither(true);

        // With widthScale 3 these are 36px and 30px.
        bigTextSize = 12 * widthScale;
        smallTextSize = 10 * widthScale;

        unitScale = 1;
        screenHeight = DisplayUtils.getScreenHeight(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Appends the midpoint of each consecutive pair, so n points add n-1 entries; a list of one
     * point or none adds nothing.
     */
    private void computeMidpoints(List<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF midPoint = new PointF(
                    (points.get(i).x + points.get(i + 1).x) / 2f, (points.get(i).y + points.get(i + 1).y) / 2f);
            midPoints.add(midPoint);
        }
    }

    /**
     * Applies the same pairwise midpoint step to midPoints, so k+1 midpoints add k entries, each
     * halfway between two consecutive midpoints.
     */
    private void computeSecondMidpoints(List<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF midPoint = new PointF((points.get(i).x + points.get(i + 1).x) / 2f,
                    (points.get(i).y + points.get(i + 1).y) / 2f);
            midPointOffsets.add(midPoint);
        }
    }

    // Two bezier control points per inner point: the neighbouring midpoints shifted onto that point
    private void computeControlPoints(List<PointF> pointF, List<PointF> mid, List<PointF> midOffsets) {
        // Example: points (0,0), (10,10) and (20,0) give midPoints (5,5) and (15,5) and the offset
        // (10,5). The inner point (10,10) then gets before (5,10) and after (15,10), which makes a
        // level tangent through the peak. Endpoints are skipped, so inner point i puts its pair at
        // indices 2(i-1) and 2(i-1)+1.
        for (int i = 0; i < pointF.size(); i++) {
            if (i == 0 || i == pointF.size() - 1) {
                continue;
            }
            PointF before = new PointF();
            PointF after = new PointF();
            before.x = pointF.get(i).x - midOffsets.get(i - 1).x + mid.get(i - 1).x;
            before.y = pointF.get(i).y - midOffsets.get(i - 1).y + mid.get(i - 1).y;
            after.x = pointF.get(i).x - midOffsets.get(i - 1).x + mid.get(i).x;
            after.y = pointF.get(i).y - midOffsets.get(i - 1).y + mid.get(i).y;
            controlPoints.add(before);
            controlPoints.add(after);
        }
    }

    /**
     * Quadratic segments at both ends, cubic segments between. Inner segment i uses control points
     * 2i-1 and 2i. Two data points have no control points and are joined by a straight line.
     */
    private void drawCurve(Canvas canvas) {
        curvePath.reset();
        linePaint.setColor(Color.parseColor("#D5DBE5"));
        // With five points there are six control points: segment 0 is a quad through control 0,
        // segments 1 and 2 are cubics through controls 1,2 and 3,4, and segment 3 is a quad
        // through control 5. With three points, segment 0 uses control 0 and segment 1 takes
        // control 1 through the last-segment branch.
        for (int i = 0; i < dataPoints.size() - 1; i++) {
            if (controlPoints.isEmpty()) {
                curvePath.moveTo(dataPoints.get(i).x, dataPoints.get(i).y);
                curvePath.lineTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            } else if (i == 0) {
                curvePath.moveTo(dataPoints.get(i).x, dataPoints.get(i).y);
                curvePath.quadTo(controlPoints.get(i).x, controlPoints.get(i).y,
                        dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            } else if (i < dataPoints.size() - 2) {
                curvePath.cubicTo(controlPoints.get(i * 2 - 1).x, controlPoints.get(i * 2 - 1).y,
                        controlPoints.get(i * 2).x, controlPoints.get(i * 2).y,
                        dataPoints.get(i + 1).x,
                        dataPoints.get(i + 1).y);
            } else if (i == dataPoints.size() - 2) {
                // moveTo restarts the subpath at the point where the previous segment ended, so
                // the drawn line stays continuous.
                curvePath.moveTo(dataPoints.get(i).x, dataPoints.get(i).y);
                curvePath.quadTo(controlPoints.get(controlPoints.size() - 1).x, controlPoints.get(controlPoints.size() - 1).y,
                        dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
            }
        }
        canvas.drawPath(curvePath, linePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        textPaint.setStyle(Paint.Style.FILL);

        // The upper two thirds hold the labels and the curve. averageY uses the middle of the lower
        // third.
        upperHeight = 2 * viewHeight / 3;
        lowerHeight = viewHeight - upperHeight;
        // Temperature labels sit half of this height above the high point and below the shifted
        // low point.
        float maxTempHeight = upperHeight / 15f;
        DisplayUtils.getTextHeight(textPaint);
        // Ratios lie in -0.5..0.5, so y = yPos - ratio*mYPosUp stays within 15 widthScale units of
        // yPos. At widthScale 3, yPos is 225px and a ratio of 0.5 gives 225 - 45 = 180px.
        float mYPosUp = 30 * widthScale;
        float yPos = 75 * widthScale;
        float averageYposition = lowerHeight / 2;
        // With fewer than two days, only a single horizontal line is drawn at yPos.
        if (forecastDays != null && forecastDays.length > 1) {
            // Five equal columns: on a 1000px-wide view each one is 200px wide, and the centres
            // fall at 100, 300, 500, 700 and 900.
            float column = viewWidth * 1f / 5f;
            curvePath.reset();
            fillPath.reset();
            // Stays 0, so the first day is always drawn as the highlighted one.
            int selectedIndex = 0;
            float[] xAxis = new float[5];
            float[] highY = new float[5];
            float[] lowY = new float[5];
            float[] averageY = new float[5];
            float distance1, distance2;
            // revealProgress rises over the first 60% of the animation, and curveAlpha rises over
            // the remaining 40%. At 0.3, revealProgress is 0.5 and curveAlpha is 0; at 0.8,
            // curveAlpha is 0.5.
            float curveAlpha = animProgress < 0.6f ? 0f : (animProgress - 0.6f) / 0.4f;
            float revealProgress = animProgress < 0.6f ? animProgress / 0.6f : 1f;

            // Recorded here so that a later unit-change event can tell whether the converted
            // temperatures are stale.
            lastUnit = TemperatureFormatter.getTemperatureUnit(getContext());

            textPaint.setTextSize(bigTextSize);
            textPaint.setAlpha((int) (curveAlpha * 255));
            linePaint.setAlpha((int) (curveAlpha * 255));

            // Reads up to five entries, one per column.
            int dayCount = Math.min(5, forecastDays.length);
            for (int i = 0; i < dayCount; i++) {
                ForecastDay item = forecastDays[i];
                xAxis[i] = column * i + (column / 2f);
                highY[i] = yPos - (item.highRatio * mYPosUp);
                lowY[i] = yPos - (item.lowRatio * mYPosUp);
                averageY[i] = averageYposition;

                // Points are added only on the first draw after a rebuild. They use lowY before
                // the label offset below is added, so the curve runs through the middle of each
                // day's high and low positions.
                if (initialized == false) {
                    dataPoints.add(new PointF(xAxis[i], (highY[i] + lowY[i]) / 2));
                }
                lowY[i] += (offsetFactor * widthScale);
            }
            // Control points are derived once per data set, and later draws reuse them.
            if (!initialized) {
                computeMidpoints(dataPoints);
                computeSecondMidpoints(midPoints);
                computeControlPoints(dataPoints, midPoints, midPointOffsets);
            }
            initialized = true;
            drawCurve(canvas);

            textPaint.setAlpha(255);
            textPaint.setStyle(Paint.Style.STROKE);
            // reveal the labels from left to right while the animation runs
            boolean isClipped = revealProgress < 1f;
            if (isClipped) {
                canvas.save();
                // At revealProgress 0.5 on a 1000px-wide view, only labels inside the left 500px
                // and above upperHeight are visible.
                canvas.clipRect(0, 0, viewWidth * revealProgress, upperHeight);
            }
            textPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < dayCount; i++) {
                ForecastDay item = forecastDays[i];
                if (i >= 1) {
                    if (forecastDays[i - 1].highTemp - item.highTemp > 3) {
                        distance1 = unitScale * Math.abs(forecastDays[i - 1].highTemp - item.highTemp) * 7 / 3;
                    } else if (-(forecastDays[i - 1].highTemp - item.highTemp) > 3) {
                        distance1 = unitScale * Math.abs(forecastDays[i - 1].highTemp - item.highTemp) * -7 / 3;
                    } else {
                        distance1 = 0;
                    }
                    if (dayCount > i + 1) {
                        if (item.highTemp - forecastDays[i + 1].highTemp > 3) {
                            distance2 = unitScale * Math.abs(item.highTemp - forecastDays[i + 1].highTemp) * -4 / 3;
                        } else if (-(item.highTemp - forecastDays[i + 1].highTemp) > 3) {
                            distance2 = unitScale * Math.abs(item.highTemp - forecastDays[i + 1].highTemp) * 4 / 3;
                        } else {
                            distance2 = 0;
                        }
                    } else {
                        distance2 = 0;
                    }
                } else {
                    distance1 = 0;
                    distance2 = 0;
                }
                float txPos = xAxis[i];
                RectF rectF = new RectF();
                rectF.left = txPos - (10 * widthScale) - textPaint.measureText(item.dateLabel) / 2;
                rectF.right = txPos + (10 * widthScale) + textPaint.measureText(item.dateLabel) / 2;
                rectF.top = 12 * widthScale;
                rectF.bottom = 28 * widthScale;
                // Centres the text vertically in the rect. With top 36, bottom 84 and font metrics
                // top -30 and bottom 8, the baseline is (84+36-8+30)/2 = 71.
                float pTextY = (rectF.bottom + rectF.top - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2;

                // The highlighted day gets the accent pill, with its weekday in white on top and
                // its date in the accent colour just below it; the other days show only a grey
                // weekday.
                if (i == selectedIndex) {
                    canvas.drawRoundRect(rectF, cornerRadius * widthScale, cornerRadius * widthScale, accentPaint);
                    textPaint.setColor(Color.parseColor("#FFFFCB08"));

                    rectF.top = 30 * widthScale;
                    rectF.bottom = 42 * widthScale;
                    float dtextY = (rectF.bottom + rectF.top - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2;

                    canvas.drawText(item.dateLabel, xAxis[i], dtextY, textPaint);
                    textPaint.setColor(Color.parseColor("#FFFFFFFF"));
                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(item.weekdayLabel, xAxis[i], pTextY, textPaint);
                } else {
                    textPaint.setColor(Color.parseColor("#FF444444"));
                    canvas.drawText(item.weekdayLabel, xAxis[i], pTextY, textPaint);
                }

                // Temperatures are dark grey for the highlighted day and translucent grey for the
                // others.
                if (i == selectedIndex) {
                    textPaint.setColor(Color.parseColor("#FF444444"));
                } else {
                    textPaint.setColor(Color.parseColor("#66444444"));
                }
                textPaint.setTextSize(smallTextSize);
                canvas.drawText(item.highTemp + "°", xAxis[i], highY[i] - maxTempHeight / 2f,
                        textPaint);
                canvas.drawText(item.lowTemp + "°", xAxis[i], lowY[i] + maxTempHeight / 2f,
                        textPaint);
            }

            if (isClipped) {
                canvas.restore();
            }
            // Schedules the next frame until progress reaches 1, so each draw advances the
            // animation by one step; the clamp keeps progress from going past 1.
            if (animProgress < 1f) {
                animProgress += 0.025f;
                animProgress = Math.min(animProgress, 1f);
                ViewCompat.postInvalidateOnAnimation(this);
            }

            // Posted on every draw that has at least two days, including each animation frame.
            BusProvider.getInstance(getContext()).getBus().post(new ChartDrawnEvent());
        } else {
            canvas.drawLine(0, yPos, viewWidth, yPos, textPaint);
        }
    }

    /**
     * Loads the daily_trans_alpha animation and, when it ends, posts a ValueHolder built with 2 on
     * the bus.
     */
    private Animation getTransAnimation() {
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.daily_trans_alpha);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BusProvider.getInstance(getContext()).getBus().post(new ValueHolder(2));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return inAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return true;
        }

        // Coordinates are relative to the view. touchStart is reset only on ACTION_DOWN, so moveY
        // is the total drag since touch-down.
        int y = (int) event.getY();
        int x = (int) event.getX();
        int moveY = 0;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                touchStartX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = y - touchStartY;

                // drag the view vertically and report its new top
                if (event.getRawY() - y >= screenHeight - viewHeight * 2 && moveY < 0 || moveY > 0) {
                    // && binds before ||, so any downward drag moves the view. An upward drag
                    // moves it only while rawY - y, the view's top on screen, is at least
                    // screenHeight - 2*viewHeight: with a 2000px screen and a 400px view, upward
                    // moves stop once the top rises above 1200.
                    int newTop = getTop() + moveY;

                    layout(getLeft(), getTop() + moveY, getRight(), getBottom() + moveY);

                    // One Info is reused for every move. Its cityId is taken at the
                    // first move, so a later setCityId does not change it.
                    if (scrollEvent == null) {
                        scrollEvent = new Info();
                        scrollEvent.settle = false;
                        scrollEvent.cityId = cityId;
                    }
                    scrollEvent.top = newTop;
                    BusProvider.getInstance(getContext()).getBus().post(scrollEvent);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Marker tells listeners that the drag has ended, on release and on cancel alike.
                BusProvider.getInstance(getContext()).getBus().post(new Marker());
                break;

            default:
                break;
        }
        // Consuming every gesture keeps move and up events arriving after a down.
        return true;
    }

    public void setData(List<WeatherInfo.Daily> data) {
        // Null or empty lists are ignored, and the current chart stays as it is.
        if (data == null || data.size() == 0) {
            return;
        }

        // The same list object only replays the animation; its contents are not read again.
        if (forecastData == data) {
            animProgress = 0f;
            invalidate();
            return;
        }

        this.forecastData = data;
        // Clearing these makes the next onDraw rebuild the curve from the new ratios.
        initialized = false;
        dataPoints.clear();
        midPoints.clear();
        midPointOffsets.clear();
        controlPoints.clear();

        forecastDays = new ForecastDay[forecastData.size()];
        try {
            WeatherInfo.Daily dailyAndForecast;
            ForecastDay dailyForecast;
            float middleValue, range;
            // Tracks the highest high and the lowest low across all days, after unit conversion,
            // so that every day is scaled on one shared range.
            int maxHigh = Integer.MIN_VALUE, minLow = Integer.MAX_VALUE, tempLow, tempHigh;
            for (int i = 0; i < forecastData.size(); i++) {
                dailyAndForecast = forecastData.get(i);
                tempLow = TemperatureFormatter.convert(getContext(), dailyAndForecast.getLowTemp());
                tempHigh = TemperatureFormatter.convert(getContext(), dailyAndForecast.getHighTemp());
                if (maxHigh < tempHigh) {
                    maxHigh = tempHigh;
                }
                if (minLow > tempLow) {
                    minLow = tempLow;
                }
                dailyForecast = new ForecastDay();
                dailyForecast.highTemp = tempHigh;
                dailyForecast.lowTemp = tempLow;
                dailyForecast.weekdayLabel = weekdayFormat.format(dailyAndForecast.getTime()).substring(0, 3);
                dailyForecast.dateLabel = dateFormat.format(dailyAndForecast.getTime());
                forecastDays[i] = dailyForecast;
            }

            // normalise temperatures around the middle of the overall range
            range = Math.abs(maxHigh - minLow);
            middleValue = (maxHigh + minLow) / 2.0f;
            for (ForecastDay item : forecastDays) {
                // With highs topping out at 30 and lows bottoming out at 10, middleValue is 20 and
                // range is 20, so a high of 30 maps to 0.5 and a low of 10 maps to -0.5.
                item.highRatio = (item.highTemp - middleValue) / range;
                item.lowRatio = (item.lowTemp - middleValue) / range;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Stored for the column layout in onDraw and for the bound check during drags.
        viewWidth = w;
        viewHeight = h;

        topLimit = screenHeight - viewHeight * 2 + DisplayUtils.dpToPx(getContext(), 10f);
        bottomLimit = screenHeight - DisplayUtils.dpToPx(getContext(), 10f);
        baseTop = screenHeight - viewHeight;
    }

    /**
     * Per-day values from setData: the converted temperatures, their ratios within the overall
     * range, and the two text labels.
     */
    public class ForecastDay {
        public float lowRatio;
        public int lowTemp;
        public float highRatio;
        public int highTemp;
        public String weekdayLabel;
        public String dateLabel;
    }
}
