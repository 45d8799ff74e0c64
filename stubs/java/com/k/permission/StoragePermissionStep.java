// Stand-in for the permission library's storage step (see PermissionStep).
package com.k.permission;

import android.app.Activity;

public class StoragePermissionStep extends PermissionStep {
    public StoragePermissionStep(Activity activity) {
        super(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
