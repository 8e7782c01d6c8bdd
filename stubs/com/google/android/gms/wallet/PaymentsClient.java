/*
 * Stand-in for Google Pay (billing is not rebuilt). It answers unpaid: no device is ready
 * to pay, and the payment sheet is cancelled. Only a test's own call to answerPaid makes it
 * answer the next payment with the given PaymentData JSON. Each request it is handed is
 * written to the device log with the environment it was made for.
 */
package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class PaymentsClient {
    private static final String TAG = "PaymentsClient";
    private static String paidAnswer;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** Makes the next payment answer paid with the given PaymentData JSON. */
    public static void answerPaid(String paymentDataJson) {
        paidAnswer = paymentDataJson;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Log.i(TAG, "isReadyToPay " + environment + " " + request.toJson());
        return new Task<>(false);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Log.i(TAG, "loadPaymentData " + environment + " " + request.toJson());
        PaymentData answer = paidAnswer == null ? null : new PaymentData(paidAnswer);
        paidAnswer = null;
        return new Task<>(answer);
    }
}
