/*
 * Chooses the backend base URL and dispatches encrypted payment requests against it. The
 * constructor prefers a URL previously stored under the "base-url" key and otherwise derives one
 * from the build stage and region in the app config. setBaseUrl replaces and stores the URL, but
 * only when the build stage is QA. Each sendRequest call builds a PaymentRequest from the current
 * base URL and a fresh URL builder from ServiceFactory, then executes it. The CallbackDelegate
 * overload wraps its listener in a ResponseAdapter and hands off to the ResultCallback overload.
 * getBaseUrl and setBaseUrl both lock the instance, so the URL is read and replaced under one
 * lock.
 */
package com.belsavik.network.request;

import com.belsavik.core.ResultCallback;
import com.belsavik.core.ServiceFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseAdapter;

public class DefaultServiceClient implements ServiceClient {
   
   /**
    * Null when there was no stored URL and no recognized stage and region pair; sendRequest then
    * refuses to send.
    */
   private String baseUrl;
   
   
   public DefaultServiceClient() {
      String storedUrl = loadBaseUrl();
      // An empty stored value counts as absent, so a zero-length file falls back to the derived
      // URL.
      if (storedUrl != null && storedUrl.length() > 0) {
         baseUrl = storedUrl;
      }
      else {
         baseUrl = resolveBaseUrl(getEnvironment(), getRegion());
      }
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean sendRequest(final String service, final String data,
                              final ResultCallback listener, final Object view) {
      final String baseURL = getBaseUrl();
      // Without a base URL no request object is created and the listener is never called; the
      // caller learns of it only through the false return.
      if (baseURL == null) {
         return false;
      }
      
      new PaymentRequest(listener, view, baseURL, service, data, ServiceFactory.createUrlBuilder())
         .execute();
      
      return true;
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean sendRequest(final String service, final String data,
                              final CallbackDelegate listener, final String view) {
      // The adapter lets the one PaymentRequest path serve both listener types; the session string
      // travels on as the view object.
      return sendRequest(service, data, new ResponseAdapter(listener), view);
   }
   
   
   /**
    * Gets the base URL of the service
    * 
    * @return Returns the base URL for the service
    */
   public synchronized String getBaseUrl() {
      return baseUrl;
   }
   
   
   /**
    * Sets the base URL of the service
    * 
    * @param value base URL to use for service
    */
   @Override
   public synchronized void setBaseUrl(String value) {
      String environment = getEnvironment();
      // Outside QA the call throws before the field or the stored file is touched, so the current
      // URL stays in place.
      if (!environment.equals("QA")) {
         throw new RuntimeException("Setting the base URL is only permitted for QA builds");
      }
      
      baseUrl = value;
      // Storing the value means the next constructor call reads it back instead of deriving one
      // from stage and region.
      saveBaseUrl(baseUrl);
   }
   
   
   private String getEnvironment() {
      return ServiceLocator.appConfig.getBuildStage();
   }
   
   
   private String getRegion() {
      return ServiceLocator.appConfig.getRegion();
   }
   
   
   /**
    * A null stage is treated like QA. LIVE and STORE choose a host by region; for example, stage
    * LIVE with region eu gives the eu host. Any other stage, or LIVE or STORE with a region other
    * than us, eu or au, reports an error and yields null.
    */
   private String resolveBaseUrl(String environment, String region) {
      if (environment == null || environment.equals("QA")) {
         return "https://qa.backend.example";
      }
      
      if (environment.equals("DEV")) {
         return "https://dev.backend.example";
      }
      
      if (environment.equals("UAT")) {
         return "https://uat.backend.example";
      }
      
      if (environment.equals("INTEGRATION")) {
         return "https://integration.backend.example";
      }
      
      if (environment.equals("LIVE")
          || environment.equals("STORE")) {
         if (region.equals("us")) {
            return "https://us.backend.example";
         }
         if (region.equals("eu")) {
            return "https://eu.backend.example";
         }
         if (region.equals("au")) {
            return "https://au.backend.example";
         }
      }
      
      ServiceLocator.errorListener.onError("URL null: " + environment + " " + region);
      return null;
   }
   
   
   /**
    * Returns null when no stored file exists, or when loading or UTF-8 decoding throws; the error
    * listener is notified only if it has been set.
    */
   private static String loadBaseUrl() {
      if (ServiceLocator.fileStore.exists("base-url")) {
         try {
            byte[] data = ServiceLocator.cacheLoader.load("base-url");
            return new String(data, "UTF-8");
         }
         catch (Exception exception) {
            if (ServiceLocator.errorListener != null) {
               ServiceLocator.errorListener.onErrorWithException("readBaseURL", exception);
            }
            return null;
         }
      }
      
      return null;
   }
   
   
   private static void saveBaseUrl(String baseURL) {
      // A null URL is not written, so setting the field to null leaves the previously stored value
      // in storage.
      if (baseURL == null) {
         return;
      }
      
      try {
         byte[] data = baseURL.getBytes("UTF-8");
         ServiceLocator.cacheLoader.save("base-url", data);
      }
      catch (Exception exception) {
         ServiceLocator.errorListener.onErrorWithException("writeBaseURL", exception);
      }
   }
   
}
