/*
 * Runnable that toggles FLAG_SECURE on the activity's window: enabled clears the flag to allow
 * screenshots and recording, and disabled sets it. It is posted with runOnUiThread so the window
 * flags change on the UI thread.
 */
package com.talrovo.cordovaplugin;

import android.app.Activity;
import android.view.WindowManager.LayoutParams;

public class ScreenCaptureToggle implements Runnable {

    private Activity activity;
    private boolean enabled;

    public ScreenCaptureToggle(boolean enabled, Activity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    @Override
    public void run() {
        if(enabled) {
            // Allow screen capture
            activity.getWindow().clearFlags(LayoutParams.FLAG_SECURE);
        }
        else {
            // Blocks screen capture and hides app content in the multitasker
            activity.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        }
    }
}
