/*
 * Concrete encrypted request that takes the shared cipher engine from the service locator and
 * reports results to a ResultCallback as HttpResponse objects. useEncryption is always true in
 * this hierarchy, so getUrl builds the encrypted REST URL.
 */
package com.belsavik.network.request;

import com.belsavik.core.ResultCallback;
import com.belsavik.core.ServiceLocator;

public class PaymentRequest extends EncryptedRequest {
   
   private ResultCallback listener;
   
   
   public PaymentRequest(ResultCallback listener, Object callback, String endpoint, String path,
                         String data, UrlBuilder urlBuilder) {
      super(ServiceLocator.cipherEngine, callback, endpoint, path, data, urlBuilder);
      
      this.listener = listener;
   }
   
   
   @Override
   public final String getUrl() {
      if (super.useEncryption()) {
         return urlBuilder.encryptedRestUrl(endpoint, path);
      }
      return urlBuilder.restUrl(endpoint, path);
   }
   
   
   @Override
   public void onFailure(Object view, Object callback, int error) {
      // The error code travels in the status field, with a null body.
      final HttpResponse response = new HttpResponse(null, error);
      listener.onFailure(response, callback);
   }
   
   
   @Override
   public void onSuccess(Object view, Object callback, Object result, int status) {
      final String value;
      // decodeResponse yields a String on success. A null result from a non-2xx status also falls
      // through to a null body here, with the real status kept.
      if (result instanceof String) {
         value = (String) result;
      }
      else {
         // Unrecognised response data, return null
         value = null;
      }
      
      final HttpResponse response = new HttpResponse(value, status);
      listener.onSuccess(response, callback);
   }
   
}
