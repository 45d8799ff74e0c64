// Stand-in for the base library's permission guide: a toast-sized hint over the system settings
// page that the caller opened, dismissed by the caller.
package com.baselib.permissionguide;

import android.app.Activity;
import android.widget.Toast;

public class PermissionGuideWindow {
    private final Toast toast;

    private PermissionGuideWindow(Toast toast) {
        this.toast = toast;
    }

    public static PermissionGuideWindow show(Activity activity) {
        Toast toast = Toast.makeText(activity.getApplicationContext(), "Turn on notifications", Toast.LENGTH_LONG);
        toast.show();
        return new PermissionGuideWindow(toast);
    }

    public void dismiss() {
        toast.cancel();
    }
}
