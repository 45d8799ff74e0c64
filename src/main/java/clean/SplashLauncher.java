/*
 * Both launcher entry points open the splash screen the same way and report whether the start
 * succeeded. The new-task flag is added when the app is alive or the context isn't an Activity,
 * since Android requires FLAG_ACTIVITY_NEW_TASK for starts from non-Activity contexts.
 */
package clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zero.weather.biz.splash.SplashActivity;

import org.mediatio.popkuplib.launch.AppLauncher;

public class SplashLauncher implements AppLauncher {

    public boolean launchSplash(Context context, boolean isAlive) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (isAlive || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure to start, such as no matching activity, becomes false instead of an
            // exception.
            return false;
        }
    }

    @Override
    public boolean openApp(Context context, boolean isAlive) {
        return launchSplash(context, isAlive);
    }

    @Override
    public boolean openAppFromPopup(Context context, boolean isAlive) {
        return launchSplash(context, isAlive);
    }
}
