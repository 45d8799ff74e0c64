// Stand-in for the permission library's location step, under the name Home imports (the step is d).
package com.k.permission;

import android.app.Activity;

public class LocationPermissionStep extends d {
    public LocationPermissionStep(Activity activity) {
        super(activity);
    }
}
