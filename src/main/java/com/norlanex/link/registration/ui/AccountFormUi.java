/*
 * Base for the backup and restore dialogs. It builds a non-cancelable alert dialog around an
 * inflated email and password form and turns OK and Cancel taps into onOk and onCancel calls on
 * the subclass. The buttons' default dismiss is replaced after show, so the dialog stays up until
 * the subclass calls close, and a failed request can be retried from the same form. showFailure
 * reports an error in a separate message dialog on top.
 */
package com.norlanex.link.registration.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norlanex.link.R;
import com.norlanex.link.common.DialogHelper;

import retrofit.RetrofitError;

/**
 * A dialog with an email field, a password field, OK and Cancel. OK leaves the form open:
 * the subclass closes it once its request has ended.
 */
abstract class AccountFormUi {

    protected final Activity activity;
    private final int titleId;
    private final AlertDialog dialog;
    private final EditText email;
    private final EditText password;

    AccountFormUi(Activity activity, int titleId) {
        this.activity = activity;
        this.titleId = titleId;
        // Inflated with a null parent because the AlertDialog hosts the view; the two fields are
        // found once and read at each OK tap.
        View form = activity.getLayoutInflater().inflate(R.layout.linklib_account_form, null);
        email = (EditText) form.findViewById(R.id.linklib_email);
        password = (EditText) form.findViewById(R.id.linklib_password);
        // The buttons get null listeners here and their real handlers in show.
        // setCancelable(false) blocks back and outside touches, so Cancel is the only way out.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(form)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
        // getButton answers null before the dialog is shown, so these handlers must be attached
        // after dialog.show(). Replacing the click listener also skips AlertDialog's automatic
        // dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texts are passed as typed, with no trimming or empty check.
                onOk(email.getText().toString(), password.getText().toString());
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    void close() {
        dialog.dismiss();
    }

    /** Shows why a request failed; the form stays open to try again. */
    void showFailure(int messageId, RetrofitError error) {
        // The message resource must take one format argument, which receives the RetrofitError's
        // message.
        DialogHelper.showMessage(activity, activity.getString(titleId),
                activity.getString(messageId, error.getMessage()), null);
    }

    abstract void onOk(String email, String password);

    abstract void onCancel();
}
