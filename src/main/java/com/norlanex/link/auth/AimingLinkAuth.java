package com.norlanex.link.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.norlanex.link.AimingLink;
import com.norlanex.link.R;
import com.norlanex.link.auth.action.DeleteAccountAction;
import com.norlanex.link.auth.action.LinkAuthTokenAction;
import com.norlanex.link.common.AimingLinkGlobal;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.common.DialogHelper;
import com.norlanex.link.common.Storage;
import com.norlanex.link.registration.AimingLinkRegistration;
import com.norlanex.link.registration.ui.RegistrationUi;
import com.norlanex.link.registration.ui.RestoreUi;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Entry point for link authentification.
 * Link authentification includes linkAuthToken management and backup/restore management.
 */
public class AimingLinkAuth {

    /**
     * Holds the listener from the most recent requestLinkAuthToken call, so the permission
     * callback can retry or fail that request. Each new request replaces it, so only the last
     * caller is answered from that path.
     */
    private static LinkAuthTokenListener pendingTokenListener;

    /**
     * Callback for {@link #requestLinkAuthToken(Activity, LinkAuthTokenListener)}.
     */
    public interface LinkAuthTokenListener {
        /**
         * This is called when operation has been successful.
         *
         * @param token LinkAuthToken issued by the server.
         */
        void onSuccess(String token);

        /**
         * This is called when operation has been failed.
         *
         * @param error        Error code indicating the reason for the failure.
         * @param errorMessage Error message describing the operation that failed.
         */
        void onFailure(LinkAuthTokenError error, String errorMessage);
    }

    /**
     * The error code of linkAuthToken sent to onFailure from {@link #requestLinkAuthToken(Activity, LinkAuthTokenListener)}.
     */
    public enum LinkAuthTokenError {
        /**
         * error code: no error.
         */
        NOERROR,
        /**
         * error code: may occur if problem on the network side.
         */
        NETWORK,
        /**
         * error code: may occur if problem on the API side.
         */
        API,
        /**
         * error code: may occur if problem on the disk side.
         */
        DISK,
        /**
         * error code: unknown error.
         */
        UNKNOWN,
        /**
         * error code: may occur if response from server is invalid.
         */
        INVALID_RESPONSE,
        /**
         * error code: may occur if application don't have write external storage permission.
         */
        NO_WRITE_EXTERNAL_STORAGE_PERMISSION;

        /**
         * Returns fixed English text for each code. NOERROR gives an empty string. The default
         * branch is reached only by a constant that has no case here.
         */
        public String toEnglishMessage() {
            String description = "";
            switch (this) {
                case NOERROR:
                    description = "";
                    break;
                case NETWORK:
                    description = "Network error";
                    break;
                case API:
                    description = "Api error";
                    break;
                case DISK:
                    description = "Disk error";
                    break;
                case UNKNOWN:
                    description = "Unknown error";
                    break;
                case INVALID_RESPONSE:
                    description = "Invalid response";
                    break;
                case NO_WRITE_EXTERNAL_STORAGE_PERMISSION:
                    description = "No WRITE_EXTERNAL_STORAGE permission";
                    break;
                default:
                    description = "Really unknown error";
                    break;
            }
            return description;
        }
    }

    /**
     * Callback for {@link #deleteAccount(Activity, DeleteAccountListener)}.
     */
    public interface DeleteAccountListener {
        /**
         * This is called when operation has been successful.
         */
        void onSuccess();

        /**
         * This is called when operation has been failed.
         *
         * @param error        Error code indicating the reason for the failure.
         * @param errorMessage Error message describing the operation that failed.
         */
        void onFailure(DeleteAccountError error, String errorMessage);
    }

    /**
     * The error code sent to onFailure from {@link #deleteAccount(Activity, DeleteAccountListener)}.
     */
    public enum DeleteAccountError {
        /**
         * error code: may occur if problem on the network side.
         */
        NETWORK,
        /**
         * error code: may occur if problem on the disk side.
         */
        DISK,
        /**
         * error code: unknown error.
         */
        UNKNOWN;

