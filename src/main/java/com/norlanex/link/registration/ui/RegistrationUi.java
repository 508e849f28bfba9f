/*
 * Backup form. On OK it sends the stored token with the typed email and password to the
 * registration endpoint, confirms success in a message dialog and ends once that dialog closes. A
 * failed request leaves the form open under an error message so the user can retry. The static
 * current field points at the open instance from show until end, and end notifies the listener
 * after both cancel and success.
 */
package com.norlanex.link.registration.ui;

import android.app.Activity;

import com.norlanex.link.R;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.api.LinkAuthApiClient;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.DialogHelper;
import com.norlanex.link.common.Storage;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Backup: registers an email and password to the account of the stored linkAuthToken.
 */
public class RegistrationUi extends AccountFormUi {

    /** The open backup UI, null once it has closed. */
    public static RegistrationUi current;

    private final AimingLinkAuth.BackupLinkAccountListener listener;

    public RegistrationUi(Activity activity, AimingLinkAuth.BackupLinkAccountListener listener) {
        super(activity, R.string.linklib_backup_title);
        this.listener = listener;
    }

    @Override
    public void show() {
        // Set before showing, so current is non-null for as long as the form is visible.
        current = this;
        super.show();
    }

    @Override
    void onOk(String email, String password) {
        // The token is read at each tap, not when the form opened.
        String token = new Storage(activity).loadLinkAuthToken();
        LinkAuthApiClient.create(AimingLinkGlobal.getInstance().getLinkBaseUrl())
                .registerAccount(token, email, password, new Callback<JSONObject>() {
                    @Override
                    public void success(JSONObject jsonObject, Response response) {
                        // The form is closed only after the user dismisses this confirmation, so
                        // it stays underneath while the message is read.
                        DialogHelper.showMessage(activity, activity.getString(R.string.linklib_backup_title),
                                activity.getString(R.string.linklib_backup_success),
                                new DialogHelper.OnCloseListener() {
                                    @Override
                                    public void onClose() {
                                        end();
                                    }
                                });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showFailure(R.string.linklib_backup_failed, error);
                    }
                });
    }

    @Override
    void onCancel() {
        end();
    }

    /**
     * Dismisses the form, clears current, then calls the listener, so the listener already sees
     * current as null.
     */
    private void end() {
        close();
        current = null;
        listener.onEndUi();
    }
}
