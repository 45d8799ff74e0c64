// Stand-in for the base library's notification helper: heads-up notifications are allowed from
// Android 8 on, where a channel decides how they show, unless the caller turns them off.
package com.baselib.utils;

import android.os.Build;

public class NotificationUtils {
    public static boolean isHeadsUpEnabled(boolean enabled) {
        return enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
