/*
 * Concrete navigator that adds no behaviour: every override only calls the superclass, so launches
 * keep its NEW_TASK flag, extra_from tags and null guards.
 */
package clean;

import android.content.Context;

public class DefaultActivityNavigator extends AbstractActivityNavigator {
    @Override
    public void startWithSourceOne(Context context, Class dest) {
        super.startWithSourceOne(context, dest);
    }

    @Override
    public void startWithSourceZero(Context context, Class dest) {
        super.startWithSourceZero(context, dest);
    }

    @Override
    public void startPlain(Context context, Class dest) {
        super.startPlain(context, dest);
    }

    @Override
    public void release() {
        super.release();
    }
}
