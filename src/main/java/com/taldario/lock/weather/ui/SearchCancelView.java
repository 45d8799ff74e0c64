/*
 * Draws a round cancel button: a faint filled circle, a darker overlay while pressed, and a close
 * icon centred on top. drawableStateChanged copies the pressed state into a field and invalidates,
 * so onDraw repaints with or without the overlay.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taldario.lock.weather.R;

public class SearchCancelView extends View {

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFF444444;
    private int pressedColor = 0x19000000;
    private boolean pressed = false;
    private Drawable closeIcon;

    public SearchCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(false);
        normalColor = getResources().getColor(R.color.menu_text_normal);
        pressedPaint.setColor(pressedColor);
        circlePaint.setColor(normalColor);
        // The alpha is set after setColor, because setColor replaces the alpha with the colour's
        // own. 51 of 255 leaves the circle at about 20% opacity.
        circlePaint.setAlpha(51);
        closeIcon = getResources().getDrawable(R.drawable.update_dialog_close_press);
    }

    @Override
    protected void drawableStateChanged() {
        pressed = isPressed();
        invalidate();
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so the circle fits a view that is not square. For
        // example, 100x60 gives a radius of 30 centred at (50, 30).
        int radius = Math.min(getWidth() / 2, getHeight() / 2);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        if (pressed) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, pressedPaint);
        }

        // The icon box is one radius wide plus 4 px. With radius 30 centred at (50, 30), the
        // bounds run from 33 to 67 horizontally and from 13 to 47 vertically, a 34 px square drawn
        // at alpha 204 (80%).
        closeIcon.setBounds(getWidth() / 2 - radius / 2 - 2, getHeight() / 2 - radius / 2 - 2, getWidth() / 2 + radius / 2 + 2, getHeight() / 2 + radius / 2 + 2);
        closeIcon.setAlpha(204);
        closeIcon.draw(canvas);
    }
}
