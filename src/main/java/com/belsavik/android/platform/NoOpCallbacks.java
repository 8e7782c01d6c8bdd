package com.belsavik.android.platform;

import com.belsavik.app.config.Startable;

/**
 * Both callbacks are left empty on purpose.
 */
public class NoOpCallbacks implements Startable {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
