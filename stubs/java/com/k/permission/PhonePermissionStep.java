// Stand-in for the permission library's phone step, under the name Home imports (the step is c).
package com.k.permission;

import android.app.Activity;

public class PhonePermissionStep extends c {
    public PhonePermissionStep(Activity activity) {
        super(activity);
    }
}
