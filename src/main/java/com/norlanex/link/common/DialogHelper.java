/*
 * Shows a plain information dialog and reports when it goes away, so callers can chain the next
 * step after the user has read the message.
 */
package com.norlanex.link.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Shows a message with one OK button; listener (may be null) runs once the dialog has closed.
     */
    public static void showMessage(Activity activity, String title, String message,
                                   final OnCloseListener listener) {
        // OK has no click handler, so pressing it just dismisses. The dismiss listener then runs,
        // as it also does for back or an outside touch, so the callback fires on every way of
        // closing.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                })
                .show();
    }
}
