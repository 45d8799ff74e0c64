/*
 * Reads one boolean, "enabled", from the private SharedPreferences file smart_locker; a missing
 * file or key reads false.
 */
package com.taldario.locker.sdk;

import android.content.Context;

/**
 * The smart (charging) locker's switch, prefs "smart_locker", off until turned on.
 */
public class SmartLockerSettings {
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("smart_locker", Context.MODE_PRIVATE).getBoolean("enabled", false);
    }
}
