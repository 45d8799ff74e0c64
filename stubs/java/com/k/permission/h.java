// Stand-in for the permission library's check under its short name (see PermissionUtils).
package com.k.permission;

import android.content.Context;

public class h {
    public static boolean a(Context context, String[] permissions) {
        return PermissionUtils.hasPermissions(context, permissions);
    }
}
