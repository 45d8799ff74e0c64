package com.ruicb.commonwithres.weight.dialog;

import android.content.DialogInterface;

/**
 * Stand-in for the in-house UI library's input-dialog cancel callback.
 */
public interface OnDialogCancelListener {
    void onCancel(DialogInterface dialog);
}
