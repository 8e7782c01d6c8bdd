/*
 * Builds the JSON requests that the Google Pay Wallet API reads and turns its response into a
 * small result object. Callers create a PaymentsClient for the test or production environment.
 * They send it either the readiness request from buildIsReadyToPayRequest or the payment request
 * from buildPaymentDataRequest, then pass the returned PaymentData to parsePaymentData. Both
 * requests start from baseRequest and reuse cardPaymentMethod, so card networks, auth methods and
 * the billing address requirement are set in one place.
 */
package com.talrovo.cordovaplugin;

import android.content.Context;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestBuilder {

    /**
     * A true flag selects the production environment and false the test environment; each call
     * builds a new client.
     */
    public static PaymentsClient createPaymentsClient(Context context, boolean production) {
        int environment = production ?
                WalletConstants.ENVIRONMENT_PRODUCTION :
                WalletConstants.ENVIRONMENT_TEST;

        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
            .setEnvironment(environment)
            .build();
        return Wallet.getPaymentsClient(context, options);
    }

    public static JSONObject buildIsReadyToPayRequest
            (JSONArray allowedCardNetworks, JSONArray allowedCardAuthMethods)
            throws JSONException {
        return baseRequest()
                .put("allowedPaymentMethods", new JSONArray()
                    .put(cardPaymentMethod(allowedCardNetworks, allowedCardAuthMethods)));
    }

    /**
     * Reads params.googlePayGatewayInfo (gateway, gatewayMerchantId, networks, methods) and
     * params.transactionInfo (totalPrice, totalPriceStatus, currencyCode), and any missing key
     * throws JSONException. totalPrice is converted by formatPrice, while currencyCode and
     * totalPriceStatus are copied through unchanged.
     */
    public static JSONObject buildPaymentDataRequest(JSONObject params) throws JSONException {
        JSONObject tokenPaymentInfo = gatewayPaymentMethod(params.getJSONObject("googlePayGatewayInfo"));
        JSONObject txn = params.getJSONObject("transactionInfo");

        JSONObject json = baseRequest();
        json.put("allowedPaymentMethods", new JSONArray().put(tokenPaymentInfo));

        json.put("transactionInfo", new JSONObject()
                .put("totalPrice", formatPrice(txn.getString("totalPrice"), txn.getString("currencyCode")))
                .put("totalPriceStatus", txn.getString("totalPriceStatus"))
                .put("currencyCode", txn.getString("currencyCode")));
        json.put("emailRequired", true);

        return json;
    }

    /**
     * Pulls the billing postcode and name, the email and the gateway token out of the response;
     * the requests set billingAddressRequired and emailRequired so these fields are asked for. A
     * missing object or key along any path throws JSONException instead of giving a partial
     * result.
     */
    public static JSONObject parsePaymentData(PaymentData PaymentData) throws JSONException {
        JSONObject payData = new JSONObject(PaymentData.toJson());

        // Extract useful info from Android Pay token
        String postCode = payData.getJSONObject("paymentMethodData").getJSONObject("info")
                .getJSONObject("billingAddress").getString("postalCode");
        String cardholder = payData.getJSONObject("paymentMethodData").getJSONObject("info")
                .getJSONObject("billingAddress").getString("name");
        String email = payData.getString("email");
        String gToken = payData.getJSONObject("paymentMethodData")
                .getJSONObject("tokenizationData").getString("token");

        JSONObject ret = new JSONObject();

        // Add useful info for server processing
        ret.put("billingPostcode", postCode);
        ret.put("cardholderName", cardholder);
        ret.put("emailAddress", email);
        ret.put("token", gToken);

        return ret;
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private static JSONObject cardPaymentMethod
            (JSONArray allowedCardNetworks, JSONArray allowedCardAuthMethods)
            throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject()
                .put("type", "CARD")
                .put("parameters", new JSONObject()
                    .put("allowedCardNetworks", allowedCardNetworks)
                    .put("allowedAuthMethods", allowedCardAuthMethods)
                    .put("billingAddressRequired", true));

        return cardPaymentMethod;
    }

    private static JSONObject gatewayPaymentMethod(JSONObject gateway)
            throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
        tokenizationSpecification.put("parameters", new JSONObject()
                .put("gateway", gateway.getString("gateway"))
                .put("gatewayMerchantId", gateway.getString("gatewayMerchantId")));

        // The gateway request reuses the same card method as the readiness check and adds only the
        // tokenizationSpecification key.
        JSONObject cardPaymentMethod = cardPaymentMethod
                (gateway.getJSONArray("networks"), gateway.getJSONArray("methods"));
        cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);

        return cardPaymentMethod;
    }

    /**
     * JPY prices are passed through as given. For other codes the string is read as a count of
     * minor units and divided by 100, so USD "1234" becomes "12.34" and "5" becomes "0.05".
     * Locale.US symbols keep the decimal separator a dot on any device locale, and a non-numeric
     * price throws NumberFormatException.
     */
    private static String formatPrice(String price, String code) {
        if (code.equals("JPY")) {
            return price;
        }
        return (new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US)))
                .format(Double.valueOf(price) / 100.0);
    }
}
