/*
 * Builds an explicit Intent for the given Activity class and starts it in a new task. Two of the
 * three start methods also put an int extra "extra_from" of 1 or 0, one puts none, and all of them
 * do nothing when context or class is null; release does nothing.
 */
package clean;

import android.content.Context;
import android.content.Intent;

public abstract class AbstractActivityNavigator implements ActivityNavigator {

    /**
     * 新建task启动
     */
    @Override
    public void startWithSourceOne(Context context, Class destActivity) {
        if (context == null || destActivity == null)
            return;

        Intent activityIntent = new Intent(context, destActivity);
        activityIntent.putExtra("extra_from", 1);
        // setFlags replaces any flags with NEW_TASK alone, which lets a non-Activity context such
        // as a service start the Activity.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @Override
    public void startWithSourceZero(Context context, Class destActivity) {
        if (context == null || destActivity == null)
            return;

        Intent activityIntent = new Intent(context, destActivity);
        activityIntent.putExtra("extra_from", 0);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @Override
    public void startPlain(Context context, Class destActivity) {
        if (context == null || destActivity == null)
            return;

        Intent activityIntent = new Intent(context, destActivity);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @Override
    public void release() {

    }
}
