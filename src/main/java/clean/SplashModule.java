/*
 * Only the Config contract lives here; what showing or resetting does belongs to its
 * implementation.
 */
package clean;

import android.app.Activity;

/**
 * The splash-ad module: shows a cached splash ad over an activity through the one Config the app
 * gives it.
 */
public class SplashModule {
    public interface Config {
        boolean isSplashShown();

        void resetSplashShown();

        void showSplash(Activity activity);

        void showNotificationSplash(Activity activity);
    }
}
