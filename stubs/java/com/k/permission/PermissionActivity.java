// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/** A see-through screen that asks the system for PermissionHelper's permissions and hands back the answers. */
public class PermissionActivity extends Activity {
    static final String EXTRA_ID = "permission_request_id";
    static final String EXTRA_PERMISSIONS = "permission_request_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // the request is already on screen
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        requestPermissions(permissions.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        PermissionHelper.onAnswered(getIntent().getIntExtra(EXTRA_ID, 0), permissions, grantResults);
    }
}
