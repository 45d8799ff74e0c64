// Stand-in for the in-house permission library's check (com.k.permission), which cannot be had.
package com.k.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class h {
    /** True when every permission is granted. */
    public static boolean a(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
