/*
 * Turns error callbacks into analytics events. Each callback swaps a null argument for a fixed
 * placeholder text, fills a fresh builder from the params factory, and hands the built query
 * string to the event sink. When the sink is null, both callbacks do nothing and the factory is
 * never used.
 */
package com.belsavik.android.analytics;

import com.analytics.events.EventSink;
import com.belsavik.app.request.ErrorListener;
import com.belsavik.app.request.QueryBuilder;
import com.belsavik.app.request.RequestParamsFactory;

public class ErrorReporter implements ErrorListener {

    private final EventSink eventSink;
    private final RequestParamsFactory paramsFactory;

    public ErrorReporter(final EventSink eventSink,
                         final RequestParamsFactory paramsFactory
    ) {
        this.eventSink = eventSink;
        this.paramsFactory = paramsFactory;
    }

    @Override
    public void onErrorWithException(final String details, final Exception error) {
        final String actualDetails = details != null ? details : "NO context";
        // Both a null exception and an exception without a message fall back to the same
        // placeholder, so the event never carries a null value.
        final String actualErrorMessage = error != null && error.getMessage() != null
                ? error.getMessage()
                : "No Exception message";

        if (eventSink != null) {
            final QueryBuilder qb = paramsFactory.createParams();
            qb.add("context", actualDetails).add("exception", actualErrorMessage);
            send(qb.build());
        }
    }

    private void send(final String query) {
        eventSink.logEvent(query);
    }

    @Override
    public void onError(final String message) {
        final String actualMessage = message != null ? message : "NO event";

        if (eventSink != null) {

            final QueryBuilder qb = paramsFactory.createParams();
            qb.add("event", actualMessage);
            send(qb.build());
        }
    }
}