        /**
         * The default branch is reached only by a constant that has no case above.
         */
        public String toEnglishMessage() {
            String description = "";
            switch (this) {
                case NETWORK:
                    description = "Network error";
                    break;
                case DISK:
                    description = "Disk error";
                    break;
                case UNKNOWN:
                    description = "Unknown error";
                    break;
                default:
                    description = "Really unknown error";
                    break;
            }
            return description;
        }
    }

    /**
     * Callback for {@link #restoreLinkAccount(Activity, RestoreLinkAccountListener)}.
     */
    public interface RestoreLinkAccountListener {
        /**
         * This is called at the end of the UI.
         *
         * @param result         Result which indicates why restoring has finished.
         * @param resultOfEnglish Message in detail what the result is.
         */
        void onEndUi(RestoreResult result, String resultOfEnglish);
    }

    /**
     * The result of restore of account.
     */
    public enum RestoreResult {
        /**
         * The result means that restoring has been successful.
         */
        SUCCESS,
        /**
         * The result means that restoring has been failed.
         */
        ERROR_DISK,
        /**
         * The result means that restoring has been canceled.
         */
        CANCELED;
    }

    /**
     * Callback for {@link #backupLinkAccount(Activity, BackupLinkAccountListener)}.
     */
    public interface BackupLinkAccountListener {
        /**
         * This is called at the end of the UI.
         */
        void onEndUi();
    }

    /**
     * Resume listener
     *
     * @param activity activity
     */
    public static void onResume(Activity activity) {
        // LinkAuthLifecycle has empty bodies, so this hook and the next two only log.
        AimingLinkLogger.logMethodName();
        LinkAuthLifecycle.resume(activity);
    }

    /**
     * Pause listener
     *
     * @param activity activity
     */
    public static void onPause(Activity activity) {
        AimingLinkLogger.logMethodName();
        LinkAuthLifecycle.pause(activity);
    }

    /**
     * Forwarding onActivityResult request.
     *
     * @param activity    activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AimingLinkLogger.logMethodName();
        LinkAuthLifecycle.activityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The host activity must forward its permission results here. Only request code 11 is handled,
     * and any other code is ignored. On grant, the token request is retried with the saved
     * listener. On denial or cancellation, where grantResults is empty, a dialog is shown first
     * and the failure is reported only after it closes. The rationale check chooses between two
     * message texts.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode,
                                                  String permissions[], int[] grantResults) {
        switch (requestCode) {
            // request code of the external storage permission request
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // retry request token here after grant permission.
                    requestLinkAuthToken(activity, pendingTokenListener);

                } else {

                    // explain to the user why we need to write external storage.
                    DialogHelper.showMessage(activity,
                            activity.getString(R.string.linklib_no_permission_title),
                            ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                                    ? activity.getString(R.string.linklib_error_no_write_external_storage_permission_1)
                                    : activity.getString(R.string.linklib_error_no_write_external_storage_permission_2),
                            new DialogHelper.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    pendingTokenListener.onFailure(LinkAuthTokenError.NO_WRITE_EXTERNAL_STORAGE_PERMISSION, "No WRITE_EXTERNAL_STORAGE permission");
                                }
                            }
                    );
                }
                return;
            }
        }
    }

    /**
     * Initiate first.
     *
     * @param context context
     */
    public static void initialize(Context context) {
        // Only the first call creates the global state. Once an instance exists, later contexts
        // are ignored. The four extra arguments are always passed as null from here.
        AimingLinkLogger.logMethodName();
        if (AimingLinkGlobal.getInstance() == null) {
            AimingLinkGlobal.initialize(context, null, null, null, null);
        }
    }

    /**
     * Request the linkAuthToken.
     * {@link LinkAuthTokenListener#onSuccess(String)} is called if operation is successful.
     * {@link LinkAuthTokenListener#onFailure(LinkAuthTokenError, String)} is called if operation is failed.
     *
     * @param activity activity
     * @param listener callback for reporting the result of the operation
     */
    public static void requestLinkAuthToken(final Activity activity, final LinkAuthTokenListener listener) {
        AimingLinkLogger.logMethodName();
        // Saved before the request so that a permission grant in onRequestPermissionsResult can
        // repeat it.
        pendingTokenListener = listener;
        LinkAuthTokenAction.requestToken(activity, pendingTokenListener);
    }

