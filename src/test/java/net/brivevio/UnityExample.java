/*
 * Runs one long scenario as a single test that prints what happens rather than asserting it: each
 * step prints a heading through say, calls the plug-in, and prints the result along with any new
 * log lines. One field, answer, is shared by every listener, and await reads and clears it, so
 * each asynchronous call must be followed by exactly one await before the next call starts. The
 * steps depend on their order: the token from step 9 is what backup, restore and delete act on,
 * and the server started after AimingLinkAuth.initialize serves all of them until it is stopped
 * near the end.
 */
package net.brivevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.fenvinix.notification.LocalNotification;
import com.fenvinix.unityplugin.LinkServer;
import com.norlanex.link.AimingLink;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.common.AimingLinkGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.List;

import linkserver.LinkServerStandIn;

/**
 * The example: what the game's C# scripts do with the plug-in, under Robolectric, with the link
 * server stand-in on 127.0.0.1. Android's own part (the alarm, the app in the background, a
 * permission answer, a tap) is done through Robolectric. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Index of the first ShadowLog entry not yet looked at, so each say prints only the log lines
     * added since the previous call.
     */
    private int logsShown;
    private OverrideUnityActivity activity;
    /**
     * One slot shared by all listeners and end callbacks; null means no answer has arrived yet.
     */
    private final String[] answer = new String[1];

    private void say(String line) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only the Auer and Unity tags are echoed; other lines are skipped but still counted
            // as shown.
            if (item.tag.equals("Auer") || item.tag.equals("Unity")) {
                System.out.println("    log " + item.tag + ": " + item.msg);
            }
        }
        if (line != null) {
            System.out.println(line);
        }
    }

    /**
     * Clears the slot after reading it, so the next await waits for a fresh answer instead of
     * returning the previous one at once.
     */
    private String await() {
        Host.awaitMain(() -> answer[0] != null);
        String a = answer[0];
        answer[0] = null;
        return a;
    }

    private final AimingLinkAuth.LinkAuthTokenListener tokenListener = new AimingLinkAuth.LinkAuthTokenListener() {
        @Override
        public void onSuccess(String token) {
            answer[0] = "onSuccess(" + token + ")";
        }

        @Override
        public void onFailure(AimingLinkAuth.LinkAuthTokenError error, String errorMessage) {
            answer[0] = "onFailure(" + error + ", " + errorMessage + ")";
        }
    };

    private final AimingLinkAuth.IsEmailRegisteredListener emailListener = new AimingLinkAuth.IsEmailRegisteredListener() {
        @Override
        public void onSuccess(String email) {
            answer[0] = "onSuccess(" + email + ")";
        }

        @Override
        public void onFailure(String errorMessage) {
            answer[0] = "onFailure(" + errorMessage + ")";
        }
    };

    @Test
    public void run() throws Exception {
        say("== The launcher starts net.brivevio.OverrideUnityActivity");
        ActivityController<OverrideUnityActivity> launcher = Robolectric.buildActivity(OverrideUnityActivity.class).setup();
        activity = launcher.get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        say("== 1. LocalNotification.scheduleNotification(1, \"Stamina is full\"), (3600, \"Daily bonus\"), (-5, \"Too late\")");
        LocalNotification.scheduleNotification(1, "Stamina is full");
        LocalNotification.scheduleNotification(3600, "Daily bonus");
        // One of the three delays is negative; the count printed next shows how many alarms were
        // actually set.
        LocalNotification.scheduleNotification(-5, "Too late");
        say("   alarms set: " + alarms.getScheduledAlarms().size() + ", text " + alarmText(alarms));
        say("== 4. LocalNotification.printAll()");
        LocalNotification.printAll();

        say("== 2. Android: the app goes to the background, the alarm fires");
        Host.toBackground(activity);
        // Firing an alarm by hand does not move the clock, so real time is let pass first;
        // toBackground just above makes the app look backgrounded when the alarm runs.
        Thread.sleep(1100);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper runs what the fired alarm sent, so any notification is posted
        // before it is listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            say("   shown: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        say("   next alarm: " + alarmText(alarms));

        say("== 3. LocalNotification.cancelAllNotifications()");
        LocalNotification.cancelAllNotifications();
        say("   shown: " + shadowOf(activity.getSystemService(NotificationManager.class)).size()
                + ", alarms: " + alarms.getScheduledAlarms().size());
        LocalNotification.printAll();

        say("== 5. LinkServer.download(\"Signature_Hash\") (Android: the package is signed)");
        // Robolectric's package info has no signature by default, so one is set before
        // Signature_Hash is asked for.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0a1b2c3d")};
        say("   -> " + LinkServer.download("Signature_Hash"));

        say("== 6. Android answers permission request 0: granted, then denied");
        activity.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_DENIED});

        say("== 7. AimingLink.registerLogListener, setDebugLogEnable(true)");
        AimingLink.LogListener logListener = (tag, message) -> System.out.println("    listener " + tag + ": " + message);
        AimingLink.registerLogListener(logListener);
        AimingLink.setDebugLogEnable(true);
        say("   isDebugEnable() -> " + AimingLink.isDebugEnable() + ", getLinkSDKVersion() -> " + AimingLink.getLinkSDKVersion());

        say("== 8. AimingLinkAuth.initialize(activity)");
        AimingLinkAuth.initialize(activity);
        String baseUrl = AimingLinkGlobal.getInstance().getLinkBaseUrl();
        // The server is started only after initialize, on the port of the base URL that
        // getInstance gives at that point.
        LinkServerStandIn server = LinkServerStandIn.start(URI.create(baseUrl).getPort());
        say("   link server stand-in started at " + baseUrl);

        say("== 9. AimingLinkAuth.requestLinkAuthToken, twice");
        // Asked twice in a row; each call gets its own await, because both answers go through the
        // one shared slot.
        AimingLinkAuth.requestLinkAuthToken(activity, tokenListener);
        say("   -> " + await());
        AimingLinkAuth.requestLinkAuthToken(activity, tokenListener);
        say("   -> " + await());
        String token = AimingLinkAuth.getLinkAuthToken(activity);
        say("   getLinkAuthToken -> " + token);

        say("== 13. AimingLinkAuth.isEmailRegistered (before a backup)");
        AimingLinkAuth.isEmailRegistered(activity, emailListener);
        say("   -> " + await());

        say("== 11. AimingLinkAuth.backupLinkAccount: the player types an email and a password, taps OK");
        // One step gives two answers: submitForm returns the message dialog's text, and the end
        // callback fills answer, which the await after it reads.
        AimingLinkAuth.backupLinkAccount(activity, () -> answer[0] = "onEndUi()");
        say("   message: " + Host.submitForm(ShadowAlertDialog.getLatestAlertDialog(), "player@example.com", "secret"));
        say("   -> " + await());
        say("== 13. AimingLinkAuth.isEmailRegistered");
        AimingLinkAuth.isEmailRegistered(activity, emailListener);
        say("   -> " + await());

        say("== 12. A new install: setLinkAuthToken(null), then restoreLinkAccount");
        AimingLinkAuth.setLinkAuthToken(activity, null);
        AimingLinkAuth.restoreLinkAccount(activity, (result, text) -> answer[0] = "onEndUi(" + result + ", " + text + ")");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        say("   wrong password, message: " + Host.submitForm(form, "player@example.com", "wrong"));
        say("   form still open: " + form.isShowing() + "; the player taps Cancel");
        // Cancel ends the restore UI; its end callback fills answer for the await below.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        say("   -> " + await());
        AimingLinkAuth.restoreLinkAccount(activity, (result, text) -> answer[0] = "onEndUi(" + result + ", " + text + ")");
        form = ShadowAlertDialog.getLatestAlertDialog();
        // Here the end callback, not a message dialog, is waited for, so the form is filled and OK
        // is tapped directly.
        Host.fill(form, "player@example.com", "secret");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        say("   right password -> " + await());
        // token still holds step 9's value, so true here means the restore gave back the account
        // that was backed up.
        say("   getLinkAuthToken -> " + AimingLinkAuth.getLinkAuthToken(activity) + " (first account's: "
                + token.equals(AimingLinkAuth.getLinkAuthToken(activity)) + ")");

        say("== 14. AimingLinkAuth.systemInfo -> " + AimingLinkAuth.systemInfo(activity));

        say("== 15. Android pauses and resumes the activity");
        // Runs the activity's pause and resume callbacks before the storage permission answers are
        // given to the same activity.
        launcher.pause().resume();
        say("== 15. Android answers the storage permission request 11: granted, then denied");
        activity.onRequestPermissionsResult(11, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The granted answer to request 11 fills answer through a callback and is awaited; the
        // denied one shows a dialog instead, and tapping its OK gives the next answer.
        say("   -> " + await());
        activity.onRequestPermissionsResult(11, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        say("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + "; the player taps OK");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        say("   -> " + await());

        say("== 10. AimingLinkAuth.deleteAccount");
        // Delete runs while the server is still up; the token printed after it shows what the
        // library keeps once the account is removed.
        AimingLinkAuth.deleteAccount(activity, new AimingLinkAuth.DeleteAccountListener() {
            @Override
            public void onSuccess() {
                answer[0] = "onSuccess()";
            }

            @Override
            public void onFailure(AimingLinkAuth.DeleteAccountError error, String errorMessage) {
                answer[0] = "onFailure(" + error + ", " + errorMessage + ")";
            }
        });
        say("   -> " + await());
        say("   getLinkAuthToken -> " + AimingLinkAuth.getLinkAuthToken(activity));
        // Stopped before the last step, which makes no server calls.
        server.stop();

        say("== 7. AimingLink.unregisterLogListener, setDebugLogEnable(false)");
        // The same lambda instance kept in logListener is passed back, not a new one.
        AimingLink.unregisterLogListener(logListener);
        AimingLink.setDebugLogEnable(false);
        say("   isDebugEnable() -> " + AimingLink.isDebugEnable());
    }

    /**
     * Reads the "text" extra from the saved intent of the next alarm's PendingIntent, or gives
     * "none" when no alarm is scheduled.
     */
    private static String alarmText(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        return alarm == null ? "none" : shadowOf(alarm.operation).getSavedIntent().getStringExtra("text");
    }
}
