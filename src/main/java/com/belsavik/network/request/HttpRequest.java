/*
 * Abstract request that holds the callback, endpoint and URL builder, and routes the transport's
 * outcome to subclass hooks. execute hands the request to the file store and keeps the returned
 * task handle, which cancel later uses. handleResponse decodes 2xx bodies and reports them through
 * onSuccess. handleError drops the pending task and reports failure through onFailure.
 */
package com.belsavik.network.request;

import com.belsavik.core.ServiceLocator;

public abstract class HttpRequest {
   
   protected final Object callback;
   protected final UrlBuilder urlBuilder;
   protected final String endpoint;
   
   protected String path;
   protected byte[] data;
   
   /**
    * Handle returned by startRequest; it is cleared on cancel, so a second cancel does nothing.
    */
   private Object pendingTask;
   
   
   public HttpRequest(Object callback, String endpoint, UrlBuilder urlBuilder) {
      this.callback = callback;
      this.endpoint = endpoint;
      this.urlBuilder = urlBuilder;
   }
   
   
   public abstract String getUrl();
   
   
   public abstract void onSuccess(Object view, Object callback, Object result, int status);
   
   
   public abstract void onFailure(Object view, Object callback, int error);
   
   
   public abstract Object decodeResponse(byte[] data) throws Exception;
   
   
   public abstract String getContentType();
   
   
   public byte[] getData() {
      return data;
   }
   
   
   public final void execute() {
      pendingTask = ServiceLocator.fileStore.startRequest(this);
   }
   
   
   public final void handleResponse(Object view, byte[] data, int status) {
      // A status outside 200 to 299, for example 404, skips decoding and reaches onSuccess with a
      // null result and that status.
      if (status < 200 || status > 299) {
         // Error response
         onSuccess(view, callback, null, status);
      }
      else {
         Object result;
         try {
            result = decodeResponse(data);
         }
         catch (Exception exception) {
            // A decode failure reports error 1 and returns, so onSuccess is not called for that
            // response; transport errors in handleError report 0.
            onFailure(
               view,
               callback,
               1
            );
            ServiceLocator.errorListener.onErrorWithException("Network Decode error", exception);
            return;
         }
         
         onSuccess(view, callback, result, status);
      }
      
   }
   
   
   public final void handleError(Object view, Exception exception, boolean timeout) {
      // The pending task handle is cancelled and cleared before the failure hook runs.
      cancel();
      onFailure(view, callback, 0);
   }
   
   
   public final void cancel() {
      if (pendingTask != null) {
         ServiceLocator.fileStore.cancelRequest(pendingTask);
      }
      pendingTask = null;
   }
}
