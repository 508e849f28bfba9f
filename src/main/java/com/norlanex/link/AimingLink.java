package com.norlanex.link;

import com.norlanex.link.common.AimingLinkLogger;

public class AimingLink {

    public interface LogListener {
        /**
         * Called when a log message is generated.
         *
         * @param tag     The log tag name of this message.
         * @param message The log message.
         */
        void onLog(String tag, String message);
    }

    /**
     * The request codes form one block from 1234 to 1239: connect 1234, restore 1235, birth 1236
     * (connect + 2), registration 1237, passcode 1238, regeneration 1239. Keep any new code
     * outside this block so that results can still be told apart.
     */
    public static final int RC_BIRTH_UI = 1236;
    public static final int RC_CONNECT_UI = 1234;
    public static final int RC_RESTORE_UI = RC_CONNECT_UI + 1;
    public static final int RC_REGISTRATION_UI = RC_CONNECT_UI + 3;
    public static final int RC_PASSCODE_UI = RC_CONNECT_UI + 4;
    public static final int RC_REGENERATION_UI = RC_CONNECT_UI + 5;

    /*!
    @brief
    Register the callback function in order to output logs of LinkSDKLib to debug logs.
    @param logListener log callback
     */
    public static void registerLogListener(LogListener logListener) {
        AimingLinkLogger.registerLogListener(logListener);
    }

    /*!
    @brief
    Unregister the log callback function defined by `+ (void)registerLogListener`
    @param logListener log callback
     */
    public static void unregisterLogListener(LogListener logListener) {
        AimingLinkLogger.unregisterLogListener(logListener);
    }


    /*!
    @brief
    Enable/Disable to output logs of LinkSDKLib to debug logs.
    @param enable YES: to enable to log, NO: to disable to log
     */
    public static void setDebugLogEnable(boolean enable) {
        AimingLinkLogger.setDebugEnabled(enable);
    }

    /*!
    @brief
    Check value of debug log is enable or disable.

    @retval if enable, method will return YES. Otherwise, return NO.
     */
    public static boolean isDebugEnable() {
        return AimingLinkLogger.isDebugEnabled();
    }

    /*!
    @brief
    Return Android Link SDK version.

    @retval LinkSDK version as Aiming Android Link SDK
     */
    public static String getLinkSDKVersion() {
        // This version string is hard-coded, and systemInfo reports it as "linklib version".
        return "6.0.6";
    }


}
