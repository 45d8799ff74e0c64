/*
 * Custom view whose visibility follows its progress. Each update clamps the value, hides the bar
 * at 100 and shows it below 100, then redraws a filled rectangle in proportion to the value.
 */
package com.zero.weather.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of a web page, filled to the page's loading progress (0 to 100); it
 * hides itself once the page has loaded.
 */
public class BrowserProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public BrowserProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2F80ED);
    }

    public void updateProgress(int progress) {
        // Values out of range are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        setProgressBarVisible(this.progress < 100);
        invalidate();
    }

    public void setProgressBarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill starts at the left edge: a width of 400 at progress 25 draws 100 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
