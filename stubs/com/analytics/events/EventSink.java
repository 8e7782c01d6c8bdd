/*
 * Stand-in for the remote log service's client library, which no registry serves:
 * the event sink the app's error reporters write to.
 */
package com.analytics.events;

public interface EventSink {
    void logEvent(String event);
}
