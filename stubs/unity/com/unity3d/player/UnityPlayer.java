// Stand-in for Unity's UnityPlayer (Unity can't be had here): the current activity, and
// UnitySendMessage, which only logs what it is sent (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Unity's own method instead delivers the message to the named method on the named GameObject
     * in the running scene.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
