/*
 * Stand-in for the remote log service's client, which no registry serves: instead of
 * sending each event to the service, it writes the event, with its token, to the device log.
 */
package com.logger.remote;

import android.content.Context;
import android.util.Log;

import com.analytics.events.EventSink;

public class RemoteLogger implements EventSink {
    private static final String TAG = "RemoteLogger";

    private final String token;

    private RemoteLogger(String token) {
        this.token = token;
    }

    public static RemoteLogger create(Context context, boolean useHttpPost, boolean useSsl, boolean useDataHub,
                                      String dataHubAddress, int dataHubPort, String token, boolean logHostName) {
        return new RemoteLogger(token);
    }

    @Override
    public void logEvent(String event) {
        Log.i(TAG, token + " " + event);
    }
}
