package com.belsavik.clock;

import java.util.TimeZone;

/**
 * A clock that answers from the system.
 */
public class SystemClock implements Clock {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public TimeZone timeZone() {
        return TimeZone.getDefault();
    }
}
