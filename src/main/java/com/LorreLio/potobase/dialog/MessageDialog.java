/*
 * Wraps an AlertDialog with a single OK button. create makes the wrapper, and setMessage and
 * setCallback are read only when show runs, so they must be called before it. show does nothing
 * once the activity is finishing, and each call builds a new dialog that replaces the one dismiss
 * acts on.
 */
package com.LorreLio.potobase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.LorreLio.potobase.R;

/**
 * A message with one confirm button. A null message shows the generic error text.
 */
public class MessageDialog {
    private final Activity activity;
    private String message;
    private MessageCallback callback;
    private AlertDialog dialog;

    private MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public static MessageDialog create(Activity activity) {
        return new MessageDialog(activity);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // Skipped for a finishing activity; dialog then keeps its previous value, which may be
        // null.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message != null ? message : activity.getString(R.string.smt_wrong))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog closes on the button press in either case; with a null
                        // callback nothing else happens.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if show never ran, was skipped, or the dialog has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface MessageCallback {
        void onConfirm();
    }
}
