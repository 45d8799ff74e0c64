// Stand-in for the permission library's location step (see b).
package com.k.permission;

import android.app.Activity;

public class d extends b {
    public d(Activity activity) {
        super(activity, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }
}
