/*
 * Collects title, message and button resource ids plus click listeners, then builds and shows an
 * AlertDialog in one call. Each show builds a new dialog that replaces the held one, and dismiss
 * does nothing before the first show.
 */
package clean;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * A two-button confirm dialog. The buttons only call their listeners: the caller dismisses.
 */
public class ConfirmDialog {
    private final Context context;
    private AlertDialog dialog;
    private int title;
    private int message;
    private int positiveText;
    private int negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setTitle(int title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(int message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(int text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public void show() {
        // The buttons get their text but no listener here; setting their click listeners below
        // replaces the dialog's own handling, so a click no longer closes it.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, null).setNegativeButton(negativeText, null).show();
        // getButton returns the buttons only after the dialog is shown, so this must follow
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
