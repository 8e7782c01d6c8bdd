/*
 * Cordova plugin that dispatches JavaScript action names to native handlers for screen brightness,
 * screen capture, app exit and Google Pay, replying through each call's CallbackContext. Window
 * changes are posted to the UI thread as Runnables and answered at once. The Google Pay readiness
 * check replies later from a Task listener. A payment request stores its callback in
 * pendingCallback, registers this plugin for activity results and launches the payment sheet.
 * onActivityResult then matches the request code, and handleGooglePayResult answers the stored
 * callback.
 */
package com.talrovo.cordovaplugin;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native plugin for the app
 *
 */
public class TalrovoNative extends CordovaPlugin {

    /**
     * Passed to AutoResolveHelper and matched in onActivityResult to pick out the payment sheet's
     * result.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 900913;
    /**
     * Callback of the latest googlePayRequest, held until its result arrives; a new request
     * replaces it.
     */
    private CallbackContext pendingCallback;

    /**
     * Returns true for every handled action and false only for unknown names, which Cordova then
     * reports as an invalid action. Any exception thrown in a handler, such as a JSONException
     * from malformed args, is sent to the callback as an error and still counts as handled.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) {
        try {
            if(action.equals("hello")) {
                callback.success("Hello from the native layer");
                return true;
            }
            else if(action.equals("userCredentialsRead") || action.equals("userCredentialsStore") || action.equals("userCredentialsDelete")) {
                // This plugin is not used because there is no secure storage in Android
                callback.error("We don't handle credentials on Android because it doesn't have a secure storage.");
                return true;
            }
            else if(action.equals("passSuppressionEnable")) {
                // Both passSuppression actions only report success and do no native work.
                callback.success();
                return true;
            }
            else if(action.equals("passSuppressionDisable")) {
                callback.success();
                return true;
            }
            else if(action.equals("maximiseScreenBrightness")) {
                // The success reply is sent before the posted Runnable has run on the UI thread.
                cordova.getActivity().runOnUiThread(new ScreenBrightnessSetter(cordova.getActivity().getWindow(), LayoutParams.BRIGHTNESS_OVERRIDE_FULL));
                callback.success();
                return true;
            }
            else if(action.equals("resetScreenBrightness")) {
                // Restore system default
                cordova.getActivity().runOnUiThread(new ScreenBrightnessSetter(cordova.getActivity().getWindow(), LayoutParams.BRIGHTNESS_OVERRIDE_NONE));
                callback.success();
                return true;
            }
            else if (action.equals("screenCaptureDisable")) {
                // Block screen capture
                cordova.getActivity().runOnUiThread(new ScreenCaptureToggle(false, cordova.getActivity()));
                callback.success();
                return true;
            }
            else if (action.equals("screenCaptureEnable")) {
                // Allow screen capture
                cordova.getActivity().runOnUiThread(new ScreenCaptureToggle(true, cordova.getActivity()));
                callback.success();
                return true;
            }
            // -------------------------------------------------------- PAYMENTS ---
            // Android Pay check available
            else if (action.equals("isPlatformPaymentAvailable")) {
                checkPlatformPayment(args, callback);
                return true;
            }
            else if (action.equals("exitApp")) {
                cordova.getActivity().finish();
                return true;
            }
            else if (action.equals("applePayRequest") || action.equals("applePayConfirm")) {
                // Not handling these as Apple Pay is iOS only
                callback.error("Calling ApplePay methods on Android. Something is wrong.");
                return true;
            }
            // Android Pay request payment
            else if (action.equals("googlePayRequest")) {
                requestGooglePay(args, callback);
                return true;
            }
            else {
                return false;
            }
        }
        catch(Exception e) {
            callback.error(e.getMessage());
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            handleGooglePayResult(resultCode, data);
        }
    }

    // -------------------------------------------------------- HELPERS ---

    // ------------------------------------- CHECK PLATFORM PAYMENT ---

    private void checkPlatformPayment(JSONArray params, CallbackContext callback) throws JSONException {
        // args[0] must be an object with networks and methods arrays, e.g.
        // {"networks":["VISA"],"methods":["PAN_ONLY"]}; the built JSON is turned back into a
        // string because the request class is built with fromJson.
        JSONObject request = params.getJSONObject(0);

        IsReadyToPayRequest req =
                IsReadyToPayRequest.fromJson(PaymentRequestBuilder.buildIsReadyToPayRequest(
                        request.getJSONArray("networks"),
                        request.getJSONArray("methods")
                    ).toString());

        PaymentsClient client = PaymentRequestBuilder.createPaymentsClient(webView.getContext(), isStoreBuild());

        Task<Boolean> task = client.isReadyToPay(req);
        // execute returns before this listener fires, so the reply is sent only when isReadyToPay
        // completes.
        task.addOnCompleteListener((Task<Boolean> completedTask) -> reportReadyToPay(callback, completedTask));
    }

    /**
     * getResult rethrows a failed task's error as ApiException, and its message becomes the error
     * reply; a true result replies with success, while a false or null result replies with error
     * code 0.
     */
    private static void reportReadyToPay(CallbackContext callback, Task<Boolean> task) {
        try {
            Boolean result = task.getResult(ApiException.class);
            if (Boolean.TRUE.equals(result)) {
                callback.success();
            } else {
                callback.error(0);
            }
        } catch (ApiException e) {
            callback.error(e.getMessage());
        }
    }

