// Stand-in for the permission library's storage step (see b), under the only name the code has for it.
package com.k.permission;

import android.app.Activity;

public class StoragePermissionStep extends b {
    public StoragePermissionStep(Activity activity) {
        super(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
