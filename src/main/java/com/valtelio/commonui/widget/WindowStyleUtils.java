/*
 * Makes the window paint its own status bar background in the given colour. The translucent flag
 * is cleared first so that the bar flag and the colour take effect.
 */
package com.valtelio.commonui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the activity under its status bar, tinted with the given colour at the given opacity
 * (0 gives a clear bar).
 */
public class WindowStyleUtils {
    public static void apply(Activity activity, int color, float alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Only the red, green and blue of color are kept and its own alpha is dropped; alpha 0.5
        // gives Math.round(127.5) = 128.
        window.setStatusBarColor(Color.argb(Math.round(alpha * 255), Color.red(color),
                Color.green(color), Color.blue(color)));
    }
}
