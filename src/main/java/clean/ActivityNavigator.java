/*
 * Launch contract: two starts tag the source as one or zero, one starts untagged, plus release.
 */
package clean;

import android.content.Context;

public interface ActivityNavigator {
    void startWithSourceOne(Context context, Class dest);
    void startWithSourceZero(Context context, Class dest);
    void startPlain(Context context, Class dest);
    void release();
}
