package clean;

import android.app.Activity;

/**
 * Stand-in for the mediation ad SDK's tracker of the current activity. No ad is ever shown
 * through this stand-in, so it tracks none and answers null.
 */
public class cpw {
    private static final cpw INSTANCE = new cpw();

    public static cpw a() {
        return INSTANCE;
    }

    public Activity b() {
        return null;
    }
}
