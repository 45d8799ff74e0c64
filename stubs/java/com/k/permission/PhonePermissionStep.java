// Stand-in for the permission library's phone step (see PermissionStep).
package com.k.permission;

import android.app.Activity;

public class PhonePermissionStep extends PermissionStep {
    public PhonePermissionStep(Activity activity) {
        super(activity, "android.permission.READ_PHONE_STATE");
    }
}
