/*
 * Joins a base URL, a fixed broker path segment, the brand id given at construction and a service
 * path into one request URL, in a plain REST form and an encrypted REST form.
 */
package com.belsavik.network.request;

public class DefaultUrlBuilder implements UrlBuilder {
   
   protected final String brandId;
   
   
   public DefaultUrlBuilder(String brandId) {
      this.brandId = brandId;
   }
   
   
   @Override
   public String restUrl(String baseUrl, String service) {
      return buildUrl("broker/rest/V3.5", baseUrl, service);
   }
   
   
   @Override
   public String encryptedRestUrl(String baseUrl, String service) {
      return buildUrl("broker/enc/rest/V3.5", baseUrl, service);
   }
   
   
   /**
    * Whitespace is trimmed and slashes at each joint are collapsed, so each part is separated by
    * exactly one slash: base "host//" and service "/pay" with brand B give
    * host/broker/rest/V3.5/B/pay.
    */
   private String buildUrl(String type, String baseUrl, String service) {
      return trimTrailingSlash(baseUrl) + "/"
             + type + "/"
             + brandId + "/"
             + trimLeadingSlash(service);
   }
   
   
   private String trimTrailingSlash(String url) {
      String trimmed = url.trim();
      while (trimmed.endsWith("/")) {
         trimmed = trimmed.substring(0, trimmed.length() - 1);
      }
      return trimmed;
   }
   
   
   private String trimLeadingSlash(String url) {
      String trimmed = url.trim();
      while (trimmed.startsWith("/")) {
         trimmed = trimmed.substring(1, trimmed.length());
      }
      return trimmed;
   }
   
}
