/*
 * Contract for sending a service request with a body and a listener, in a CallbackDelegate form
 * and a ResultCallback form, and for replacing the base URL the requests go to.
 */
package com.belsavik.network.request;

import com.belsavik.core.ResultCallback;
import com.belsavik.e.callback2.CallbackDelegate;

public interface ServiceClient {
   
   public boolean sendRequest(String service, String data, CallbackDelegate delegate,
                              String session);
   
   
   public boolean sendRequest(String service, String data, ResultCallback callback, Object view);
   
   
   public void setBaseUrl(String baseUrl);
   
}
