/*
 * Robolectric tests of the link library's public API against local HTTP servers, covering debug
 * logging and listeners, the system info map, token request and storage, error mapping, account
 * deletion and the storage-permission result. setUp launches the host activity and starts the link
 * server through Host. tearDown stops it and turns debug logging off, because the flag is static
 * and would carry into the next test. requestToken starts an asynchronous request and waits until
 * the listener has answered with a token or an error.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.auth.AimingLinkAuth.LinkAuthTokenError;
import com.norlanex.link.common.AimingLinkGlobal;
import com.sun.net.httpserver.HttpServer;

import net.brivevio.Host;
import net.brivevio.OverrideUnityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import linkserver.LinkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinkAuthTest {

    /** Records what a token request answered. */
    static class TokenResult implements AimingLinkAuth.LinkAuthTokenListener {
        String token;
        LinkAuthTokenError error;

        @Override
        public void onSuccess(String token) {
            this.token = token;
        }

        @Override
        public void onFailure(LinkAuthTokenError error, String errorMessage) {
            // The message is dropped; tests compare only the error kind.
            this.error = error;
        }

        boolean done() {
            return token != null || error != null;
        }
    }

    private OverrideUnityActivity activity;
    private LinkServerStandIn server;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        server = Host.startLinkServer(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        AimingLink.setDebugLogEnable(false);
    }

    static TokenResult requestToken(Activity activity) {
        TokenResult result = new TokenResult();
        AimingLinkAuth.requestLinkAuthToken(activity, result);
        // Host.awaitMain holds until done is true, so the answer has arrived before the result is
        // returned.
        Host.awaitMain(result::done);
        return result;
    }

    @Test
    public void logListenerHearsTheLibraryOnlyWhileDebugIsOnAndItIsRegistered() {
        List<String> heard = new ArrayList<>();
        // Records each message as "tag: message" so the whole run is compared against one list at
        // the end.
        AimingLink.LogListener listener = (tag, message) -> heard.add(tag + ": " + message);
        AimingLink.registerLogListener(listener);
        // Debug is off, so this call is not heard.
        AimingLinkAuth.systemInfo(activity);
        assertFalse(AimingLink.isDebugEnable());

        AimingLink.setDebugLogEnable(true);
        assertTrue(AimingLink.isDebugEnable());
        // The only call made while debug is on and the listener is registered; logMethodName turns
        // it into "LinkLib: AimingLinkAuth.systemInfo".
        AimingLinkAuth.systemInfo(activity);
        AimingLink.setDebugLogEnable(false);
        // Debug is off again, so this call is not heard.
        AimingLinkAuth.systemInfo(activity);
        AimingLink.setDebugLogEnable(true);
        AimingLink.unregisterLogListener(listener);
        // Debug is on but the listener is gone, so exactly one entry is expected.
        AimingLinkAuth.systemInfo(activity);

        assertEquals(List.of("LinkLib: AimingLinkAuth.systemInfo"), heard);
    }

    @Test
    public void systemInfoListsReleaseModelAndVersionInOrder() {
        LinkedHashMap<String, String> info = AimingLinkAuth.systemInfo(activity);
        // LinkedHashMap keeps insertion order, so the keys must come back in exactly this order.
        assertEquals(List.of("android release", "device model", "linklib version"), new ArrayList<>(info.keySet()));
        // The device model is brand and model joined by one space, and the library version is a
        // fixed expected string.
        assertEquals(List.of(Build.VERSION.RELEASE, Build.BRAND + " " + Build.MODEL, "6.0.6"),
                new ArrayList<>(info.values()));
    }

    @Test
    public void tokenComesFromTheServerOnceThenFromStorage() throws Exception {
        // The one-argument initialize must leave the base URL at the local server's address on
        // port 18480.
        AimingLinkAuth.initialize(activity);
        assertEquals("http://127.0.0.1:18480", AimingLinkGlobal.getInstance().getLinkBaseUrl());

        TokenResult first = requestToken(activity);
        assertNotNull(first.token);
        // The first answer is stored, so the getter reads it back.
        assertEquals(first.token, AimingLinkAuth.getLinkAuthToken(activity));

        TokenResult second = new TokenResult();
        AimingLinkAuth.requestLinkAuthToken(activity, second);
        assertEquals(first.token, second.token); // answered at once: no request was sent

        // setLinkAuthToken overwrites the stored value directly, with no request.
        AimingLinkAuth.setLinkAuthToken(activity, "replaced");
        assertEquals("replaced", AimingLinkAuth.getLinkAuthToken(activity));
    }

    @Test
    public void tokenRequestErrorsAreMappedAndNothingIsStored() throws Exception {
        // One-element arrays let the handler lambda read the values the test changes between
        // requests.
        final int[] status = {503};
        final String[] body = {"{}"};
        // Port 0 picks a free port, and the server answers every path with the status and body
        // held in the arrays.
        HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        // Points the library straight at this server through AimingLinkGlobal.
        AimingLinkGlobal.initialize(activity, "http://127.0.0.1:" + answering.getAddress().getPort(), null, null, null);

        // The expected mapping is 503 to API and, below, 500 to UNKNOWN.
        assertEquals(LinkAuthTokenError.API, requestToken(activity).error);
        status[0] = 500;
        assertEquals(LinkAuthTokenError.UNKNOWN, requestToken(activity).error);
        status[0] = 200;
        // A 200 answer whose token is only whitespace counts as INVALID_RESPONSE, not success.
        body[0] = "{\"token\": \"  \"}";
        assertEquals(LinkAuthTokenError.INVALID_RESPONSE, requestToken(activity).error);
        answering.stop(0);
        // With the server stopped the connection fails, which maps to NETWORK.
        assertEquals(LinkAuthTokenError.NETWORK, requestToken(activity).error);
        // None of the four failures may leave a token stored.
        assertNull(AimingLinkAuth.getLinkAuthToken(activity));
    }

    @Test
    public void deleteAccountNeedsTokenAndDebugThenClearsTheToken() throws Exception {
        final List<String> outcome = new ArrayList<>();
        AimingLinkAuth.DeleteAccountListener listener = new AimingLinkAuth.DeleteAccountListener() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailure(AimingLinkAuth.DeleteAccountError error, String errorMessage) {
                outcome.add(error.name());
            }
        };
        // With debug on, the lack of a stored token is what makes deleteAccount throw,
        // synchronously.
        AimingLink.setDebugLogEnable(true);
        assertEquals("Required LinkAuthToken. You must call requestLinkAuthToken at first.",
                assertThrows(IllegalStateException.class, () -> AimingLinkAuth.deleteAccount(activity, listener)).getMessage());
        String token = requestToken(activity).token;
        AimingLink.setDebugLogEnable(false);
        // With a token but debug off, deleteAccount throws the debug-only message instead.
        assertEquals("This API is supported only in Debug mode.",
                assertThrows(IllegalStateException.class, () -> AimingLinkAuth.deleteAccount(activity, listener)).getMessage());

        AimingLink.setDebugLogEnable(true);
        AimingLinkAuth.deleteAccount(activity, listener);
        Host.awaitMain(() -> outcome.size() == 1);
        assertEquals("success", outcome.get(0));
        // Success clears the stored token.
        assertNull(AimingLinkAuth.getLinkAuthToken(activity));

        // The server no longer knows the token: its 404 counts as deleted too.
        AimingLinkAuth.setLinkAuthToken(activity, token);
        AimingLinkAuth.deleteAccount(activity, listener);
        Host.awaitMain(() -> outcome.size() == 2);
        assertEquals("success", outcome.get(1));
        // The token is cleared in the 404 case as well.
        assertNull(AimingLinkAuth.getLinkAuthToken(activity));
    }

    @Test
    public void storagePermissionResultRetriesOrExplainsThenFails() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        TokenResult pending = new TokenResult();
        // The request succeeds first; the same listener is then reused to watch what the
        // permission results do.
        AimingLinkAuth.requestLinkAuthToken(activity, pending);
        Host.awaitMain(pending::done);
        String token = pending.token;

        // Reset, so only an answer caused by the permission result can set it again.
        pending.token = null;
        // Request code 11 with a grant answers the pending listener again with the same token.
        activity.onRequestPermissionsResult(11, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(token, pending.token);

        pending.token = null;
        // A denial shows an explanation dialog first and reports nothing yet.
        activity.onRequestPermissionsResult(11, perms, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required", shadowOf(dialog).getTitle().toString());
        assertNull(pending.error);
        // Pressing the dialog's positive button and draining the main looper delivers
        // NO_WRITE_EXTERNAL_STORAGE_PERMISSION to the listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinkAuthTokenError.NO_WRITE_EXTERNAL_STORAGE_PERMISSION, pending.error);
    }
}
