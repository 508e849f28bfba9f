/*
 * Restore form. On OK it sends the typed email and password to the restore endpoint and, on
 * success, stores the token it gets back in place of the old one. end closes the form, clears the
 * static current and reports a RestoreResult with an English text to the listener. Request
 * failures instead keep the form open under an error message for another try, a failed write ends
 * with ERROR_DISK, and Cancel ends with CANCELED.
 */
package com.norlanex.link.registration.ui;

import android.app.Activity;

import com.norlanex.link.R;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.api.LinkAuthApiClient;
import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.Storage;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Restore: gets the linkAuthToken of the account registered with an email and password, and
 * stores it.
 */
public class RestoreUi extends AccountFormUi {

    /** The open restore UI, null once it has closed. */
    public static RestoreUi current;

    private final AimingLinkAuth.RestoreLinkAccountListener listener;

    public RestoreUi(Activity activity, AimingLinkAuth.RestoreLinkAccountListener listener) {
        super(activity, R.string.linklib_restore_title);
        this.listener = listener;
    }

    @Override
    public void show() {
        current = this;
        super.show();
    }

    @Override
    void onOk(String email, String password) {
        LinkAuthApiClient.create(AimingLinkGlobal.getInstance().getLinkBaseUrl())
                .restoreAccount(email, password, new Callback<LinkAuthToken>() {
                    @Override
                    public void success(LinkAuthToken linkAuthToken, Response response) {
                        try {
                            // Overwrites whatever token was stored before; the previous account's
                            // token is not kept.
                            new Storage(activity).saveLinkAuthToken(linkAuthToken.getToken());
                        } catch (IOException e) {
                            // The return keeps the SUCCESS end below from also running, which
                            // would close the form and notify the listener a second time.
                            end(AimingLinkAuth.RestoreResult.ERROR_DISK, "Disk error");
                            return;
                        }
                        end(AimingLinkAuth.RestoreResult.SUCCESS, "Success");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showFailure(R.string.linklib_restore_failed, error);
                    }
                });
    }

    @Override
    void onCancel() {
        end(AimingLinkAuth.RestoreResult.CANCELED, "Canceled");
    }

    /**
     * resultOfEnglish is the human-readable counterpart of result and goes to the listener
     * unchanged; the order of steps is the same as in RegistrationUi.
     */
    private void end(AimingLinkAuth.RestoreResult result, String resultOfEnglish) {
        close();
        current = null;
        listener.onEndUi(result, resultOfEnglish);
    }
}
