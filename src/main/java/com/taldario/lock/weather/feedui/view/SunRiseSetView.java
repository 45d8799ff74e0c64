package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing beyond the base View. With only the XML-style constructors, it cannot be built
 * from a Context alone.
 */
public class SunRiseSetView extends View {

    public SunRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SunRiseSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
