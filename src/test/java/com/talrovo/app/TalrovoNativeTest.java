package com.talrovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentsClient;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** TalrovoNative's actions, called as the web page calls them. */
@RunWith(RobolectricTestRunner.class)
public class TalrovoNativeTest {

    private static final String CARDS = "{\"networks\":[\"VISA\",\"MASTERCARD\"],\"methods\":[\"PAN_ONLY\"]}";
    /**
     * totalPrice is in minor units: 1234 becomes 12.34 for GBP and stays 1234 for JPY.
     */
    private static final String PAYMENT = "[{\"googlePayGatewayInfo\":{\"gateway\":\"example\",\"gatewayMerchantId\":\"m-1\","
            + "\"networks\":[\"VISA\"],\"methods\":[\"PAN_ONLY\"]},"
            + "\"transactionInfo\":{\"totalPrice\":\"1234\",\"totalPriceStatus\":\"FINAL\",\"currencyCode\":\"GBP\"}}]";

    /**
     * The default locale is JVM-wide, so a test that changes it would leak into later tests
     * without the restore below.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void credentialsAndApplePayAreRefusedOnAndroid() throws Exception {
        Host host = new Host();
        for (String action : new String[] {"userCredentialsRead", "userCredentialsStore", "userCredentialsDelete"}) {
            assertEquals("F09 sWe don't handle credentials on Android because it doesn't have a secure storage.",
                    host.call("TalrovoNative", action, "[]"));
        }
        assertEquals("F09 sCalling ApplePay methods on Android. Something is wrong.", host.call("TalrovoNative", "applePayRequest", "[]"));
        assertEquals("F09 sCalling ApplePay methods on Android. Something is wrong.", host.call("TalrovoNative", "applePayConfirm", "[]"));
        assertEquals("S01 sOK", host.call("TalrovoNative", "passSuppressionEnable", "[]"));
        assertEquals("S01 sOK", host.call("TalrovoNative", "passSuppressionDisable", "[]"));
    }

    @Test
    public void screenBrightnessAndCaptureAreSetOnTheWindow() throws Exception {
        Host host = new Host();
        host.call("TalrovoNative", "maximiseScreenBrightness", "[]");
        // 1.0 is full brightness. Reset returns to BRIGHTNESS_OVERRIDE_NONE, which leaves the
        // level to the system.
        assertEquals(1.0f, host.activity.getWindow().getAttributes().screenBrightness, 0f);
        host.call("TalrovoNative", "resetScreenBrightness", "[]");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, host.activity.getWindow().getAttributes().screenBrightness, 0f);

        host.call("TalrovoNative", "screenCaptureDisable", "[]");
        // FLAG_SECURE set on the window means screen capture is blocked.
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        host.call("TalrovoNative", "screenCaptureEnable", "[]");
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void platformPaymentIsNotReadyInTheProductionEnvironment() throws Exception {
        Host host = new Host();
        // n0 is a numeric 0 payload. The number after isReadyToPay in the log is the wallet
        // environment, 1 being ENVIRONMENT_PRODUCTION. billingAddressRequired is added to the card
        // parameters.
        assertEquals("F09 n0", host.call("TalrovoNative", "isPlatformPaymentAvailable", "[" + CARDS + "]"));
        assertEquals("isReadyToPay 1 {\"apiVersion\":2,\"apiVersionMinor\":0,\"allowedPaymentMethods\":[{\"type\":\"CARD\","
                + "\"parameters\":{\"allowedCardNetworks\":[\"VISA\",\"MASTERCARD\"],\"allowedAuthMethods\":[\"PAN_ONLY\"],"
                + "\"billingAddressRequired\":true}}]}", lastPaymentsLog());

        // The QA build stage switches to ENVIRONMENT_TEST, which is logged as 3.
        host.appView.getPreferences().set("TALROVO_BUILD_STAGE", "QA");
        host.call("TalrovoNative", "isPlatformPaymentAvailable", "[" + CARDS + "]");
        assertTrue(lastPaymentsLog().startsWith("isReadyToPay 3 "));
    }

    @Test
    public void googlePaySheetIsCancelledUnlessTheTestPays() throws Exception {
        Host host = new Host();
        // German formatting writes decimals with a comma, but the price must still come out with a
        // point.
        Locale.setDefault(Locale.GERMANY);
        // With no paid answer queued, the sheet is cancelled, and that is answered as a success
        // carrying this message.
        assertEquals("S01 sUser canceled the Google Pay payment", host.call("TalrovoNative", "googlePayRequest", PAYMENT));
        assertTrue(lastPaymentsLog().contains("\"transactionInfo\":{\"totalPrice\":\"12.34\",\"totalPriceStatus\":\"FINAL\",\"currencyCode\":\"GBP\"}"));

        host.call("TalrovoNative", "googlePayRequest", PAYMENT.replace("GBP", "JPY"));
        assertTrue(lastPaymentsLog().contains("\"totalPrice\":\"1234\""));

        // Queues a paid answer. Its fields come back renamed: postalCode as billingPostcode, name
        // as cardholderName and email as emailAddress.
        PaymentsClient.answerPaid("{\"email\":\"ann@example.org\",\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"tok-1\"},"
                + "\"info\":{\"billingAddress\":{\"postalCode\":\"DD1 1AA\",\"name\":\"Ann\"}}}}");
        assertEquals("S01 {\"billingPostcode\":\"DD1 1AA\",\"cardholderName\":\"Ann\",\"emailAddress\":\"ann@example.org\",\"token\":\"tok-1\"}",
                host.call("TalrovoNative", "googlePayRequest", PAYMENT));
    }

    @Test
    public void googlePayErrorCarriesItsStatus() throws Exception {
        Host host = new Host();
        String payment = host.send("TalrovoNative", "googlePayRequest", PAYMENT);
        // onActivityResult is protected, so reflection calls it the way the system would after the
        // sheet closes.
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        // This request code has to match the one the app starts the sheet with, or the result
        // never reaches the pending call.
        onActivityResult.invoke(host.activity, 900913, AutoResolveHelper.RESULT_ERROR,
                new Intent().putExtra(AutoResolveHelper.EXTRA_STATUS, "merchant unknown"));

        // The status text is appended to the fixed failure message.
        assertEquals("F09 sFailed getting the payment data from Google Pay: merchant unknown", host.answerTo(payment));
    }

    @Test
    public void exitAppFinishesAndUnknownActionsAreNotHandled() throws Exception {
        Host host = new Host();
        // An unknown action gets F07 with Invalid action, not the F09 failure the other refusals
        // give.
        assertEquals("F07 sInvalid action", host.call("TalrovoNative", "unknown", "[]"));
        host.send("TalrovoNative", "exitApp", "[]");
        assertTrue(host.activity.isFinishing());
    }

    /**
     * Returns the latest PaymentsClient log entry. Throws IndexOutOfBoundsException when nothing
     * has been logged under that tag.
     */
    private static String lastPaymentsLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PaymentsClient");
        return logs.get(logs.size() - 1).msg;
    }
}
