/*
 * Declares pause, resume and activity-result callbacks for an implementing class to handle.
 */
package com.norlanex.unity;

import android.content.Intent;

public interface CustomUnityPlayerActivityListener {
    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
