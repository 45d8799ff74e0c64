/*
 * Builds an intent with a package: URI for the app-details settings action and starts it from the
 * given activity.
 */
package com.zero.weather.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system's details screen of an app, where its permissions are granted. */
public class AppSettingsUtils {
    public static void openAppSettings(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        try {
            // On a device with no activity for this action, the call does nothing.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
