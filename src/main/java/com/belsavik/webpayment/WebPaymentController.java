/*
 * Declares starting a web payment at a URL and cancelling it, each reporting through a
 * ResultListener.
 */
package com.belsavik.webpayment;

import com.belsavik.core.ResultListener;

/**
 * Starts and cancels web payments.
 */
public interface WebPaymentController {
   
   public void startWebPayment(String url, ResultListener callback);
   
   
   public void cancelWebPayment(ResultListener callback);
   
}
