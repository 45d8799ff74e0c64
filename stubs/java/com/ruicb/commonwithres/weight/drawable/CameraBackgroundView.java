// Stand-in for the in-house UI library's card background view (com.ruicb.commonwithres), which cannot be had.
package com.ruicb.commonwithres.weight.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wide circle rising from the bottom edge; getBottomMargin() is how far its top stands above the
 * bottom, so other views can sit above it.
 */
public class CameraBackgroundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
    }

    public int getBottomMargin() {
        return getHeight() / 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() - getBottomMargin() + radius, radius, paint);
    }
}
