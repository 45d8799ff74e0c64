// Stand-in for the permission library's phone-state step (see b).
package com.k.permission;

import android.app.Activity;

public class c extends b {
    public c(Activity activity) {
        super(activity, "android.permission.READ_PHONE_STATE");
    }
}
