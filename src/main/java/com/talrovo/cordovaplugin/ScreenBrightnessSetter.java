/*
 * Runnable that sets a window's brightness override when run and is meant to be posted to the UI
 * thread; the attributes are read, changed and written back because the window applies only what
 * setAttributes receives.
 */
package com.talrovo.cordovaplugin;

import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessSetter implements Runnable {

    private Window window;
    private float brightness;

    public ScreenBrightnessSetter(Window window, float brightness) {
        this.window = window;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }
}
