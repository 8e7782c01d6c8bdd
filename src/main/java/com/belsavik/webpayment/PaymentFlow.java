package com.belsavik.webpayment;

import com.belsavik.core.ResultListener;
import com.belsavik.e.j.json.JsonObject;

/**
 * Web payment steps: validate parameters, submit a payment, or resume one handed back to the app.
 * Results of submit and resume arrive through the ResultListener.
 */
public interface PaymentFlow {
   
   /**
    * Validates the parameters of a web payment request.
    * 
    * @param params
    *            - parameters to validate
    * @return true if the parameters are valid, or false otherwise
    */
   public boolean validate(JsonObject params);
   
   
   /**
    * Submit the web payment request.
    * 
    * @param params
    *            - input parameters
    */
   public void submit(final JsonObject params, final ResultListener listener);
   
   
   /**
    * Resumes a payment that was previously returned to the client application
    * 
    * @param orderDetails
    *            - order details
    * @param listener
    *            - listener interested in the payment submission result
    */
   public void resume(final JsonObject orderDetails, final ResultListener listener);
   
}
