/*
 * Decides whether a context is still usable for UI work, judging an activity by whether it is
 * finishing or destroyed.
 */
package clean;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {
    /**
     * False for an activity that is finishing or destroyed; true for any other context.
     */
    public static boolean isAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Null falls through the instanceof check and gives false here.
        return context != null;
    }
}
