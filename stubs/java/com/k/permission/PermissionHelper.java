// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Asks the system for permissions through its own PermissionActivity, so the calling activity needs
 * no onRequestPermissionsResult. On a refusal it shows the config's title and message; its OK button
 * hands the refused permission to PermissionCallback.onDenied.
 */
public class PermissionHelper {
    private static final SparseArray<Request> pending = new SparseArray<>();
    private static int nextId;

    static class Request {
        final Activity activity;
        final PermissionDialogConfig config;
        final PermissionCallback callback;

        Request(Activity activity, PermissionDialogConfig config, PermissionCallback callback) {
            this.activity = activity;
            this.config = config;
            this.callback = callback;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, PermissionDialogConfig config, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : config.permissions) {
            if (!hasPermission(activity, item.permission)) missing.add(item.permission);
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        int id = ++nextId;
        pending.put(id, new Request(activity, config, callback));
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_ID, id)
                .putStringArrayListExtra(PermissionActivity.EXTRA_PERMISSIONS, missing));
    }

    /** The system's answers for request id, from PermissionActivity. */
    static void onAnswered(int id, String[] permissions, int[] results) {
        final Request request = pending.get(id);
        if (request == null) return;
        pending.remove(id);
        PermissionItem refused = null;
        for (int i = 0; i < permissions.length; i++) {
            boolean denied = results[i] != PackageManager.PERMISSION_GRANTED;
            request.callback.onResult(permissions[i], denied);
            if (denied && refused == null) {
                for (PermissionItem item : request.config.permissions) {
                    if (item.permission.equals(permissions[i])) refused = item;
                }
            }
        }
        if (refused == null && permissions.length > 0) {
            request.callback.onGranted();
            return;
        }
        if (request.activity.isFinishing()) return;
        final PermissionItem item = refused != null ? refused : request.config.permissions.get(0);
        new AlertDialog.Builder(request.activity)
                .setTitle(request.config.title)
                .setMessage(request.config.message)
                .setCancelable(request.config.cancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.callback.onDenied(item);
                    }
                })
                .show();
    }
}
