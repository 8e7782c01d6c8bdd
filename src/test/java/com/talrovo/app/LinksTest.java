package com.talrovo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belsavik.android.InAppBrowserActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.CordovaResourceApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Links, deep links, the web payment dialog, the in-app browser and the content bundle. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        Host host = new Host();
        assertEquals("S01 {\"isSuccessFull\":true}", host.call("JRPlugin", "o", "[{\"url\":\"https://example.org/help\"}]"));

        // Opening a URL hands it to another app through a view intent.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/help", started.getDataString());
    }

    @Test
    public void deepLinksAreQueuedUntilThePageListens() throws Exception {
        Host host = new Host(new Intent(Intent.ACTION_VIEW, Uri.parse("null://purchaseTickets?ABI=null&from=A&to=B")));
        // ll keeps its callback, so the same id receives an empty first answer and then every deep
        // link, including the one the app was launched with.
        String page = host.send("JRPlugin", "ll", "[{}]");
        assertEquals("S11 {}", host.answerTo(page));
        assertEquals("S11 {\"action\":\"ACTION_PURCHASE_TICKETS\",\"originId\":\"A\",\"destinationId\":\"B\",\"packageName\":\"null\"}",
                host.answerTo(page));

        // The link whose ABI names another app gets no answer; the next two arrive in order.
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("null://wallet?ABI=another.app")));
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("null://wallet?ABI=null")));
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("null://customer_alerts?ABI=null")));
        assertEquals("S11 {\"action\":\"ACTION_WALLET\",\"packageName\":\"null\"}", host.answerTo(page));
        assertEquals("S11 {\"action\":\"ACTION_CUSTOMER_ALERTS\",\"packageName\":\"null\"}", host.answerTo(page));
    }

    @Test
    public void closeFinishesTheActivity() throws Exception {
        Host host = new Host();
        // send, not call: the action finishes the activity and its answer is not awaited.
        host.send("JRPlugin", "c", "[{}]");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void webPaymentDialogReturnsToTheAppAndOpensNewWindowsOutside() throws Exception {
        Host host = new Host();
        String payment = host.send("JRPlugin", "z", "[{\"url\":\"https://pay.example.org/start\"}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = webViewOf(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("https://pay.example.org/start", shadowOf(webView).getLastLoadedUrl());

        // A second payment while one is open fails with 700.
        assertTrue(host.call("JRPlugin", "z", "[{\"url\":\"https://pay.example.org/other\"}]")
                .startsWith("F09 {\"domain\":\"platform\",\"code\":\"700\""));

        // A newwindow link opens its decoded url parameter outside the dialog.
        navigate(webView, "https://pay.example.org/newwindow?url=https%3A%2F%2Fbank.example.org%2Fterms");
        assertEquals("https://bank.example.org/terms", shadowOf(host.activity).getNextStartedActivity().getDataString());

        // With history behind it, back goes back in the page and leaves the dialog open.
        shadowOf(webView).pushEntryToHistory("https://pay.example.org/start");
        shadowOf(webView).pushEntryToHistory("https://pay.example.org/card");
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // returnToApp answers the first payment call with the whole URL and closes the dialog.
        navigate(webView, "https://pay.example.org/returnToApp?order=9");
        // The answer is posted to the main thread, so that work is run before waiting.
        host.idle();
        assertEquals("S01 {\"url\":\"https:\\/\\/pay.example.org\\/returnToApp?order=9\"}", host.answerTo(payment));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webPaymentIsCancelled() throws Exception {
        Host host = new Host();
        // Cancelling with no payment open fails with 702.
        assertTrue(host.call("JRPlugin", "y", "[{}]").startsWith("F09 {\"domain\":\"platform\",\"code\":\"702\""));

        String payment = host.send("JRPlugin", "z", "[{\"url\":\"https://pay.example.org/start\"}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel answers both its own call and the open payment with empty results.
        assertEquals("S01 {}", host.call("JRPlugin", "y", "[{}]"));
        assertFalse(dialog.isShowing());
        assertEquals("S01 {}", host.answerTo(payment));
    }

    @Test
    public void inAppBrowserShowsThePageWithItsHeadersAndCloses() throws Exception {
        Host host = new Host();
        // Colors come as 0x and six hex digits, so 0xFF0000 gives Color.RED.
        assertEquals("S01 sOK", host.call("JRPlugin", "showInAppBrowser", "[{\"url\":\"https://example.org/terms\","
                + "\"title\":\"Terms\",\"textColor\":\"0xFF0000\",\"backgroundColor\":\"0x0000FF\",\"showToolBar\":false,"
                + "\"textFont\":\"sans-serif\",\"ariaClose\":\"Close\",\"ariaBack\":\"Back\",\"ariaForward\":\"Forward\","
                + "\"HTTPHeaders\":{\"X-Brand\":\"NXDUNDEE\"}}]"));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());

        // The browser is built from the started intent, as the system would start it.
        ActivityController<InAppBrowserActivity> browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup();
        InAppBrowserActivity activity = browser.get();
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Terms", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.mainwebview));
        assertEquals("https://example.org/terms", webView.getLastLoadedUrl());
        // Headers passed in HTTPHeaders go with the page load.
        assertEquals("NXDUNDEE", webView.getLastAdditionalHttpHeaders().get("X-Brand"));
        assertEquals(View.GONE, activity.findViewById(R.id.toolBar).getVisibility());

        ((Button) activity.findViewById(R.id.hideButton)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inAppBrowserLoadsLocalhostPagesFromTheAssets() throws Exception {
        // A url starting localhost/ is loaded from the app's assets.
        Intent intent = new Intent().putExtra("url", "localhost/help/index.html").putExtra("showToolBar", true)
                .putExtra("textColor", "0x000000").putExtra("backgroundColor", "0xFFFFFF");

        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();

        assertEquals("file:///android_asset/help/index.html",
                shadowOf((WebView) activity.findViewById(R.id.mainwebview)).getLastLoadedUrl());
    }

    @Test
    public void contentBundleIsServedUnderJrdAndCleanedOnDestroy() throws Exception {
        Host host = new Host();
        CordovaResourceApi resources = host.appView.getResourceApi();
        Uri page = Uri.parse("file:///android_asset/www/jrd/index.html");

        // Pages under www/jrd are remapped to the content bundle; other URIs pass through
        // unchanged.
        Uri remapped = resources.remapUri(page);
        byte[] served = resources.openForRead(remapped, true).inputStream.readAllBytes();

        assertTrue(new String(served, StandardCharsets.UTF_8).contains("Talrovo content placeholder"));
        Uri blank = Uri.parse("about:blank");
        assertEquals(blank, resources.remapUri(blank));
        Uri other = Uri.parse("https://localhost/index.html");
        assertEquals(other, resources.remapUri(other));

        // Destroying the activity removes the bundle's files from the www dir but leaves the
        // content folder.
        File www = host.activity.getDir("www", 0);
        assertTrue(new File(www, "placeholder.json").exists());
        assertTrue(new File(www, "content").mkdir());
        host.controller.pause().stop().destroy();
        assertArrayEquals(new String[] {"content"}, www.list());
    }

    @Test
    public void mapsRequestsAreAllowed() throws Exception {
        Host host = new Host();
        // The plugin manager allows the maps script, while JRPlugin itself returns null and so
        // gives no verdict.
        assertTrue(host.appView.getPluginManager().shouldAllowRequest("https://maps.googleapis.com/maps/api/js"));
        assertNull(host.appView.getPluginManager().getPlugin("JRPlugin").shouldAllowRequest("https://example.org/"));
    }

    /**
     * The web view is the first child of the first child of the dialog's content.
     */
    private static WebView webViewOf(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Runs the dialog's own link handling as a page navigation would.
     */
    private static void navigate(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
