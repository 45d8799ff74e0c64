/*
 * Draws a horizontally laid out multi-day forecast. For each day from today onward it shows a
 * weekday label (today gets a highlighted pill), the date, day and night condition text and icons,
 * and two smoothed curves with dots and labels for high and low temperatures. It also draws a
 * rotated wind arrow with the wind speed. setData converts the temperatures to the current unit,
 * keeps the days from the one whose date matches the update time, and normalises each day's
 * temperatures around the overall centre. onMeasure widens the view by day count. onDraw lays out
 * every day on a scaled 376-unit-tall grid, builds the curve points once per data set, and reveals
 * the labels left to right as animProgress advances each frame. The view registers with the event
 * bus while attached, and a unit-change event re-runs setData.
 */
package com.taldario.lock.weather.feedui.view;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;

import clean.BusProvider;
import clean.DisplayUtils;
import clean.WeatherIconResolver;
import clean.TemperatureFormatter;
import clean.ValueHolder;
import clean.WeatherEvent;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All vertical and horizontal positions are multiples of scale, so the layout keeps its
 * proportions across screen widths.
 */
public class DailyDetailForecastView extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Days actually drawn, starting at today; its size sets the measured width and the number of
     * columns.
     */
    private List<ForecastDay> dayItems;
    /**
     * Source list from the last setData, compared by identity to decide whether the curve points
     * must be rebuilt; set to null to force a rebuild.
     */
    private List<WeatherInfo.Daily> dailyForecasts;
    private WeatherInfo weatherInfo;
    /**
     * Runs from 0 to 1 in steps of 0.025 per frame. The first 0.6 widens the reveal clip and the
     * last 0.4 drives startAlpha.
     */
    private float animProgress = 0f;
    private float density;
    private String cityId;
    /**
     * Gives the full localized weekday name, which setData cuts to its first three characters;
     * dateFormat's MM/dd text is both shown and used to find today.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    private Path highPath = new Path();
    private Path lowPath = new Path();

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Curve geometry, built once per data set in onDraw. Mid points are midpoints of consecutive
     * day points, edge points are midpoints of consecutive mid points, and each interior day gets
     * two control points.
     */
    private List<PointF> highPoints = new ArrayList<>();
    private List<PointF> highMidPoints = new ArrayList<>();
    private List<PointF> highEdgePoints = new ArrayList<>();
    private List<PointF> highControlPoints = new ArrayList<>();
    private List<PointF> lowPoints = new ArrayList<>();
    private List<PointF> lowMidPoints = new ArrayList<>();
    private List<PointF> lowEdgePoints = new ArrayList<>();
    private List<PointF> lowControlPoints = new ArrayList<>();

    int textSize;
    /**
     * Integer screen width divided by 360, so a 1080 px wide screen gives 3 and a 720 px one gives
     * 2; any remainder is dropped.
     */
    int scale;
    int smallPadding;
    Bitmap windBitmap;
    StaticLayout textLayout;
    int chartMode;
    int screenHeight;
    float baseOffset = 50;
    /**
     * Set to the view height in onSizeChanged and used as the bottom of the reveal clip.
     */
    int clipHeight;
    /**
     * Unit used in the last onDraw; the event handler compares it with the current unit to detect
     * a change.
     */
    int unitType;
    boolean staticLayoutAvailable;
    private boolean canScroll = true;
    /**
     * Low-temperature positions are pushed down by pixelOffset * scale after the curve points are
     * taken. The same amount is the threshold for drawing the low dot.
     */
    int pixelOffset = 4;
    /**
     * Cleared by setData and set after the first onDraw, so the point lists are filled only once
     * per data set.
     */
    private boolean pointsBuilt = false;
    int baseScale;
    private Paint dashPaint;
    private Path guidePath;

    public DailyDetailForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the paints are left unset, and onDraw also returns early there.
        density = context.getResources().getDisplayMetrics().density;
        if (isInEditMode()) {
            return;
        }
        initPaints(context);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setIsCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Replaces textLayout with an 80 dp wide layout of at most two lines, cut with an ellipsis. It
     * uses labelPaint's current size and colour, so onDraw sets those before calling this and
     * draws textLayout right after.
     */
    private void buildTextLayout(String text) {
        textLayout = StaticLayoutCompat.createStaticLayout(
                text, 0, text.length(), labelPaint, DisplayUtils.dpToPx(getContext(), 80.0f),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false,
                TextUtils.TruncateAt.END, DisplayUtils.dpToPx(getContext(), 80.0f), 2
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow so the bus drops this view once it
        // leaves the window.
        BusProvider.getInstance(getContext()).getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance(getContext()).getBus().unregister(this);
    }

    // EventBus handler
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeatherEvent event) {
        // unitType is refreshed only in onDraw, so this compares against the unit used for the
        // last draw and, only after it has changed, converts the temperatures again and redraws.
        if (event.type == 2 && unitType != TemperatureFormatter.getTemperatureUnit(getContext())) {
            // Clearing the stored list makes setData's identity check fail, so it reconverts every
            // temperature and rebuilds the points; if setData never stored data, it returns
            // without change.
            dailyForecasts = null;
            setData(weatherInfo);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is 82 units plus 90 per extra day, matching the 90 * scale column step in onDraw.
        // For example, scale 3 with 7 days gives 246 + 270 * 6 = 1866 px wide and 1128 px tall.
        int count = dayItems != null ? dayItems.size() - 1 : 0;
        setMeasuredDimension(82 * scale + 90 * scale * count, 376 * scale);
    }

    private void initPaints(Context context) {
        // baseScale keeps the first value of scale; text size and padding below are derived from
        // it.
        scale = DisplayUtils.getScreenWidth(context) / 360;
        baseScale = scale;
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(1.0f * density);
        textPaint.setTextSize(14.0f * density);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint.setStrokeWidth(1.0f * density);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        highlightPaint.setColor(Color.parseColor("#FFCB08"));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setTextAlign(Paint.Align.CENTER);

        linePaint.setColor(Color.parseColor("#D5DBE5"));
        linePaint.setStrokeWidth(1 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setDither(true);

        textSize = 14 * scale;
        smallPadding = 10 * scale;

        chartMode = 1;
        screenHeight = DisplayUtils.getScreenHeight(context);
        staticLayoutAvailable = StaticLayoutCompat.isAvailable();

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at low alpha, dashed as 8 px on and 8 px off, for the separators between days.
        dashPaint.setColor(Color.parseColor("#19000000"));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
        guidePath = new Path();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Whatever lists are passed in, writes n - 1 midpoints into highMidPoints and lowMidPoints for
     * n points. For example, highs at (0,10), (90,40), (180,20) give (45,25) and (135,30).
     */
    private void addMidpoints(List<PointF> source, List<PointF> lowSource) {
        for (int i = 0; i < source.size(); i++) {
            if (i == source.size() - 1) return;
            PointF mid = new PointF((source.get(i).x + source.get(i + 1).x) / 2, (source.get(i).y + source.get(i + 1).y) / 2);
            PointF lowMid = new PointF((lowSource.get(i).x + lowSource.get(i + 1).x) / 2, (lowSource.get(i).y + lowSource.get(i + 1).y) / 2);
            highMidPoints.add(mid);
            lowMidPoints.add(lowMid);
        }
    }

    /**
     * Called with the mid lists, so it stores n - 2 midpoints of midpoints. Continuing the
     * example, (45,25) and (135,30) give the edge point (90,27.5).
     */
    private void addEdgePoints(List<PointF> source, List<PointF> lowSource) {
        for (int i = 0; i < source.size(); i++) {
            if (i == source.size() - 1) return;
            PointF edge = new PointF((source.get(i).x + source.get(i + 1).x) / 2, (source.get(i).y + source.get(i + 1).y) / 2);
            PointF lowEdge = new PointF((lowSource.get(i).x + lowSource.get(i + 1).x) / 2, (lowSource.get(i).y + lowSource.get(i + 1).y) / 2);
            lowEdgePoints.add(lowEdge);
            highEdgePoints.add(edge);
        }
    }

    /**
     * For each interior point it moves the segment between the two neighbouring mid points so that
     * its edge point lands on the day point. The moved ends become that day's two handles, so each
     * interior day adds 2 handles. The low handles are read from the low fields, not the
     * parameters.
     */
    private void computeControlPoints(List<PointF> source, List<PointF> midPoints, List<PointF> edgePoints) {
        for (int i = 0; i < source.size(); i++) {
            if (i == 0 || i == source.size() - 1) continue;
            PointF cp1 = new PointF();
            PointF cp2 = new PointF();
            // Shift is point minus edge. In the example, (90,40) minus (90,27.5) is (0,12.5),
            // giving cp1 = (45,37.5) and cp2 = (135,42.5).
            cp1.x = source.get(i).x - edgePoints.get(i - 1).x + midPoints.get(i - 1).x;
            cp1.y = source.get(i).y - edgePoints.get(i - 1).y + midPoints.get(i - 1).y;
            cp2.x = source.get(i).x - edgePoints.get(i - 1).x + midPoints.get(i).x;
            cp2.y = source.get(i).y - edgePoints.get(i - 1).y + midPoints.get(i).y;
            highControlPoints.add(cp1);
            highControlPoints.add(cp2);

            PointF lowCp1 = new PointF();
            PointF lowCp2 = new PointF();
            lowCp1.x = lowPoints.get(i).x - lowEdgePoints.get(i - 1).x + lowMidPoints.get(i - 1).x;
            lowCp1.y = lowPoints.get(i).y - lowEdgePoints.get(i - 1).y + lowMidPoints.get(i - 1).y;
            lowCp2.x = lowPoints.get(i).x - lowEdgePoints.get(i - 1).x + lowMidPoints.get(i).x;
            lowCp2.y = lowPoints.get(i).y - lowEdgePoints.get(i - 1).y + lowMidPoints.get(i).y;
            lowControlPoints.add(lowCp1);
            lowControlPoints.add(lowCp2);
        }
    }

    private void drawCurves(Canvas canvas) {
        // Both paths are rebuilt on every frame, so without the reset each draw would stack new
        // segments onto the old ones.
        highPath.reset();
        lowPath.reset();

        linePaint.setColor(Color.parseColor("#FE934D"));
        // Segment 0 is a quadratic using the first handle. Middle segments are cubics using
        // handles 2i-1 and 2i. The last segment is a quadratic using the last handle. Two days have
        // no handles and are joined by a straight line; one day draws no line.
        for (int i = 0; i < highPoints.size() - 1; i++) {
            if (highControlPoints.isEmpty()) {
                highPath.moveTo(highPoints.get(i).x, highPoints.get(i).y);
                highPath.lineTo(highPoints.get(i + 1).x, highPoints.get(i + 1).y);
            } else if (i == 0) {
                highPath.moveTo(highPoints.get(i).x, highPoints.get(i).y);
                highPath.quadTo(highControlPoints.get(i).x, highControlPoints.get(i).y, highPoints.get(i + 1).x, highPoints.get(i + 1).y);
            } else if (i < highPoints.size() - 2) {
                highPath.cubicTo(highControlPoints.get(2 * i - 1).x, highControlPoints.get(2 * i - 1).y, highControlPoints.get(2 * i).x, highControlPoints.get(2 * i).y, highPoints.get(i + 1).x, highPoints.get(i + 1).y);
            } else if (i == highPoints.size() - 2) {
                highPath.moveTo(highPoints.get(i).x, highPoints.get(i).y);
                highPath.quadTo(highControlPoints.get(highControlPoints.size() - 1).x, highControlPoints.get(highControlPoints.size() - 1).y, highPoints.get(i + 1).x, highPoints.get(i + 1).y);
            }
        }
        canvas.drawPath(highPath, linePaint);

        linePaint.setColor(Color.parseColor("#65B1FF"));
        for (int i = 0; i < lowPoints.size() - 1; i++) {
            if (lowControlPoints.isEmpty()) {
                lowPath.moveTo(lowPoints.get(i).x, lowPoints.get(i).y);
                lowPath.lineTo(lowPoints.get(i + 1).x, lowPoints.get(i + 1).y);
            } else if (i == 0) {
                lowPath.moveTo(lowPoints.get(i).x, lowPoints.get(i).y);
                lowPath.quadTo(lowControlPoints.get(i).x, lowControlPoints.get(i).y, lowPoints.get(i + 1).x, lowPoints.get(i + 1).y);
            } else if (i < lowPoints.size() - 2) {
                lowPath.cubicTo(lowControlPoints.get(2 * i - 1).x, lowControlPoints.get(2 * i - 1).y, lowControlPoints.get(2 * i).x, lowControlPoints.get(2 * i).y, lowPoints.get(i + 1).x, lowPoints.get(i + 1).y);
            } else if (i == lowPoints.size() - 2) {
                lowPath.moveTo(lowPoints.get(i).x, lowPoints.get(i).y);
                lowPath.quadTo(lowControlPoints.get(lowControlPoints.size() - 1).x, lowControlPoints.get(lowControlPoints.size() - 1).y, lowPoints.get(i + 1).x, lowPoints.get(i + 1).y);
            }
        }
        canvas.drawPath(lowPath, linePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        // With no days, nothing is drawn and animProgress does not advance.
        if (dayItems == null || dayItems.size() == 0) return;

        textPaint.setStyle(Paint.Style.FILL);
        // Sizes in 376-unit design coordinates; the high curve is centred at 188 units and spans
        // 80 units.
        float topLabelH = 14 * scale;
        float barFullH = 188 * scale;
        float barContentH = 80 * scale;
        float chartPadding = 32 * scale;

        int dayCount = dayItems.size();

        highPath.reset();
        lowPath.reset();

        float[] dayXPositions = new float[dayCount];
        float[] yAxisPositions = new float[dayCount];
        float[] lowAxisPositions = new float[dayCount];
        float[] weekdayY = new float[dayCount];
        float[] dateY = new float[dayCount];
        float[] dayConditionY = new float[dayCount];
        float[] dayIconY = new float[dayCount];
        float[] nightIconY = new float[dayCount];
        float[] nightConditionY = new float[dayCount];
        float[] windArrowY = new float[dayCount];
        float[] windSpeedY = new float[dayCount];

        // For example, animProgress 0.3 gives revealProgress 0.5 and startAlpha 0. A value of 0.8
        // gives revealProgress 1 and startAlpha 0.5.
        float startAlpha = animProgress >= 0.6f ? (animProgress - 0.6f) / 0.4f : 0.0f;
        float revealProgress = animProgress >= 0.6f ? 1.0f : animProgress / 0.6f;

        // Recorded here so onEventMainThread can tell whether the unit changed since this draw.
        unitType = TemperatureFormatter.getTemperatureUnit(getContext());
        textPaint.setTextSize(textSize);
        textPaint.setAlpha((int) (startAlpha * 255));
        linePaint.setAlpha((int) (startAlpha * 255));

        for (int i = 0; i < dayCount; i++) {
            ForecastDay dayItem = dayItems.get(i);
            // Columns are 90 units apart, starting at 36; at scale 3 the third day (i = 2) is
            // centred at 108 + 540 = 648 px.
            dayXPositions[i] = (i * 90 * scale) + (36 * scale);
            // A larger normalised value gives a smaller y, so warmer days sit higher. At scale 3,
            // normHigh 0.5 gives 564 - 120 = 444 px.
            yAxisPositions[i] = barFullH - dayItem.normHigh * barContentH;
            lowAxisPositions[i] = barFullH - dayItem.normLow * barContentH;
            weekdayY[i] = chartPadding;
            dateY[i] = 50 * scale;
            dayConditionY[i] = 108 * scale;
            dayIconY[i] = 80 * scale;
            nightIconY[i] = 271 * scale;
            nightConditionY[i] = 301 * scale;
            windArrowY[i] = 324 * scale;
            windSpeedY[i] = 345 * scale;

            if (!pointsBuilt) {
                if (yAxisPositions[i] == lowAxisPositions[i]) {
                    // Equal y: same X offset, but separate entries for independent line paths
                    highPoints.add(new PointF(dayXPositions[i], yAxisPositions[i]));
                    lowPoints.add(new PointF(dayXPositions[i], lowAxisPositions[i]));
                } else {
                    // Different y: shift the low point up by half a label height
                    highPoints.add(new PointF(dayXPositions[i], yAxisPositions[i]));
                    // Net shift is half of 14 units minus 2, that is 5 * scale up (15 px at scale
                    // 3), so the low curve starts slightly above its label position.
                    lowPoints.add(new PointF(dayXPositions[i], lowAxisPositions[i] - topLabelH / 2f + 2 * scale));
                }
            }
            // Applied after the curve points are stored, so only the low labels, the low dot and
            // the dot test below use the lowered value.
            lowAxisPositions[i] += pixelOffset * scale;
        }

        // Order matters: edge points read the mid points, and control points read both, so each
        // step needs the lists filled by the previous one.
        if (!pointsBuilt) {
            addMidpoints(highPoints, lowPoints);
            addEdgePoints(highMidPoints, lowMidPoints);
            computeControlPoints(highPoints, highMidPoints, highEdgePoints);
        }
        pointsBuilt = true;
        drawCurves(canvas);

        textPaint.setAlpha(255);
        textPaint.setStyle(Paint.Style.STROKE);

        // Only the second loop is clipped; the curves were already drawn before the clip. The clip
        // grows from the left edge to viewWidth as revealProgress reaches 1.
        boolean needsClipping = revealProgress < 1.0f;
        if (needsClipping) {
            canvas.save();
            canvas.clipRect(0, 0, viewWidth * revealProgress, clipHeight);
        }

        textPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < dayCount; i++) {
            ForecastDay dayItem = dayItems.get(i);
            int offset = 0;

            if (dayCount >= 2 && i >= 1) {
                // The offset against the previous day is computed but not applied
                if (dayItems.get(i - 1).highTemp - dayItem.highTemp > 3) {
                    int prevOffset = 7 * Math.abs(dayItems.get(i - 1).highTemp - dayItem.highTemp) / 3;
                } else if ((dayItems.get(i - 1).highTemp - dayItem.highTemp) * -1 > 3) {
                    int prevOffset = -7 * Math.abs(dayItems.get(i - 1).highTemp - dayItem.highTemp) / 3;
                }
                // Only the next day's high sets the offset: a drop of more than 3 raises the dot
                // and a rise of more than 3 lowers it, by 4/3 of the difference with integer
                // division. For example, 30 followed by 24 gives offset -8, so the dot is drawn 8
                // px lower. The first and last days keep 0.
                if (dayCount > i + 1) {
                    if (dayItem.highTemp - dayItems.get(i + 1).highTemp > 3) {
                        offset = 4 * Math.abs(dayItem.highTemp - dayItems.get(i + 1).highTemp) / 3 * -1;
                    } else if ((dayItem.highTemp - dayItems.get(i + 1).highTemp) * -1 > 3) {
                        offset = 4 * Math.abs(dayItem.highTemp - dayItems.get(i + 1).highTemp) / 3;
                    }
                }
            }

            if (i >= 0 && i < dayCount - 1) {
                // Dashed separator halfway to the next column, from 16 units down to 360 units. At
                // scale 3 it sits between 108 and 378, at x = 243.
                int guideX = (int) ((dayXPositions[i] + dayXPositions[i + 1]) / 2);
                guidePath.reset();
                guidePath.moveTo(guideX, 16 * scale);
                guidePath.lineTo(guideX, 376 * scale - 16 * scale);
                canvas.drawPath(guidePath, dashPaint);
            }

            float dayX = dayXPositions[i];
            float dayY = weekdayY[i];
            RectF rect = new RectF();
            textPaint.setTextSize(textSize);
            labelPaint.setTextSize(textSize);

            // The pill is sized from the date text's width at textSize plus 10 units on each side,
            // and is 20 units tall around the weekday row.
            rect.left = dayX - 10 * scale - labelPaint.measureText(dayItem.dateText) / 2f;
            rect.right = dayX + 10 * scale + labelPaint.measureText(dayItem.dateText) / 2f;
            rect.top = dayY - 10 * scale;
            rect.bottom = dayY + 10 * scale;
            // Subtracting the font's top and bottom metrics from the rect's top and bottom and
            // halving puts the text's vertical centre on the rect's centre.
            float textBaseline = (rect.bottom + rect.top - labelPaint.getFontMetrics().bottom - labelPaint.getFontMetrics().top) / 2.0f;

            String today = getResources().getString(R.string.today);
            // setData puts the today string in weekName for the matching day, so this comparison
            // finds that day's column.
            if (dayItem.weekName.equals(today)) {
                float radius = rect.right - rect.left / 2;
                canvas.drawRoundRect(rect, radius, radius, highlightPaint);
                labelPaint.setColor(Color.parseColor("#FFFFFFFF"));
                canvas.drawText(dayItem.weekName, dayXPositions[i], textBaseline, labelPaint);
            } else {
                labelPaint.setColor(Color.parseColor("#666666"));
                canvas.drawText(dayItem.weekName, dayXPositions[i], textBaseline, labelPaint);
            }

            dayY = dateY[i];
            rect.top = dayY - 7 * scale;
            rect.bottom = dayY + 7 * scale;
            textBaseline = (rect.bottom + rect.top - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f;

            textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 12.0f));
            if (dayItem.weekName.equals(today)) {
                textPaint.setColor(Color.parseColor("#444444"));
            } else {
                textPaint.setColor(Color.parseColor("#7F444444"));
            }
            // buildTextLayout reads labelPaint, so this 11 dp size and colour style both condition
            // texts below.
            labelPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 11.0f));
            labelPaint.setColor(Color.parseColor("#66444444"));
            canvas.drawText(dayItem.dateText, dayXPositions[i], textBaseline, textPaint);

            dayY = dayConditionY[i];
            rect.top = dayY - 7 * scale;
            rect.bottom = dayY + 7 * scale;

            String dayText = WeatherUtils.getConditionName(getContext(), dayItem.dayCondition);
            canvas.save();
            buildTextLayout(dayText);
            // Moves the origin to the column centre and lifts it by half the layout height, so
            // one- and two-line texts stay centred on the condition row.
            canvas.translate(dayXPositions[i], dayConditionY[i] - textLayout.getHeight() / 2);
            textLayout.draw(canvas);
            canvas.restore();

            dayY = nightConditionY[i];
            rect.top = dayY - 7 * scale;
            rect.bottom = dayY + 7 * scale;
            String nightText = WeatherUtils.getConditionName(getContext(), dayItem.nightCondition);

            canvas.save();
            buildTextLayout(nightText);
            canvas.translate(dayXPositions[i], nightConditionY[i] - textLayout.getHeight() / 2);
            textLayout.draw(canvas);
            canvas.restore();

            dayY = windSpeedY[i];
            rect.top = dayY - 7 * scale;
            rect.bottom = dayY + 7 * scale;
            float windBaseline = (rect.bottom + rect.top - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f;
            textPaint.setColor(Color.parseColor("#7F444444"));
            canvas.drawText(dayItem.windSpeed + WeatherUtils.getSpeedUnit(getContext()), dayXPositions[i], windBaseline, textPaint);

            dayY = dayIconY[i];
            rect.top = dayY - 12 * scale;
            rect.bottom = dayY + 12 * scale;
            rect.left = dayXPositions[i] - 12 * scale;
            rect.right = dayXPositions[i] + 12 * scale;
            // A null source rect draws the whole bitmap scaled into the 24-unit square around the
            // icon row.
            canvas.drawBitmap(dayItem.icon, null, rect, linePaint);

            dayY = nightIconY[i];
            rect.top = dayY - 12 * scale;
            rect.bottom = dayY + 12 * scale;
            rect.left = dayXPositions[i] - 12 * scale;
            rect.right = dayXPositions[i] + 12 * scale;
            canvas.drawBitmap(dayItem.nightIcon, null, rect, linePaint);

            dayY = windArrowY[i];
            rect.top = dayY - 7 * scale;
            rect.bottom = dayY + 7 * scale;
            rect.left = dayXPositions[i] - 7 * scale;
            rect.right = dayXPositions[i] + 7 * scale;

            // Decoded on the first draw that reaches it, then reused for every column and frame.
            if (windBitmap == null) {
                windBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wind_direction);
            }
            // Rotates by windAngle degrees about the arrow's centre; an angle of 0 or less draws
            // the arrow unrotated.
            if (dayItems.get(i).windAngle > 0) {
                canvas.save();
                canvas.rotate(dayItems.get(i).windAngle, dayXPositions[i], windArrowY[i]);
                canvas.drawBitmap(windBitmap, null, rect, linePaint);
                canvas.restore();
            } else {
                canvas.drawBitmap(windBitmap, null, rect, linePaint);
            }

            textPaint.setColor(Color.parseColor("#666666"));
            // The high label sits 7 units above the high point. The low label sits 7 units below
            // the lowered low position, so the two labels move apart.
            canvas.drawText(dayItem.highTemp + "\u00B0", dayXPositions[i], yAxisPositions[i] - topLabelH / 2, textPaint);
            canvas.drawText(dayItem.lowTemp + "\u00B0", dayXPositions[i], lowAxisPositions[i] + topLabelH / 2, textPaint);

            textPaint.setColor(Color.parseColor("#FE934D"));
            canvas.drawCircle(dayXPositions[i], yAxisPositions[i] - offset, 3 * scale, textPaint);
            // Days with equal high and low differ by exactly pixelOffset * scale after the
            // lowering, which is not greater, so they show only the high dot.
            if (Math.abs(yAxisPositions[i] - lowAxisPositions[i]) > pixelOffset * scale) {
                textPaint.setColor(Color.parseColor("#65B1FF"));
                canvas.drawCircle(dayXPositions[i], lowAxisPositions[i] - topLabelH / 2 - 3 * scale, 3 * scale, textPaint);
            }
        }

        if (needsClipping) {
            canvas.restore();
        }

        // 24 frames finish the reveal and 40 frames reach full progress; postInvalidateOnAnimation
        // schedules the next frame until then.
        if (animProgress < 1.0f) {
            animProgress += 0.025f;
            animProgress = Math.min(animProgress, 1.0f);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Loads the slide-and-fade animation; when it ends, a ValueHolder with 2 is posted on the same
     * bus this view listens to.
     */
    private Animation getTransAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.daily_trans_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                BusProvider.getInstance(getContext()).getBus().post(new ValueHolder(2));
            }
        });
        return animation;
    }

    public void setData(WeatherInfo info) {
        // Null or empty input leaves all existing data and geometry as they were.
        if (info == null || info.getDailyForecasts() == null || info.getDailyForecasts().size() == 0) return;
        weatherInfo = info;
        // Passing the same list object again only restarts the reveal and relayout; the converted
        // days and curve points are kept.
        if (dailyForecasts == info.getDailyForecasts()) {
            animProgress = 0;
            requestLayout();
            return;
        }
        // Clearing the geometry and the flag makes the next onDraw rebuild the points from the new
        // days.
        pointsBuilt = false;
        highPoints.clear();
        lowPoints.clear();
        highMidPoints.clear();
        lowMidPoints.clear();
        lowEdgePoints.clear();
        highEdgePoints.clear();
        highControlPoints.clear();
        lowControlPoints.clear();

        dailyForecasts = info.getDailyForecasts();
        // The list object is reused, so onMeasure and onDraw keep reading the same field.
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        } else {
            dayItems.clear();
        }

        try {
            int maxTemp = Integer.MIN_VALUE;
            int minTemp = Integer.MAX_VALUE;
            boolean hasFoundCurrent = false;

            WeatherUtils.getLocalDate(info);

            for (int i = 0; i < dailyForecasts.size(); i++) {
                WeatherInfo.Daily daily = dailyForecasts.get(i);
                // Converted to the current unit here, so a unit change needs this method to run
                // again, which the event handler does.
                int highTemp = TemperatureFormatter.convert(getContext(), daily.getHighTemp());
                int lowTemp = TemperatureFormatter.convert(getContext(), daily.getLowTemp());

                // The extremes are taken over every forecast, including days before today that are
                // not kept, so those days still affect the scale.
                if (maxTemp < highTemp) maxTemp = highTemp;
                if (minTemp > lowTemp) minTemp = lowTemp;

                ForecastDay dayItem = new ForecastDay();
                dayItem.highTemp = highTemp;
                dayItem.lowTemp = lowTemp;
                dayItem.dayCondition = daily.getIconCode();
                dayItem.nightCondition = daily.getNightIconCode();
                dayItem.windSpeed = daily.getWindSpeed();
                dayItem.windAngle = daily.getWindDirection();
                dayItem.icon = BitmapFactory.decodeResource(getResources(), WeatherIconResolver.getIconResource(getContext(), getResources(), dayItem.dayCondition));
                dayItem.nightIcon = BitmapFactory.decodeResource(getResources(), WeatherIconResolver.getIconResource(getContext(), getResources(), dayItem.nightCondition));

                // Today is found by comparing MM/dd text only. A day matching the update time's
                // month and day counts as today regardless of year.
                String todayStr = dateFormat.format(info.getUpdateTime());
                dayItem.weekName = weekdayFormat.format(daily.getTime()).substring(0, 3);
                dayItem.dateText = dateFormat.format(daily.getTime());
                // Days before the first match are dropped and every later day is kept. If no day
                // matches, dayItems stays empty and onDraw draws nothing.
                if (todayStr.equals(dayItem.dateText)) {
                    dayItem.weekName = getResources().getString(R.string.today);
                    if (!hasFoundCurrent) hasFoundCurrent = true;
                }
                if (hasFoundCurrent) dayItems.add(dayItem);
            }

            // For example, highs up to 30 and lows down to 10 give range 20 and centre 20. A day
            // with high 30 and low 20 then gets normHigh 0.5 and normLow 0.
            float range = Math.abs(maxTemp - minTemp);
            float center = (maxTemp + minTemp) / 2.0f;

            for (ForecastDay dayItem : dayItems) {
                if (dayItem.highTemp == dayItem.lowTemp) {
                    dayItem.normHigh = 0.0f;
                    dayItem.normLow = 0.0f;
                } else {
                    // Values for days within the overall extremes fall between -0.5 and 0.5, so
                    // onDraw's 80-unit span places them 40 units either side of the centre line.
                    dayItem.normHigh = (dayItem.highTemp - center) / range;
                    dayItem.normLow = (dayItem.lowTemp - center) / range;
                }
            }
        } catch (Exception e) {
            // Any exception is only printed; days added before it stay in dayItems and the
            // relayout below still runs.
            e.printStackTrace();
        }

        // Width depends on the day count, so a new measure pass is needed.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // viewWidth sets how wide the reveal clip becomes at full progress.
        viewWidth = width;
        viewHeight = height;
        clipHeight = height;
    }

    /**
     * One drawn column: converted temperatures, their normalised positions, condition codes,
     * decoded icons, wind values, and display text, where weekName is either three letters or the
     * today string.
     */
    public class ForecastDay {
        public Bitmap icon;
        public Bitmap nightIcon;
        public int highTemp;
        public int lowTemp;
        public float normHigh;
        public float normLow;
        public int dayCondition;
        public int nightCondition;
        public int windSpeed;
        public int windAngle;
        public String weekName;
        public String dateText;
    }
}
