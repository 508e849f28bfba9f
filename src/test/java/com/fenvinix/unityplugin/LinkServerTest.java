/*
 * Checks that LinkServer.download answers false when the installed package's signature does not
 * match the hash it is given. The shadow package manager first gives the launched package a known
 * signature.
 */
package com.fenvinix.unityplugin;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import net.brivevio.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkServerTest {

    @Test
    public void downloadIsFalseWhenTheSignatureHashDoesNotMatch() throws Exception {
        Activity activity = Host.launch();
        // Android's part: the installed package is signed.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0a1b2c3d")};

        // Any hash that differs from the installed signature's must give false.
        assertFalse(LinkServer.download("Signature_Hash"));
    }
}
