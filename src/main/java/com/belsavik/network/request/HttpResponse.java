/*
 * Immutable pair of a response body and a status code, handed to result listeners. toString
 * renders both and puts "no data" in place of a null body, for example "HTTPResponse: status 404,
 * no data".
 */
package com.belsavik.network.request;

public class HttpResponse {
   
   private final String  body;
   private final int     status;
   
   
   public HttpResponse(final String body, final int status) {
      this.body = body;
      this.status = status;
   }
   
   
   public String getBody() {
      return body;
   }
   
   
   public int getStatus() {
      return status;
   }
   
   
   @Override
   public String toString() {
      String bodyString = getBody();
      String statusString = Integer.toString(getStatus());
      
      if (bodyString == null) {
         bodyString = "no data";
      }
      
      final StringBuilder buffer = new StringBuilder();
      buffer.append("HTTPResponse: status ");
      buffer.append(statusString);
      buffer.append(", ");
      buffer.append(bodyString);
      
      return buffer.toString();
   }
   
}
