/*
 * Declares the link server's HTTP endpoints as a Retrofit interface and builds an implementation
 * bound to a base URL. Every method is asynchronous: Retrofit calls the given Callback with the
 * parsed body on success, or with a RetrofitError on failure. Calls that act on an existing
 * account send the linkAuthToken in one shared header, while the token request and restore send
 * none.
 */
package com.norlanex.link.auth.api;

import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.common.request.CommonRequestBody;
import com.norlanex.link.registration.model.RegisteredEmail;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The link server's API.
 */
public class LinkAuthApiClient {

    /**
     * Header name shared by every call that names the account by its token, so changing it changes
     * all three requests at once.
     */
    private static final String TOKEN_HEADER = "X-Link-Auth-Token";

    public interface Api {
        /**
         * The body is serialized to JSON by the adapter's converter, and the answer is mapped to
         * LinkAuthToken.
         */
        @POST("/link_auth_tokens")
        void getLinkAuthToken(@Body CommonRequestBody body, Callback<LinkAuthToken> callback);

        @DELETE("/accounts")
        void authAccountDelete(@Header(TOKEN_HEADER) String linkAuthToken, Callback<JSONObject> callback);

        /** Registers an email and password to the account of linkAuthToken (backup). */
        @FormUrlEncoded
        @POST("/accounts/registration")
        void registerAccount(@Header(TOKEN_HEADER) String linkAuthToken, @Field("email") String email,
                             @Field("password") String password, Callback<JSONObject> callback);

        /** Answers the token of the account registered with that email and password (restore). */
        @FormUrlEncoded
        @POST("/accounts/restore")
        void restoreAccount(@Field("email") String email, @Field("password") String password,
                            Callback<LinkAuthToken> callback);

        @GET("/accounts/email")
        void getRegisteredEmail(@Header(TOKEN_HEADER) String linkAuthToken, Callback<RegisteredEmail> callback);
    }

    /**
     * Builds a new adapter on each call, and the callers in this library create one per request,
     * so a changed base URL takes effect on the next request.
     */
    public static Api create(String baseUrl) {
        return new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .build()
                .create(Api.class);
    }
}
