/*
 * Logs an analytics event with the display code and description of each reported result whose
 * domain is anything other than "HTTP". Results in the "HTTP" domain are dropped, as are null
 * results and every result while the sink is null.
 */
package com.belsavik.android.analytics;

import com.analytics.events.EventSink;
import com.belsavik.e.i.domain.DomainDetails;
import com.belsavik.app.request.ResultListener;
import com.belsavik.app.request.QueryBuilder;
import com.belsavik.app.request.RequestParamsFactory;

public class HttpErrorReporter implements ResultListener {

    private final EventSink eventSink;
    private final RequestParamsFactory paramsFactory;

    public HttpErrorReporter(final EventSink eventSink, final RequestParamsFactory paramsFactory) {
        this.eventSink = eventSink;
        this.paramsFactory = paramsFactory;
    }

    @Override
    public void onResult(final DomainDetails domainDetails) {
        // The null check on domainDetails must come before getDomain(), which is called on it; the
        // short-circuit order keeps a null result from being dereferenced.
        if (eventSink != null && domainDetails != null && !domainDetails.getDomain().equals("HTTP")) {
            final QueryBuilder queryBuilder = paramsFactory.createParams();
            queryBuilder.add("code", domainDetails.getDisplayCode())
                    .add("description", domainDetails.getDescription());

            eventSink.logEvent(queryBuilder.build());
        }
    }
}
