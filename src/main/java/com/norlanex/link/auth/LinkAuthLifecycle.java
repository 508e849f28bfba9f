/*
 * Receives the resume, pause and activity-result calls that AimingLinkAuth forwards from the host
 * activity.
 */
package com.norlanex.link.auth;

import android.app.Activity;
import android.content.Intent;

class LinkAuthLifecycle {

    public static void resume(Activity activity) {
    }

    public static void pause(Activity activity) {
    }

    public static void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
