/*
 * Builds the plain or the encrypted REST URL for a service from a base URL.
 */
package com.belsavik.network.request;

public interface UrlBuilder {
   
   public String restUrl(String baseUrl, String service);
   
   
   public String encryptedRestUrl(String baseUrl, String service);
   
}
