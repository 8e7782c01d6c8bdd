package com.belsavik.network.request;

import com.belsavik.core.appid.StringStore;
import com.belsavik.clock.Clock;
import com.belsavik.app.config.AppConfig;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.core.account.SessionStore;
import com.belsavik.core.account.SessionToken;

public class RequestBuilder {
   
   private StringStore appConfig;
   private AppConfig brandConfig;
   private SessionStore session;
   private JsonFactory jsonFactory;
   private Clock clock;
   
   
   public RequestBuilder(JsonFactory jsonFactory, StringStore appConfig, AppConfig brandConfig,
                         SessionStore sessionStore, Clock clock) {
      this.jsonFactory = jsonFactory;
      this.appConfig = appConfig;
      this.brandConfig = brandConfig;
      session = sessionStore;
      this.clock = clock;
   }
   
   
   public JsonObject build() {
      return build(null);
   }
   
   
   public JsonObject build(JsonObject object) {
      final JsonObject json = jsonFactory.newObject();
      if (object != null) {
         json.putAll(object);
      }
      
      addAppId(json);
      addSessionToken(json);
      json.putAll(brandConfig.getBaseProperties());
      json.putString("brandId", brandConfig.getBuildBrand());
      addTimestamp(json);
      
      return json;
   }
   
   
   private void addAppId(JsonObject json) {
      final String appId = appConfig.get();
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
   
   
   private void addTimestamp(JsonObject json) {
      json.putLong("timestampUTC", clock.now());
      json.putString("timeZone", clock.timeZone().getID());
   }
   
}
