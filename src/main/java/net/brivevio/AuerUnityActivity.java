/*
 * Offers static hooks for Unity activity lifecycle and input events, all empty except the
 * permission callback. That callback logs the request code and, for request code 0, tells the
 * Unity object UniAndroidPermission whether the first requested permission was granted, by calling
 * OnPermit or NotPermit.
 */
package net.brivevio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class AuerUnityActivity {

    public static void onCreate(Bundle bundle) {
    }

    public static void onActivityResult(int request, int response, Intent intent) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onRestart() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onBackPressed() {
    }

    public static void onSaveInstanceState(Bundle bundle) {
    }

    public static void onRestoreInstanceState(Bundle bundle) {
    }

    public static void onConfigurationChanged(Configuration configuration) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onKeyDown(int keyCode, KeyEvent keyEvent) {
    }

    public static void onKeyUp(int keyCode, KeyEvent keyEvent) {
    }

    /**
     * Only grantResults[0] decides the outcome, so asking for several permissions reports OnPermit
     * even if later ones were denied.
     */
    public static void onRequestPermissionsResult(int reqCode, String[] perms, int[] grantResults) {
        Log.d("Unity", "OverrideUnityActivity: " + reqCode);

        // Request codes other than 0 match no case and are only logged.
        switch (reqCode) {

            case 0:
                // リクエストをキャンセルした場合、empty arrays
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // パーミッションされたら
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
                } else {
                    // パーミッションされなかったら
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
                }

                break;
        }
    }
}
