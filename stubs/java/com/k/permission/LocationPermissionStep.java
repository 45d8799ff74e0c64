// Stand-in for the permission library's location step (see PermissionStep).
package com.k.permission;

import android.app.Activity;

public class LocationPermissionStep extends PermissionStep {
    public LocationPermissionStep(Activity activity) {
        super(activity, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }
}
