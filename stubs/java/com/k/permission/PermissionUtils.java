// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