    /**
     * Get linkAuthToken.
     *
     * @param activity activity
     * @return stored linkAuthToken string.
     */
    public static String getLinkAuthToken(Activity activity) {
        AimingLinkLogger.logMethodName();
        // Reads local storage only and makes no network call. Callers treat both null and empty as
        // "no token".
        Storage loader = new Storage(activity);
        return loader.loadLinkAuthToken();
    }

    /**
     * Set linkAuthToken. This is internal usage method.
     *
     * @param activity activity
     * @param token    linkAuthToken to store.
     * @throws IOException occur on disk error.
     */
    public static void setLinkAuthToken(Activity activity, String token) throws IOException {
        AimingLinkLogger.logMethodName();
        // An IOException from the write is not caught and reaches the caller.
        LinkAuthTokenStore.save(activity, token);
    }

    /**
     * Delete linkAuthToken. Caller must call after {@link #requestLinkAuthToken(Activity, LinkAuthTokenListener)}.
     * {@link DeleteAccountListener#onSuccess()} is called if operation is successful.
     * {@link DeleteAccountListener#onFailure(DeleteAccountError, String)} is called if operation is failed.
     * <p/>
     * <strong>Notice: This method is supported only when app running in debug mode.</strong>
     * <strong>Notice: If you call this accidentally, it might cause of data loss on the server.</strong>
     * <p/>
     * <strong>Next action:</strong> to call {@link #requestLinkAuthToken(Activity, LinkAuthTokenListener)} and check issued token is ok.
     *
     * @param activity Activity
     * @param listener Callback for reporting the result of the operation.
     * @throws IllegalStateException If app is not running in debug mode. Or no linkAuthToken exists on the disk.
     */
    public static void deleteAccount(Activity activity, DeleteAccountListener listener) throws IllegalStateException {
        AimingLinkLogger.logMethodName();
        // Throws before any network call if no token is stored or debug logging is off.
        DeleteAccountAction.deleteAccount(activity, listener);
    }

    /**
     * Start linkAuthToken backup procedure using UI.
     *
     * @param listener callback for reporting the result of the operation.
     */
    public static void backupLinkAccount(Activity activity, BackupLinkAccountListener listener) {
        // A non-null RegistrationUi.current means a backup UI is already open. The second call is
        // logged and dropped, and its listener is never called.
        if (RegistrationUi.current != null) {
            AimingLinkLogger.warn("LinkLib", "BackupLinkAccount UI already exists.");
            return;
        }
        AimingLinkRegistration.registrationEntry(activity, listener);
    }

    /**
     * Start linkAuthToken restore procedure using UI.
     * The success or error will be informed by listener.
     *
     * @param activity Activity
     * @param listener Callback for reporting the result of the operation.
     */
    public static void restoreLinkAccount(Activity activity, RestoreLinkAccountListener listener) {
        // Same guard for restore: while a restore UI is open, a new call is dropped without
        // calling its listener.
        if (RestoreUi.current != null) {
            AimingLinkLogger.warn("LinkLib", "RestoreLinkAccount UI already exists.");
            return;
        }
        AimingLinkRegistration.restoreEntry(activity, listener);
    }

    public interface IsEmailRegisteredListener {
        void onSuccess(String email);

        void onFailure(String errorMessage);
    }

    /**
     * The result arrives only through the listener.
     */
    public static void isEmailRegistered(Activity activity, IsEmailRegisteredListener listener) {
        AimingLinkRegistration.isEmailRegistered(activity, listener);
    }

    /**
     * Get system information as string map.
     *
     * @param context context
     * @return map of system information
     */
    public static LinkedHashMap<String, String> systemInfo(Context context) {
        AimingLinkLogger.logMethodName();
        // LinkedHashMap keeps insertion order, so entries always come out as release, model,
        // version.
        LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
        info.put("android release", Build.VERSION.RELEASE);
        // Brand and model are joined by one space, for example "brand model".
        info.put("device model", Build.BRAND + " " + Build.MODEL);
        info.put("linklib version", AimingLink.getLinkSDKVersion());
        return info;
    }
}
