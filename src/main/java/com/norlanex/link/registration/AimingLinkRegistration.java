/*
 * Public entry points for email backup and restore, plus a query for the email bound to the stored
 * token. The two entries only open their dialog forms and hand over the listener, which hears when
 * the form ends. The query reads the token from Storage, asks the server and answers through the
 * listener without any UI.
 */
package com.norlanex.link.registration;

import android.app.Activity;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.api.LinkAuthApiClient;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.Storage;
import com.norlanex.link.common.StringUtils;
import com.norlanex.link.registration.model.RegisteredEmail;
import com.norlanex.link.registration.ui.RegistrationUi;
import com.norlanex.link.registration.ui.RestoreUi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Backup and restore of the link account.
 */
public class AimingLinkRegistration {

    public static void registrationEntry(Activity activity, AimingLinkAuth.BackupLinkAccountListener listener) {
        new RegistrationUi(activity, listener).show();
    }

    public static void restoreEntry(Activity activity, AimingLinkAuth.RestoreLinkAccountListener listener) {
        new RestoreUi(activity, listener).show();
    }

    /**
     * Answers the email registered to the account of the stored linkAuthToken.
     */
    public static void isEmailRegistered(Activity activity, final AimingLinkAuth.IsEmailRegisteredListener listener) {
        // A missing, unreadable or blank token fails at once, with no network call.
        String token = new Storage(activity).loadLinkAuthToken();
        if (StringUtils.isBlank(token)) {
            listener.onFailure("No link auth token is stored.");
            return;
        }
        // Needs AimingLinkGlobal.initialize to have run first, otherwise getInstance is null.
        LinkAuthApiClient.create(AimingLinkGlobal.getInstance().getLinkBaseUrl())
                .getRegisteredEmail(token, new Callback<RegisteredEmail>() {
                    @Override
                    public void success(RegisteredEmail registeredEmail, Response response) {
                        // A successful answer whose email is null, empty or whitespace counts as
                        // no registration, not as success.
                        if (StringUtils.isBlank(registeredEmail.getEmail())) {
                            listener.onFailure("No email is registered.");
                        } else {
                            listener.onSuccess(registeredEmail.getEmail());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network failures, HTTP error statuses and conversion errors all arrive
                        // here, and only the message text reaches the listener.
                        listener.onFailure(error.getMessage());
                    }
                });
    }
}
