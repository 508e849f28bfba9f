/*
 * Supplies a linkAuthToken to a listener, preferring the copy in local storage and otherwise
 * fetching one from the server. A fetched token is saved before the listener hears of it, so a
 * later call finds it locally without a network request. Failures map Retrofit error kinds and
 * HTTP statuses onto LinkAuthTokenError values.
 */
package com.norlanex.link.auth.action;

import android.app.Activity;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.api.LinkAuthApiClient;
import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.Storage;
import com.norlanex.link.common.StringUtils;
import com.norlanex.link.common.request.CommonRequestBody;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrieve the linkAuthToken.
 */
public class LinkAuthTokenAction {

    /**
     * Get linkAuthToken.
     * <p/>
     * 1) Read local storage and return the token if exists.
     * 2) If not exists, request linkAuthToken to server and stored in disk.
     * 3) With the error, return error with reason.
     *
     * @param listener This is informed token from AimingLinkAuth API user.
     */
    public static void requestToken(final Activity activity, AimingLinkAuth.LinkAuthTokenListener listener) {

        Storage loader = new Storage(activity);
        String token = loader.loadLinkAuthToken();
        // Both null and empty count as absent, so an empty stored value triggers a fetch.
        if (token != null && token.length() > 0) {
            // The stored path calls onSuccess synchronously, before requestToken returns; the
            // fetch path reports later from the Retrofit callback.
            listener.onSuccess(token);
        } else {
            fetchLinkAuthToken(activity, listener);
        }
    }

    /*!
    @brief
    request for getting link auth token.
    */
    private static void fetchLinkAuthToken(final Activity activity,
            final AimingLinkAuth.LinkAuthTokenListener listener) {

        Callback<LinkAuthToken> callback = new Callback<LinkAuthToken>() {
            @Override
            public void success(LinkAuthToken linkAuthToken, Response response) {
                handleToken(linkAuthToken, response);
            }

            public void handleToken(LinkAuthToken linkAuthToken, Response response) {

                String token = linkAuthToken.getToken();

                // A blank token in a successful response is reported as INVALID_RESPONSE, and
                // nothing is written to storage.
                if (StringUtils.isBlank(token)) {
                    listener.onFailure(AimingLinkAuth.LinkAuthTokenError.INVALID_RESPONSE, "Invalid link auth token!");
                } else {
                    try {
                        Storage storage = new Storage(activity);
                        storage.saveLinkAuthToken(linkAuthToken.getToken());

                    } catch (Exception e) {
                        // The return keeps the listener from also getting onSuccess after a DISK
                        // failure.
                        listener.onFailure(AimingLinkAuth.LinkAuthTokenError.DISK, e.toString());
                        return;
                    }

                    listener.onSuccess(linkAuthToken.getToken());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    listener.onFailure(AimingLinkAuth.LinkAuthTokenError.NETWORK, error.getMessage());
                } else if (error.getKind() == RetrofitError.Kind.HTTP) {
                    // Only HTTP 503 maps to API; any other status, for example 500 or 404, maps to
                    // UNKNOWN, as do error kinds other than NETWORK and HTTP.
                    if (error.getResponse().getStatus() == 503) {
                        listener.onFailure(AimingLinkAuth.LinkAuthTokenError.API, error.getMessage());
                    } else {
                        listener.onFailure(AimingLinkAuth.LinkAuthTokenError.UNKNOWN, error.getMessage());
                    }
                } else {
                    listener.onFailure(AimingLinkAuth.LinkAuthTokenError.UNKNOWN, error.getMessage());
                }
            }
        };

        // AimingLinkGlobal must already be initialized, for example through
        // AimingLinkAuth.initialize, because its instance supplies the base URL.
        LinkAuthApiClient.create(AimingLinkGlobal.getInstance().getLinkBaseUrl())
                .getLinkAuthToken(new CommonRequestBody(), callback);
    }
}
