/*
 * Keeps one process-wide configuration, chiefly the link server's base URL, which request code
 * reads through getInstance().getLinkBaseUrl(). Each run of initialize replaces the instance, so
 * readers see the latest settings. Before the first call, getInstance returns null and such a read
 * throws NullPointerException.
 */
package com.norlanex.link.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The link library's global state, made once by AimingLinkAuth.initialize.
 */
public class AimingLinkGlobal {

    /** The manifest meta-data that holds the link server's base URL. */
    private static final String BASE_URL_META_DATA = "linklib_base_url";

    /**
     * Static and not synchronized; only initialize writes it.
     */
    private static AimingLinkGlobal instance;

    private final String linkBaseUrl;
    private final String appId;
    private final String appVersion;
    private final String userAgent;

    private AimingLinkGlobal(String linkBaseUrl, String appId, String appVersion, String userAgent) {
        this.linkBaseUrl = linkBaseUrl;
        this.appId = appId;
        this.appVersion = appVersion;
        this.userAgent = userAgent;
    }

    /** Null until {@link #initialize} has run. */
    public static AimingLinkGlobal getInstance() {
        return instance;
    }

    /**
     * @param linkBaseUrl the link server's base URL; null takes the manifest's setting
     */
    public static void initialize(Context context, String linkBaseUrl, String appId,
                                  String appVersion, String userAgent) {
        // A null URL falls back to the manifest meta-data; if that key is absent, getString
        // answers null and the stored URL is null as well.
        if (linkBaseUrl == null) {
            try {
                linkBaseUrl = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString(BASE_URL_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // Wraps the checked lookup failure in an unchecked one, so initialize needs no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        instance = new AimingLinkGlobal(linkBaseUrl, appId, appVersion, userAgent);
    }

    public String getLinkBaseUrl() {
        return linkBaseUrl;
    }
}
