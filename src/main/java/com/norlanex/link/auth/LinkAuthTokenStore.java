/*
 * Writes a linkAuthToken to disk through a Storage built on the given activity, passing
 * IOException up.
 */
package com.norlanex.link.auth;

import android.app.Activity;

import com.norlanex.link.common.Storage;

import java.io.IOException;

class LinkAuthTokenStore {

    public static void save(Activity activity, String token) throws IOException {
        Storage storage = new Storage(activity);
        storage.saveLinkAuthToken(token);
    }
}
