/*
 * Checks, under Robolectric, the email backup and restore flows of AimingLinkAuth against a
 * LinkServerStandIn started fresh for each test on the port taken from the link settings. Each
 * test launches the activity, gets a token through LinkAuthTest.requestToken, then drives the
 * library's dialogs through Host, which fills a form, taps a button and reads the message dialog
 * that follows. The ended list gathers what the end-of-UI callbacks report, so its contents and
 * order show whether a flow finished and how. RegistrationUi.current and RestoreUi.current are
 * static and outlive a test, so setUp clears them before each one.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.registration.ui.RegistrationUi;
import com.norlanex.link.registration.ui.RestoreUi;

import net.brivevio.Host;
import net.brivevio.OverrideUnityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import linkserver.LinkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinkRegistrationTest {

    private static final String EMAIL = "player@example.com";

    private OverrideUnityActivity activity;
    private LinkServerStandIn server;
    /**
     * Only the end callbacks passed to backupLinkAccount and restoreLinkAccount add to this list,
     * so an empty list means no flow has ended yet.
     */
    private final List<String> ended = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        server = Host.startLinkServer(activity);
        RegistrationUi.current = null; // a failed test may leave its UI open
        RestoreUi.current = null;
    }

    @After
    public void tearDown() {
        // Stops the server at once, so the next test's setUp can bind the same port again.
        server.stop();
    }

    /**
     * Turns the listener's two callbacks into one string, prefixed "email" or "failure", and pumps
     * the main looper until one of them has run; if neither runs, awaitMain throws after 10 s.
     */
    private String emailRegistered() {
        // A one-slot array, because the anonymous listener can only capture an effectively final
        // local and must still hand a value back.
        final String[] answer = new String[1];
        AimingLinkAuth.isEmailRegistered(activity, new AimingLinkAuth.IsEmailRegisteredListener() {
            @Override
            public void onSuccess(String email) {
                answer[0] = "email " + email;
            }

            @Override
            public void onFailure(String errorMessage) {
                answer[0] = "failure " + errorMessage;
            }
        });
        Host.awaitMain(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Runs a whole backup and asserts that it succeeded; it relies on the form being the latest
     * AlertDialog right after the call, and it adds "backup ended" to ended.
     */
    private void backUp(String email, String password) {
        AimingLinkAuth.backupLinkAccount(activity, () -> ended.add("backup ended"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your link account is backed up.", Host.submitForm(form, email, password));
    }

    @Test
    public void backupRefusesAnEmptyEmailThenRegistersTheAccount() {
        // With no token stored the library reports that first; once a token exists, the fresh
        // account on the server has no email yet.
        assertEquals("failure No link auth token is stored.", emailRegistered());
        LinkAuthTest.requestToken(activity);
        assertEquals("failure No email is registered.", emailRegistered());

        AimingLinkAuth.backupLinkAccount(activity, () -> ended.add("backup ended"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        RegistrationUi open = RegistrationUi.current;
        assertNotNull(open);
        // A second backup call while the first form is open opens no new dialog, and its callback
        // is never reported: ended later holds only the first call's entry.
        AimingLinkAuth.backupLinkAccount(activity, () -> ended.add("second backup ended"));
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());

        // An empty email fails the server's blank check and gets 400; the form stays open with the
        // same RegistrationUi and no end callback runs, so the player can try again.
        assertTrue(Host.submitForm(form, "", "secret").startsWith("The backup failed: 400"));
        assertTrue(form.isShowing());
        assertSame(open, RegistrationUi.current);
        assertEquals(List.of(), ended);

        // The retry succeeds: the end callback runs exactly once, the first call's, and the open
        // UI is released.
        assertEquals("Your link account is backed up.", Host.submitForm(form, EMAIL, "secret"));
        assertEquals(List.of("backup ended"), ended);
        assertNull(RegistrationUi.current);
        assertEquals("email " + EMAIL, emailRegistered());
    }

    @Test
    public void restoreTakesBackTheBackedUpAccount() throws Exception {
        String first = LinkAuthTest.requestToken(activity).token;
        backUp(EMAIL, "secret");
        AimingLinkAuth.setLinkAuthToken(activity, null); // a new install has no token

        AimingLinkAuth.restoreLinkAccount(activity, (result, text) -> ended.add(result + " " + text));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The server finds the email's owner but the password differs, so it answers 401; the form
        // stays open.
        assertTrue(Host.submitForm(form, EMAIL, "wrong").startsWith("The restore failed: 401"));
        assertTrue(form.isShowing());
        assertNotNull(RestoreUi.current);
        // Cancel closes the restore UI and reports CANCELED, the second entry in ended.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(RestoreUi.current);

        AimingLinkAuth.restoreLinkAccount(activity, (result, text) -> ended.add(result + " " + text));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // This time the test waits on the end callback rather than on a message dialog, so it
        // fills the form and taps OK itself.
        Host.fill(second, EMAIL, "secret");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three entries: the backup's, the canceled restore's and the successful restore's.
        Host.awaitMain(() -> ended.size() == 3);

        assertEquals(List.of("backup ended", "CANCELED Canceled", "SUCCESS Success"), ended);
        assertNull(RestoreUi.current);
        // The server answers a restore with the token the email is registered under, so the first
        // account's token comes back.
        assertEquals(first, AimingLinkAuth.getLinkAuthToken(activity));
        assertEquals("email " + EMAIL, emailRegistered());
    }
}
