/*
 * Runs one web payment at a time in an external browser and reports how it ends. startWebPayment
 * records the listener and opens the browser with this object as its action callback. isValid
 * inspects URLs: a URL holding returntompg or returntoapp completes the payment with that URL and
 * closes the browser, and a newwindow URL is passed to the navigator. onComplete ends the session
 * and settles any pending cancel. The inProgress and cancelRequested flags and their two listeners
 * are shared state, and every method that touches them holds the instance lock.
 */
package com.belsavik.webpayment;

import com.belsavik.core.ResultListener;
import com.belsavik.e.callback.ActionCallback;
import com.belsavik.e.callback.ActionValidator;
import com.belsavik.e.i.domain.DomainFactory;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.url.ActionFilter;
import com.belsavik.android.io.UrlDecoder;

import java.util.HashMap;

/**
 * Opens a web browser for a web payment and tracks the state of the web payment in progress.
 */
public class WebPaymentManager implements ActionCallback, WebPaymentController {
   
   /**
    * Listener for the current payment; it is cleared whenever the payment finishes or fails, so it
    * is notified once.
    */
   private ResultListener pendingCallback = null;
   private ResultListener cancelCallback = null;
   private boolean inProgress = false;
   /**
    * Set while a cancel waits for onComplete; a second cancel during that time is rejected.
    */
   private boolean cancelRequested = false;
   private JsonFactory jsonFactory;
   private ActionValidator browser;
   private ActionFilter navigator;
   private UrlDecoder urlDecoder;
   
   
   public WebPaymentManager(JsonFactory jsonFactory, ActionValidator browser,
                            ActionFilter navigator, UrlDecoder urlDecoder) {
      this.jsonFactory = jsonFactory;
      this.browser = browser;
      this.navigator = navigator;
      this.urlDecoder = urlDecoder;
   }
   
   
   @Override
   synchronized public void startWebPayment(String url, ResultListener callback) {
      // Only one payment may run. A second start is rejected with code 700, and the first
      // payment's listener is kept.
      if (inProgress) {
         if (callback != null) {
            callback.onFailure(
               DomainFactory.create(
                  "700",
                  "Cannot request new web payment as web payment is currently in progress"
               )
            );
         }
         return;
      }
      
      // State is set before opening, so callbacks that arrive while the browser opens already see
      // a payment in progress.
      inProgress = true;
      pendingCallback = callback;
      
      // If the browser cannot open, failWith reports 701 and resets the flags, so a new start is
      // allowed.
      if (!browser.open(url, this)) {
         failWith(
            "701",
            "Web browser could not be opened for web payment"
         );
         return;
      }
   }
   
   
   @Override
   synchronized public void cancelWebPayment(ResultListener callback) {
      // Cancelling needs a running payment and no cancel already pending; otherwise code 702 goes
      // only to the listener passed in.
      if (cancelRequested || !inProgress) {
         if (callback != null) {
            callback.onFailure(
               DomainFactory.create(
                  "702",
                  "Could not cancel web payment as no web payment is in progress"
               )
            );
         }
         return;
      }
      
      cancelRequested = true;
      cancelCallback = callback;
      
      // When the browser closes, the cancel listener waits for onComplete. If closing fails, it
      // gets 702 at once and the cancel state is reset, so cancel can be tried again.
      if (!browser.close()) {
         if (cancelCallback != null) {
            cancelCallback.onFailure(
               DomainFactory.create(
                  "702",
                  "Could not close web payment web browser"
               )
            );
         }
         cancelCallback = null;
         cancelRequested = false;
      }
      
   }
   
   
   synchronized private void finish() {
      finishWithUrl(null);
   }
   
   
   /**
    * On success the listener gets an object whose url field holds the return URL, or null when the
    * browser closed without one.
    */
   synchronized private void finishWithUrl(String url) {
      if (pendingCallback != null) {
         final JsonObject params = jsonFactory.newObject();
         params.putString("url", url);
         
         pendingCallback.onSuccess(params);
      }
      
      pendingCallback = null;
      inProgress = false;
   }
   
   
   synchronized private void failWith(String code, String reason) {
      if (pendingCallback != null) {
         pendingCallback.onFailure(DomainFactory.create(code, reason));
      }
      
      pendingCallback = null;
      inProgress = false;
   }
   
   
   /**
    * The cancel listener receives an empty object on success.
    */
   synchronized private void cancelPending() {
      if (cancelCallback != null) {
         final JsonObject params = jsonFactory.newObject();
         cancelCallback.onSuccess(params);
      }
      
      cancelCallback = null;
      cancelRequested = false;
   }
   
   
   @Override
   synchronized public boolean isValid(String url) {
      // Return markers are matched without regard to case, while /newwindow is matched as written.
      final String lowerUrl = url.toLowerCase();
      final String toMasRet = "/returntompg".toLowerCase();
      final String toApp = "/returntoapp".toLowerCase();
      
      if (!lowerUrl.contains(toMasRet) && !lowerUrl.contains(toApp)) {
         // A newwindow URL during a payment, for example one with query a=1&url=x, sends the
         // decoded url parameter x to the navigator and blocks the load. Without a url parameter
         // the load is still blocked.
         if (url.contains("/newwindow") && inProgress) {
            final HashMap params = parseQuery(url);
            final String redirectUrl = (String) params.get("url");
            
            if (redirectUrl != null) {
               navigator.openUrl(redirectUrl);
            }
            
            return false;
         }
      }
      else if (inProgress) {
         // A return URL ends the payment with the full URL and closes the browser; while no
         // payment runs, it is allowed to load instead.
         finishWithUrl(url);
         browser.close();
         return false;
      }
      
      // Every other URL is allowed, as is any URL while no payment runs.
      return true;
   }
   
   
   @Override
   synchronized public void onComplete() {
      // A browser closing without a return URL completes the payment with a null url. If a return
      // URL already finished it, inProgress is false and nothing more is reported. A pending
      // cancel is confirmed after that, so a cancelled payment still reaches its start listener as
      // a success.
      if (inProgress) {
         finish();
      }
      
      if (cancelRequested) {
         cancelPending();
      }
   }
   
   
   /**
    * Splits the text after the first ? on & and then on =, keeping only the text between the first
    * and second =. For a=1&b&=2 it yields a to 1 and b to an empty value before decoding, and
    * drops the pair with an empty name; a later duplicate name overwrites an earlier one.
    */
   private HashMap parseQuery(String url) {
      int stringStart = url.indexOf("?");
      HashMap map = new HashMap();
      if (stringStart == -1) {
         return map;
      }
      
      final String queryString = url.substring(stringStart + 1);
      
      final String[] nameValuePairs = queryString.split("&");
      
      for (int i = 0; i < nameValuePairs.length; i++) {
         final String nameValue = nameValuePairs[i];
         final String[] nameValueArray = nameValue.split("=");
         
         final String name = nameValueArray[0];
         if (name.length() > 0) {
            String value = "";
            if (nameValueArray.length > 1) {
               value = nameValueArray[1];
            }
            
            map.put(urlDecoder.decode(name), urlDecoder.decode(value));
         }
      }
      return map;
   }
   
}
