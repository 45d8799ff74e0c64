/*
 * Builds Intents that name a fixed package and Activity class for a splash screen and a home
 * screen; no action, data or flags are set, so callers add any they need.
 */
package clean;

import android.content.ComponentName;
import android.content.Intent;

public class AppIntentFactory {

    public static Intent splashIntent(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.precise.weather.forecast",
                "com.zero.weather.biz.splash.SplashActivity"));
        return intent;
    }

    public static Intent homeIntent(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.precise.weather.forecast",
                "com.zero.weather.biz.home.HomeActivity"));
        return intent;
    }
}
