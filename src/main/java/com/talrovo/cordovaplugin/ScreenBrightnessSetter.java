package com.talrovo.cordovaplugin;

import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessSetter implements Runnable {

    private Window window;
    private float brightness;

    public ScreenBrightnessSetter(Window w, float b) {
        window = w;
        brightness = b;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
