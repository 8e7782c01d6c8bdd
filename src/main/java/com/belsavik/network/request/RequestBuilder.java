/*
 * Assembles the common JSON envelope for requests. Caller fields are copied first, then the app
 * id, session token, base properties from the app config, brand id, and the current time and time
 * zone are added.
 */
package com.belsavik.network.request;

import com.belsavik.core.appid.StringStore;
import com.belsavik.clock.Clock;
import com.belsavik.app.config.AppConfig;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.core.account.SessionStore;
import com.belsavik.core.account.SessionToken;

public class RequestBuilder {
   
   private StringStore appIdStore;
   private AppConfig appConfig;
   private SessionStore session;
   private JsonFactory jsonFactory;
   private Clock clock;
   
   
   public RequestBuilder(JsonFactory jsonFactory, StringStore appIdStore, AppConfig appConfig,
                         SessionStore sessionStore, Clock clock) {
      this.jsonFactory = jsonFactory;
      this.appIdStore = appIdStore;
      this.appConfig = appConfig;
      session = sessionStore;
      this.clock = clock;
   }
   
   
   public JsonObject build() {
      return build(null);
   }
   
   
   /**
    * Later puts overwrite earlier ones. A caller field named brandId, timestampUTC or timeZone is
    * always replaced, and appId or sessionToken is replaced only when a stored value exists.
    */
   public JsonObject build(JsonObject object) {
      final JsonObject json = jsonFactory.newObject();
      if (object != null) {
         json.putAll(object);
      }
      
      addAppId(json);
      addSessionToken(json);
      json.putAll(appConfig.getBaseProperties());
      json.putString("brandId", appConfig.getBuildBrand());
      addTimestamp(json);
      
      return json;
   }
   
   
   private void addAppId(JsonObject json) {
      final String appId = appIdStore.get();
      if (appId != null) {
         json.putString("appId", appId);
      }
   }
   
   
   private void addSessionToken(JsonObject json) {
      final SessionToken token = session.getSession();
      if (token != null) {
         json.putString("sessionToken", token.getToken());
      }
   }
   
   
   /**
    * The clock's current time is written as a long, and the zone as its identifier string.
    */
   private void addTimestamp(JsonObject json) {
      json.putLong("timestampUTC", clock.now());
      json.putString("timeZone", clock.timeZone().getID());
   }
   
}
