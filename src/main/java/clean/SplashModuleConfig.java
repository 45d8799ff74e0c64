/*
 * Connects the splash module's config interface to the app. It reports and resets a static running
 * flag on SplashActivity, and it shows a cached splash ad in a dialog and records when that
 * happened. The normal and notification variants differ only in the preference key that receives
 * the display time.
 */
package clean;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ads.splash.SplashAdCache;
import com.ads.splash.SplashDialog;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.taldario.lock.weather.other.SharedPrefs;
import com.zero.weather.biz.splash.SplashActivity;

public class SplashModuleConfig implements SplashModule.Config {

    private boolean debugLogEnabled = false;
    /**
     * Used to reach the application context for SharedPrefs. When it is null, display times are
     * not saved.
     */
    private Context context = null;

    public SplashModuleConfig(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean isSplashShown() {
        return SplashActivity.splashRunning;
    }

    @Override
    public void resetSplashShown() {
        SplashActivity.splashRunning = false;
    }

    @Override
    public void showSplash(final Activity activity) {
        if(debugLogEnabled) {
            Log.d("SplashModuleConfig", ": showAD");
        }
        // The cached ad is fetched before the activity check. The dialog is shown and the time
        // saved only when both an activity and an ad are present.
        TTSplashAd ttSplash = SplashAdCache.take();
        if(activity != null && ttSplash != null) {
            if(debugLogEnabled) {
                Log.d("SplashModuleConfig", ": ");
            }
            new SplashDialog(activity, ttSplash, "").show();
            saveSplashDisplayTime(System.currentTimeMillis());
        }
    }

    @Override
    public void showNotificationSplash(final Activity activity) {
        TTSplashAd ttSplash = SplashAdCache.take();
        if(activity != null && ttSplash != null) {
            if(debugLogEnabled) {
                Log.d("SplashModuleConfig", ": ");
            }
            new SplashDialog(activity, ttSplash, "").show();
            saveNotificationSplashDisplayTime(System.currentTimeMillis());
        }
    }

    private void saveSplashDisplayTime(final long time) {
        if(context != null) {
            // Stores the display time, in milliseconds since the epoch, under this key.
            SharedPrefs.putLong(context.getApplicationContext(), "key_splash_ads_last_display_time", time);
        }
    }

    private void saveNotificationSplashDisplayTime(final long time) {
        if(context != null) {
            SharedPrefs.putLong(context.getApplicationContext(), "key_notification_splash_ads_last_display_time", time);
        }
    }
}
