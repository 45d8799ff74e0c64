/*
 * Small drawing helpers: posting a Runnable to a non-null view, and centering text vertically.
 */
package com.taldario.lock.weather.other;

import android.graphics.Paint;
import android.view.View;

public class ViewUtils {
    public static void postIfAttached(View v, Runnable r) {
        if (v != null) {
            v.post(r);
        }
    }

    public static float getTextCenterOffset(Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Baseline offset from a vertical center: top -30 and bottom 10 give -20 + 30 = 10.
        return (-(fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
    }
}
