package com.belsavik.android.platform;

import android.view.Window;
import android.view.WindowManager;

import com.belsavik.app.config.Pausable;

/**
 * Sets full brightness on pause and gives control back to the system on resume.
 */
public class BrightnessController implements Pausable {

    private final Window window;

    public BrightnessController(Window window) {
        this.window = window;
    }

    @Override
    public void pause() {
        // 1.0 is the maximum screen brightness.
        this.setScreenBrightness(1.0F);
    }

    @Override
    public void resume() {
        // -1 restores the user's preferred brightness
        this.setScreenBrightness(-1.0F);
    }

    private void setScreenBrightness(float brightness) {
        // Without a window, both calls do nothing.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = brightness;
            window.setAttributes(layoutParams);
        }
    }
}
