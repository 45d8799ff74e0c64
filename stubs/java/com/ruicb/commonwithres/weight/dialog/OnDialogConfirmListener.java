package com.ruicb.commonwithres.weight.dialog;

import android.content.DialogInterface;

/**
 * Stand-in for the in-house UI library's input-dialog confirm callback: gets the typed text.
 */
public interface OnDialogConfirmListener {
    void onConfirm(DialogInterface dialog, String text);
}
