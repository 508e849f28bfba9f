/*
 * Deletes the server account tied to the stored linkAuthToken, then clears the local token and
 * reports through DeleteAccountListener. The preconditions are checked synchronously and throw.
 * The server call reports later through a Retrofit callback, where a 404 counts as success because
 * the local token is cleared just as after a normal delete.
 */
package com.norlanex.link.auth.action;

import android.app.Activity;
import android.text.TextUtils;

import com.norlanex.link.AimingLink;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.api.LinkAuthApiClient;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.Storage;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Delete account.
 */
public class DeleteAccountAction {

    public static void deleteAccount(final Activity activity,
                                     final AimingLinkAuth.DeleteAccountListener listener) throws IllegalStateException {

        // Checked before the debug flag, so with no token the exception names the missing token
        // even outside debug mode.
        if (TextUtils.isEmpty(AimingLinkAuth.getLinkAuthToken(activity))) {
            throw new IllegalStateException("Required LinkAuthToken. You must call requestLinkAuthToken at first.");
        }

        if (!AimingLink.isDebugEnable()) {
            throw new IllegalStateException("This API is supported only in Debug mode.");
        }

        Callback<JSONObject> callback = new Callback<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject, Response response) {
                handleSuccess(jsonObject, response);
            }

            public void handleSuccess(JSONObject jsonObject, Response response) {
                clearTokenAndNotify();
            }

            @Override
            public void failure(RetrofitError error) {
                // Starts as UNKNOWN and only a NETWORK kind changes it, so any HTTP status other
                // than 404 and any other error kind report UNKNOWN.
                AimingLinkAuth.DeleteAccountError err = AimingLinkAuth.DeleteAccountError.UNKNOWN;
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    err = AimingLinkAuth.DeleteAccountError.NETWORK;
                } else if (error.getKind() == RetrofitError.Kind.HTTP) {
                    // the account is already gone on the server
                    if (error.getResponse().getStatus() == 404) {
                        clearTokenAndNotify();
                        return;
                    }
                }
                listener.onFailure(err, error.getMessage());
            }

            // Shared by the success and 404 paths and passes null as the new token; a storage
            // failure reports DISK instead of success, so the listener gets exactly one callback.
            private void clearTokenAndNotify() {
                try {
                    Storage storage = new Storage(activity);
                    storage.saveLinkAuthToken(null);
                } catch (Exception e) {
                    listener.onFailure(AimingLinkAuth.DeleteAccountError.DISK, e.toString());
                    return;
                }
                listener.onSuccess();
            }
        };

        // The token is read from storage again for the request rather than reused from the first
        // check.
        LinkAuthApiClient.create(AimingLinkGlobal.getInstance().getLinkBaseUrl())
                .authAccountDelete(AimingLinkAuth.getLinkAuthToken(activity), callback);
    }
}
