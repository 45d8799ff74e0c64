/*
 * Custom view that scales both series to one shared vertical range and draws each as connected
 * dots with value labels. setLines stores the arrays and invalidates. onDraw then finds the common
 * minimum and maximum, works out the column width and the scale, and draws the highs with labels
 * above their points and the lows with labels below.
 */
package com.valtelio.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two temperature lines over the same days, highs above lows, each point labelled with its value.
 */
public class LineChartView extends View {
    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both arrays start empty, so an onDraw before setLines draws nothing instead of failing.
     */
    private int[] highs = new int[0];
    private int[] lows = new int[0];

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        highPaint.setColor(Color.rgb(255, 152, 0));
        lowPaint.setColor(Color.rgb(33, 150, 243));
        highPaint.setStrokeWidth(2 * density);
        lowPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLines(int[] highs, int[] lows) {
        this.highs = highs;
        this.lows = lows;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the shorter array's length is plotted, so arrays of different lengths never index
        // out of range.
        int n = Math.min(highs.length, lows.length);
        if (n == 0) {
            return;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            min = Math.min(min, Math.min(highs[i], lows[i]));
            max = Math.max(max, Math.max(highs[i], lows[i]));
        }
        float pad = textPaint.getTextSize() * 1.5f;
        float step = getWidth() / (float) n;
        // Clamping the span to at least 1 avoids dividing by zero when all values are equal. With
        // density 2 the pad is 36 px, so a 600 px view with values from 10 to 20 gets (600 - 72) /
        // 10 = 52.8 px per degree.
        float scale = (getHeight() - 2 * pad) / Math.max(1, max - min);
        drawLine(canvas, highs, n, min, step, scale, pad, highPaint, -textPaint.getTextSize() / 2);
        drawLine(canvas, lows, n, min, step, scale, pad, lowPaint, textPaint.getTextSize() * 1.2f);
    }

    private void drawLine(Canvas canvas, int[] values, int n, int min, float step, float scale,
            float pad, Paint paint, float labelOffset) {
        float lastX = 0, lastY = 0;
        for (int i = 0; i < n; i++) {
            float x = step * i + step / 2;
            // Each point sits at the centre of its column (width 300 and n = 3 give x = 50, 150,
            // 250), and y rises from the bottom pad, so the minimum lands at height minus pad.
            float y = getHeight() - pad - (values[i] - min) * scale;
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
            canvas.drawText(values[i] + "°", x, y + labelOffset, textPaint);
            lastX = x;
            lastY = y;
        }
    }
}
