// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

/** The outcome of PermissionHelper.requestPermissions. */
public interface PermissionCallback {
    /** Every permission is held. */
    void onGranted();

    /** Not called by this stand-in. */
    void onMessage(String text);

    /** A permission was refused and the user accepted the dialog's offer to go on from there. */
    void onDenied(PermissionItem item);

    /** Each permission's answer. */
    void onResult(String permission, boolean denied);
}
