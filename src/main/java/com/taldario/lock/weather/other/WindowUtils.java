/*
 * Adds window flags for a translucent status bar, using a larger flag set on API 19 (KitKat) or
 * later.
 */
package com.taldario.lock.weather.other;

import android.os.Build;
import android.view.Window;

public class WindowUtils {
    public static void setTranslucentStatus(Window window) {
        // 19 及以上在 0x10F00 的基础上额外加上 FLAG_TRANSLUCENT_STATUS (0x04000000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(67178240);
        } else {
            window.addFlags(69376);
        }
    }
}
