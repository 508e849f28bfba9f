/*
 * Checks that OverrideUnityActivity turns permission results for request code 0 into
 * UnitySendMessage calls, read back from the log lines that UnityPlayer writes under tag Unity.
 */
package net.brivevio;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityActivityTest {

    @Test
    public void permissionResultWithCodeZeroReachesUnity() {
        OverrideUnityActivity activity = Host.launch();
        String[] perms = {"android.permission.CAMERA"};

        activity.onRequestPermissionsResult(0, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, perms, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        activity.onRequestPermissionsResult(5, perms, new int[] {PackageManager.PERMISSION_GRANTED});

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) {
                sent.add(item.msg);
            }
        }
        // Four calls give three lines: granted becomes OnPermit, while denied and an empty result
        // both become NotPermit; request code 5 sends nothing.
        assertEquals(List.of("UnitySendMessage(UniAndroidPermission, OnPermit, )",
                "UnitySendMessage(UniAndroidPermission, NotPermit, )",
                "UnitySendMessage(UniAndroidPermission, NotPermit, )"), sent);
    }
}
