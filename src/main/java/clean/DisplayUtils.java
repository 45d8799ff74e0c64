/*
 * Pixel and text measuring helpers that read the context's display metrics or a paint, plus a
 * poster to the main thread.
 */
package clean;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, so 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Line height of the paint's text, in pixels.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so the difference is the full line height.
        return metrics.descent - metrics.ascent;
    }

    /**
     * Width of the view's current text in its own paint, in pixels.
     */
    public static float getTextWidth(TextView textView) {
        CharSequence text = textView.getText();
        // Null text measures 0; otherwise the view's paint supplies the size and typeface.
        return text == null ? 0 : textView.getPaint().measureText(text.toString());
    }

    /**
     * Runs the task on the main thread, after what is already queued there.
     */
    public static void runOnUiThread(View view, Runnable task) {
        // Posting always queues, even when already on the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
