/*
 * Base request that encrypts its JSON body before sending and decrypts the reply. The constructor
 * parses the body and moves any "paymentDetails" value into an encoded "encryptedPaymentDetails"
 * string, encrypted under its own key. It then encrypts the whole body under a second key, and
 * both keys stay on the instance. decodeResponse reverses this with the same two keys, so it must
 * run on the same instance that built the request. The content type is fixed to binary, and
 * useEncryption always reports true.
 */
package com.belsavik.network.request;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.util.CredentialEncoder;

public abstract class EncryptedRequest extends HttpRequest {
   
   private final CipherEngine cipher;
   /**
    * Created for each request in encryptPaymentDetails, and used again to decrypt the whole
    * response body.
    */
   private AesCipher          requestKey;
   /**
    * Set only when the outgoing body had paymentDetails; it decrypts the nested
    * encryptedPaymentDetails field of the response.
    */
   private AesCipher          responseKey;
   
   
   public EncryptedRequest(final CipherEngine cipher, final Object callback,
                           final String endpoint, final String path, final String data,
                           final UrlBuilder urlBuilder) {
      super(callback, endpoint, urlBuilder);
      
      this.cipher = cipher;
      this.path = path;
      // The ciphertext replaces the plain text as the request payload, so getData returns
      // encrypted bytes.
      this.data = encryptPaymentDetails(data);
   }
   
   
   @Override
   public byte[] getData() {
      return data;
   }
   
   
   @Override
   public final Object decodeResponse(final byte[] data) throws Exception {
      final byte[] decrypted = cipher.decryptMessage(data, requestKey);
      final String response = new String(decrypted, "UTF8");
      
      final JsonObject body = ServiceLocator.jsonFactory.parseObject(response);
      
      // A response without this field is returned unchanged as the decrypted text.
      if (body.hasKey("encryptedPaymentDetails")) {
         final String encoded = body.getString("encryptedPaymentDetails");
         final byte[] decoded = CredentialEncoder.decode(encoded);
         final byte[] encryptedPaymentDetails = cipher.decryptMessage(decoded, responseKey);
         
         final String decryptedPaymentDetails = new String(encryptedPaymentDetails, "UTF8");
         
         final JsonArray paymentDetailsArray = ServiceLocator.jsonFactory
            .parseArray(decryptedPaymentDetails);
         // The decrypted details are tried as an array first and as an object otherwise, matching
         // how they were sent. They replace the encrypted field under the plain "paymentDetails"
         // key.
         if (paymentDetailsArray != null) {
            body.putArray("paymentDetails", paymentDetailsArray);
         }
         else {
            final JsonObject paymentDetailsObject = ServiceLocator.jsonFactory
               .parseObject(decryptedPaymentDetails);
            body.putObject("paymentDetails", paymentDetailsObject);
         }
         
         body.remove("encryptedPaymentDetails");
         
         return body.toJsonString();
      }
      else {
         return response;
      }
   }
   
   
   private byte[] encryptPaymentDetails(final String data) {
      final JsonObject body = ServiceLocator.jsonFactory.parseObject(data);
      
      if (body.hasKey("paymentDetails")) {
         final JsonArray array = body.getArray("paymentDetails");
         final byte[] paymentDetails;
         // paymentDetails may be an array or an object; a null from getArray is taken to mean it
         // is an object.
         if (array != null) {
            paymentDetails = array.toBytes();
         }
         else {
            final JsonObject object = body.getObject("paymentDetails");
            paymentDetails = object.toBytes();
         }
         
         responseKey = CipherFactory.create(false);
         
         final byte[] encrypted =
            cipher.encryptWithOffset(paymentDetails, responseKey, 1);
         
         final String encoded = CredentialEncoder.encode(encrypted);
         
         body.remove("paymentDetails");
         body.putString("encryptedPaymentDetails", encoded);
      }
      
      // The outer key is created after the inner encryption, so the body being encrypted already
      // holds the encoded details rather than the plain ones.
      requestKey = CipherFactory.create(false);
      
      byte[] encrypted;
      encrypted = cipher.encryptWithOffset(body.toBytes(), requestKey, 0);
      
      return encrypted;
   }
   
   
   public boolean useEncryption() {
      return true;
   }
   
   
   @Override
   public final String getContentType() {
      return "application/octet-stream";
   }
   
}
