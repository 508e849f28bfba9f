/*
 * Gathers the Android-side steps that the tests need, all run on Robolectric's paused main looper.
 * awaitMain is the single way to wait: it polls and idles the looper until a condition holds, so
 * answers delivered there get run. submitForm builds on fill and awaitMain and relies on each
 * newly shown dialog becoming ShadowAlertDialog's latest one.
 */
package net.brivevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.norlanex.link.R;
import com.norlanex.link.common.AimingLinkGlobal;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import linkserver.LinkServerStandIn;

/**
 * What Android and the game do around the plug-in in tests and the example: launch the game's
 * activity, run the link server stand-in at the setting's port, wait on the main looper, fill a
 * form and tap its buttons.
 */
public final class Host {

    /**
     * setup takes the activity through create, start and resume, so its onCreate has run before a
     * test uses it.
     */
    public static OverrideUnityActivity launch() {
        return Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
    }

    /** Android reports the app's process as cached, so Utils.isForeground answers false. */
    public static void toBackground(Activity activity) {
        ActivityManager.RunningAppProcessInfo background =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 0, null);
        // IMPORTANCE_CACHED is a background importance, and with this the only process listed, the
        // package no longer shows as being in the foreground.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
    }

    /** Points the link library at its setting again and starts the stand-in there. */
    public static LinkServerStandIn startLinkServer(OverrideUnityActivity activity) throws IOException {
        // Initializes the global settings with null extras each time; a base URL without an
        // explicit port makes getPort give -1, which InetSocketAddress rejects.
        AimingLinkGlobal.initialize(activity, null, null, null, null);
        return LinkServerStandIn.start(URI.create(AimingLinkGlobal.getInstance().getLinkBaseUrl()).getPort());
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done or 10 s have passed. */
    public static void awaitMain(BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // The 10 s deadline is wall-clock time; each pass waits up to 50 ms for a message posted
        // from another thread, then runs everything that is due.
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns without running the
        // looper at all.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            main.poll(50);
            main.idle();
        }
    }

    public static void fill(AlertDialog form, String email, String password) {
        ((EditText) form.findViewById(R.id.linklib_email)).setText(email);
        ((EditText) form.findViewById(R.id.linklib_password)).setText(password);
    }

    /** Fills the form, taps OK and returns the message that the answer brings, once it is closed. */
    public static String submitForm(AlertDialog form, String email, String password) {
        fill(form, email, password);
        // Remembers the latest dialog so that the wait ends only when a different one, the
        // answer's message, is shown; if no new dialog appears, the wait times out.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Taps OK on the message and idles the looper so its dismissal runs before the text is
        // returned.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(message).getMessage().toString();
    }
}
