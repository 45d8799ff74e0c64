/*
 * One debounce window shared app-wide, because lastClick is static.
 */
package clean;

import android.os.SystemClock;

/**
 * Debounce for buttons: a click within 500 ms of the previous one counts as a repeat.
 */
public class ClickGuard {
    private static long lastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        // Only accepted clicks move the window: taps at 0, 400 and 800 ms give false, true, false.
        if (!fast) lastClick = now;
        return fast;
    }
}
