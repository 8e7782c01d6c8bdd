/*
 * Payment flow that refuses every operation. Submit and resume both report failure to the listener
 * with code "800" and a fixed message, and validate always returns false.
 */
package com.belsavik.android.payments;

import com.belsavik.core.ResultListener;
import com.belsavik.e.i.domain.DomainFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.webpayment.PaymentFlow;

public class UnsupportedPaymentsHandler implements PaymentFlow {

    @Override
    public void submit(final JsonObject objectHandle, final ResultListener resultListener) {
        resultListener.onFailure(DomainFactory.create("800", "Platform payments are not supported on Android"));
    }

    @Override
    public void resume(final JsonObject objectHandle, final ResultListener resultListener) {
        resultListener.onFailure(DomainFactory.create("800", "Platform payments are not supported on Android"));
    }

    @Override
    public boolean validate(final JsonObject objectHandle) {
        return false;
    }
}