    // ------------------------------------- REQUEST PLATFORM PAYMENT ---

    private void requestGooglePay(JSONArray params, CallbackContext callback) throws JSONException {
        JSONObject gpRequestJson = params.getJSONObject(0);
        // A missing key in args[0] throws JSONException here, and execute reports it as an error.
        PaymentDataRequest req = PaymentDataRequest.fromJson(
                PaymentRequestBuilder.buildPaymentDataRequest(gpRequestJson).toString());

        if (req != null) {
            // The callback and the activity result target are set before the sheet is launched so
            // the result can reach handleGooglePayResult.
            pendingCallback = callback;

            cordova.setActivityResultCallback(this);

            PaymentsClient paymentsClient = PaymentRequestBuilder.createPaymentsClient(webView.getContext(), isStoreBuild());
            // resolveTask shows the payment sheet and delivers its outcome to onActivityResult
            // under LOAD_PAYMENT_DATA_REQUEST_CODE.
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(req), cordova.getActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
        else {
            callback.error("Failed showing the Google Pay sheet");
        }
    }

    /**
     * Replies to the stored callback. RESULT_OK sends the parsed token, email, name and postcode,
     * or an error if the data is null or fails to parse. RESULT_CANCELED goes to the success path
     * as a plain string rather than an object, and RESULT_ERROR sends the status message taken
     * from the intent.
     */
    private void handleGooglePayResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                PaymentData payData = PaymentData.getFromIntent(data);
                try {
                    if (payData != null) {
                        pendingCallback.success(PaymentRequestBuilder.parsePaymentData(payData));
                    }
                    else {
                        pendingCallback.error("Got back null payment data from the Google Pay sheet");
                    }
                }
                catch (JSONException e) {
                    pendingCallback.error("Failed parsing the Google Pay payment data: " + e.getMessage());
                }
                break;
            case Activity.RESULT_CANCELED:
                // The user cancelled the payment attempt
                pendingCallback.success("User canceled the Google Pay payment");
                break;
            case AutoResolveHelper.RESULT_ERROR:
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                pendingCallback.error("Failed getting the payment data from Google Pay: " + status.getStatusMessage());
                break;
        }
    }

    /**
     * Compares the TALROVO_BUILD_STAGE preference against "store" after lowercasing it. An unset
     * preference or "Store" gives true and production, while a value such as "dev" gives false and
     * the test environment.
     */
    private boolean isStoreBuild() {
        String stage = preferences.getString("TALROVO_BUILD_STAGE", "store");
        return stage.toLowerCase().equals("store");
    }
}
