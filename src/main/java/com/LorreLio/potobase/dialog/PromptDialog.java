/*
 * Builds and shows a retry prompt over an activity. create makes the holder, setCallback stores
 * the listener, show builds a new AlertDialog on every call, and dismiss closes whichever dialog
 * show built last.
 */
package com.LorreLio.potobase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.LorreLio.potobase.R;

/**
 * Asks whether to try the purchase again: confirm calls back, cancel just closes.
 */
public class PromptDialog {
    private final Activity activity;
    private PromptCallback callback;
    private AlertDialog dialog;

    private PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public static PromptDialog create(Activity activity) {
        return new PromptDialog(activity);
    }

    public void setCallback(PromptCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // If the activity is finishing, nothing is built, so dialog keeps what an earlier show
        // built, or null.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.store_retry_prompt)
                .setPositiveButton(R.string.store_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The callback is read at click time, so setCallback may come after show;
                        // with none set, the confirm button only closes the dialog.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        // Covers show never having built a dialog and the dialog already being closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface PromptCallback {
        void onConfirm();
    }
}
