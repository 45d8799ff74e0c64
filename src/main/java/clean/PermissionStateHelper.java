/*
 * Writes the grant state of several permissions and settings into a Bundle as "1" or "0" strings,
 * each under a name with an "_s" suffix. Usage stats access is recorded only where the support
 * check passes, so that key can be absent. The location, phone state, notification and locker keys
 * are written on every call.
 */
package clean;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.taldario.locker.sdk.SmartLockerSettings;
import com.baselib.utils.UsageStatsUtils;
import com.k.permission.h;

/**
 * 存储常见的权限开启状态
 */

public class PermissionStateHelper {

    public static void putPermissionStates(Context context, Bundle bundle) {
        if (UsageStatsUtils.isSupported()) {
            if (UsageStatsUtils.isGranted(context)) {
                bundle.putString(Manifest.permission.PACKAGE_USAGE_STATS + "_s", "1");
            } else {
                bundle.putString(Manifest.permission.PACKAGE_USAGE_STATS + "_s", "0");
            }
        }
        // The boolean returned by h.a for a single-permission array decides each of these two
        // values.
        boolean isGranted = h.a(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        bundle.putString(Manifest.permission.ACCESS_FINE_LOCATION + "_s",
                isGranted ? "1" : "0");
        isGranted = h.a(context, new String[]{Manifest.permission.READ_PHONE_STATE});
        bundle.putString(Manifest.permission.READ_PHONE_STATE + "_s",
                isGranted ? "1" : "0");
        // Whether notifications are enabled for this app is stored under a fixed status bar key
        // rather than a permission name.
        isGranted = NotificationManagerCompat.from(context).areNotificationsEnabled();
        bundle.putString("com.vivo.systemui.statusbar.notification" + "_s",
                isGranted ? "1" : "0");
        String lockerState;
        if (SmartLockerSettings.isEnabled(context)) {
            lockerState = "1";
        } else {
            lockerState = "0";
        }
        bundle.putString("smart_locker_s", lockerState);
    }
}
