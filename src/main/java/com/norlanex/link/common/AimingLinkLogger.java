/*
 * Routes the library's diagnostic messages, gated by one static debug flag, to Logcat and to every
 * LogListener registered here. Listeners sit in a copy-on-write list, so adding or removing one
 * while a message is being delivered does not disturb the loop over the current snapshot. While
 * the flag is off, logMethodName and warn return without touching Logcat or the listeners.
 */
package com.norlanex.link.common;

import android.util.Log;

import com.norlanex.link.AimingLink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link library's logging. Off until debug logging is set on; while it is on, each message
 * goes to android.util.Log and to every registered listener.
 */
public class AimingLinkLogger {

    private static final String TAG = "LinkLib";
    private static final List<AimingLink.LogListener> listeners =
            new CopyOnWriteArrayList<AimingLink.LogListener>();
    /**
     * volatile, so a flag set on one thread is seen at once by logging on another.
     */
    private static volatile boolean debugEnabled = false;

    public static void registerLogListener(AimingLink.LogListener logListener) {
        // Null is ignored, and a listener already present (by equals) is not added again, so each
        // listener hears a message once.
        if (logListener != null && !listeners.contains(logListener)) {
            listeners.add(logListener);
        }
    }

    public static void unregisterLogListener(AimingLink.LogListener logListener) {
        listeners.remove(logListener);
    }

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Logs the class and method that called this.
     */
    public static void logMethodName() {
        if (!debugEnabled) {
            return;
        }
        // Index 0 is this method's own frame, so index 1 is its caller; a call from
        // com.norlanex.link.auth.AimingLinkAuth.systemInfo logs "AimingLinkAuth.systemInfo" once
        // the package is cut at the last dot.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        debug(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName());
    }

    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
            notifyListeners(tag, message);
        }
    }

    /**
     * Has no flag check of its own; its only caller, logMethodName, checks first.
     */
    private static void debug(String tag, String message) {
        Log.d(tag, message);
        notifyListeners(tag, message);
    }

    private static void notifyListeners(String tag, String message) {
        for (AimingLink.LogListener listener : listeners) {
            listener.onLog(tag, message);
        }
    }
}
