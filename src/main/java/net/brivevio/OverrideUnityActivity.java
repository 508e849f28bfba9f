/*
 * Unity player activity that forwards each lifecycle, input, result and permission callback to the
 * static hook of the same name on AuerUnityActivity. Activity results, pause, resume and
 * permission results also go to AimingLinkAuth, with this activity passed in. In every override
 * the superclass runs first, except in the key handlers, where the hook sees the event before
 * Unity and the superclass's answer is the one returned. NotificationTest expects this class as
 * the target of a tapped notification.
 */
package net.brivevio;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlanex.link.auth.AimingLinkAuth;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: hands each callback to the AuerUnityActivity hook of the same
 * name, and the ones that AimingLinkAuth asks of its host activity to AimingLinkAuth.
 */
public class OverrideUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The hook runs only after UnityPlayerActivity.onCreate has finished.
        AuerUnityActivity.onCreate(bundle);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent intent) {
        super.onActivityResult(request, response, intent);
        AuerUnityActivity.onActivityResult(request, response, intent);
        // The link library gets the result after the game's hook, together with the activity that
        // received it.
        AimingLinkAuth.onActivityResult(this, request, response, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AuerUnityActivity.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AuerUnityActivity.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuerUnityActivity.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuerUnityActivity.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AuerUnityActivity.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AuerUnityActivity.onPause();
        // AimingLinkAuth runs after the hook here, and onResume keeps the same order.
        AimingLinkAuth.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuerUnityActivity.onResume();
        AimingLinkAuth.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // The hook runs after the superclass has handled back.
        super.onBackPressed();
        AuerUnityActivity.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AuerUnityActivity.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        AuerUnityActivity.onRestoreInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AuerUnityActivity.onConfigurationChanged(configuration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AuerUnityActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The hook goes first, so it sees every key even if the superclass consumes it; nothing
        // the hook returns is used.
        AuerUnityActivity.onKeyDown(keyCode, keyEvent);
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        AuerUnityActivity.onKeyUp(keyCode, keyEvent);
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, perms, grantResults);
        AuerUnityActivity.onRequestPermissionsResult(reqCode, perms, grantResults);
        // Permission results go to both receivers; LinkAuthTest drives request code 11 into
        // AimingLinkAuth through this path.
        AimingLinkAuth.onRequestPermissionsResult(this, reqCode, perms, grantResults);
    }
}
