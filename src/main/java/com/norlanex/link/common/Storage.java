/*
 * Persists a single token string as UTF-8 bytes in one fixed file under the app's internal files
 * directory. Loading and saving both use the path built in the constructor. Loading turns every
 * read problem into null, while saving reports failures to the caller as IOException. Saving null
 * deletes the file, so a later load answers null.
 */
package com.norlanex.link.common;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The linkAuthToken, kept in a file of the app's own storage.
 */
public class Storage {

    private static final String TOKEN_FILE = "linklib_link_auth_token";

    private final File tokenFile;

    public Storage(Activity activity) {
        // The activity is used only to resolve the directory; the instance does not keep it.
        tokenFile = new File(activity.getFilesDir(), TOKEN_FILE);
    }

    /**
     * @return the stored token, or null when none is stored or it can't be read.
     */
    public String loadLinkAuthToken() {
        if (!tokenFile.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(tokenFile);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                // Reads in 256-byte chunks until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // An empty file gives the empty string, not null; isEmailRegistered treats that as
                // blank.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AimingLinkLogger.warn("LinkLib", "Can't read the link auth token: " + e);
            return null;
        }
    }

    /**
     * @param token the token to store; null clears it.
     * @throws IOException when the write fails.
     */
    public void saveLinkAuthToken(String token) throws IOException {
        if (token == null) {
            // Deleting a file that does not exist counts as success.
            if (tokenFile.exists() && !tokenFile.delete()) {
                throw new IOException("Can't delete " + tokenFile);
            }
            return;
        }
        // FileOutputStream truncates the previous contents, so the file holds only the new token's
        // bytes.
        OutputStream out = new FileOutputStream(tokenFile);
        try {
            out.write(token.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
