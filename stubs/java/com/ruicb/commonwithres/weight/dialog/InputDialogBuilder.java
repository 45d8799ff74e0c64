package com.ruicb.commonwithres.weight.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stand-in for the in-house UI library's input dialog: a title, one text field and two buttons.
 * The positive button hands the field's text to the confirm listener, the negative one calls the
 * cancel listener.
 */
public class InputDialogBuilder {
    private final Context context;
    private final EditText input;
    private String title;
    private String negativeText;
    private String positiveText;
    private OnDialogCancelListener cancelListener;
    private OnDialogConfirmListener confirmListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public InputDialogBuilder(Context context) {
        this.context = context;
        input = new EditText(context);
        input.setSingleLine(true);
    }

    public InputDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialogBuilder setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public InputDialogBuilder setText(String text) {
        input.setText(text);
        return this;
    }

    public InputDialogBuilder setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    public InputDialogBuilder setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public InputDialogBuilder setOnCancelListener(OnDialogCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public InputDialogBuilder setOnConfirmListener(OnDialogConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public InputDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public InputDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public Dialog build() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        }
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm(dialog, input.getText().toString());
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
