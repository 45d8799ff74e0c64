/*
 * Both methods return the ANDROID_ID secure setting; getDeviceId just delegates to getAndroidId.
 */
package clean;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers for the feed URL.
 */
public class DeviceInfo {

    /**
     * The id this app has on the device: the Android id (the app holds no phone-state permission).
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
