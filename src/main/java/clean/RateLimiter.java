/*
 * Draws 0 to 99 from one shared Random on each call: percent 0 never passes, 100 always does, and
 * 30 passes roughly 30 calls in 100.
 */
package clean;

import android.content.Context;

import java.util.Random;

/**
 * Sampling gate: lets through about percent out of 100 calls.
 */
public class RateLimiter {
    private static final Random random = new Random();

    public static boolean isAllowed(Context context, int percent) {
        return random.nextInt(100) < percent;
    }
}
