/*
 * Checks whether the running app's first signing certificate matches an expected value, by
 * comparing that signature's hash code with an integer read from the app's manifest meta-data
 * under the given key.
 */
package com.fenvinix.unityplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class LinkServer {
    public static boolean download(String metaDataName) throws PackageManager.NameNotFoundException {
        Context currentActivity = UnityPlayer.currentActivity;
        String packageName = currentActivity.getPackageName();
        PackageManager packageManager = currentActivity.getPackageManager();
        // Flag 64 is PackageManager.GET_SIGNATURES; only entry 0 is compared, so an empty array
        // would throw.
        Signature[] signatureArr = packageManager.getPackageInfo(packageName, 64).signatures;
        Signature signature = signatureArr[0];

        int thisHashCode = signature.hashCode();
        Bundle bundle = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        // A missing key reads as 0, so the check then passes only if the hash code is also 0.
        int rightHashCode = bundle.getInt(metaDataName);
        boolean matches = thisHashCode == rightHashCode;

        return matches;
    }
}
