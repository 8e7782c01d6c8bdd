package com.belsavik.clock;

import java.util.TimeZone;

/**
 * Tells the current time and the time zone it is read in.
 */
public interface Clock {
    long now();
    TimeZone timeZone();
}
