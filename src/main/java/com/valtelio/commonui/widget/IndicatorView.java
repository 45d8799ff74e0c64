/*
 * Custom View that draws count white circles centred across its width, sized from its own height,
 * with only the selected index fully opaque. setCount and setIndicatorSelected store a value and
 * invalidate, so onDraw repaints.
 */
package com.valtelio.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, the selected one opaque. A count of 0 hides the view.
 */
public class IndicatorView extends View {
    /**
     * One white anti-aliased paint; only its alpha changes per dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        setVisibility(count == 0 ? GONE : VISIBLE);
        invalidate();
    }

    public void setIndicatorSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height, and the dot centres are four radii apart, leaving
        // two radii between dots. Example: height 20, width 100, count 3 give radius 5, gap 20,
        // start 30, and dots at 30, 50 and 70.
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        float start = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // An index outside 0 to count-1 leaves every dot at alpha 100.
            paint.setAlpha(i == selected ? 255 : 100);
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
