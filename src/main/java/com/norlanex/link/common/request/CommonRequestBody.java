/*
 * Fields are serialized by the JSON converter under their own names, so renaming one changes the
 * key the server receives.
 */
package com.norlanex.link.common.request;

import android.os.Build;

import com.norlanex.link.AimingLink;

/**
 * The JSON body of a token request: which platform and library ask.
 */
public class CommonRequestBody {

    private final String platform = "android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String linklibVersion = AimingLink.getLinkSDKVersion();
}
