/*
 * Shows a URL in a WebView, with a styled title bar and an optional back/forward toolbar, all set
 * up from intent extras. The layout and its views are looked up by name through getIdentifier, so
 * the resource names used here must exist in the app package. onCreate reads the extras into
 * fields, builds the title bar and nav buttons, and hides the toolbar when asked. It then sets up
 * the WebView and loads the URL, with optional extra HTTP headers parsed from a JSON extra. Every
 * page start, page finish, touch and navigation call runs updateNavButtonColors, which greys out a
 * button whose direction has no history.
 */
package com.belsavik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavik.core.ServiceLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBrowserActivity extends Activity {

	private String title;
	private String textColor;
	private String backgroundColor;
	private String textFont;
	private String ariaBack;
	private String ariaForward;
	private String ariaClose;
	/**
	 * Header name-to-value map built from the "HTTPHeaders" extra; null when that extra is absent,
	 * empty or not valid JSON.
	 */
	private Map<String, String> httpHeaders;

	private Boolean showToolBar;

	TextView titleView;
	Button hideButton;
	RelativeLayout navBar;

	Button backButton;
	Button forthButton;
	RelativeLayout toolBar;

	private String packageName;
	private Resources resources;
	
	WebView webView;
	ProgressBar progressBar;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		resources = this.getResources();
		packageName = this.getApplicationContext().getPackageName();
		
		//set layout
		this.setContentView(resources.getIdentifier("inappbrowser", "layout", packageName));
		
		//initialize
		Intent intent = getIntent();
		String urlToLoad = intent.getStringExtra("url");

		title = intent.getStringExtra("title");
		showToolBar = intent.getBooleanExtra("showToolBar", false);
		// Turns a hex form such as "0xFF336699" into "#FF336699" so that Color.parseColor can read
		// it. Every colour use below catches the parse failure and falls back to black text or a
		// white background.
		textColor = intent.getStringExtra("textColor").replace("0x", "#").trim();
		backgroundColor = intent.getStringExtra("backgroundColor").replace("0x", "#").trim();
		textFont = intent.getStringExtra("textFont");
		
		ariaBack = intent.getStringExtra("ariaBack");
		ariaForward = intent.getStringExtra("ariaForward");
		ariaClose = intent.getStringExtra("ariaClose");
		
		// Parsed before loadContent runs, because that method decides between the headed and plain
		// loadUrl based on this map.
		httpHeaders = parseHeaders(intent.getStringExtra("HTTPHeaders"));
		
		// The order matters: hideToolBar uses the buttons created by initNavButtons, and
		// updateNavButtonColors needs the WebView from initWebView.
		initTitleBar();
		initNavButtons();

		if(!showToolBar){
			hideToolBar();
		}

		initWebView();
		updateNavButtonColors();
		
		loadContent(urlToLoad);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initWebView(){

		webView = findViewById(resources.getIdentifier("mainwebview", "id", packageName));
		progressBar = findViewById(resources.getIdentifier("ProgressBar", "id", packageName));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);

		// With multiple windows enabled, a request for a new window is handed to the app's action
		// filter with the URL taken from the hit test. Returning false means no new WebView window
		// is created.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog ,boolean userGesture, Message resultMsg) {

				WebView.HitTestResult result = view.getHitTestResult();
				String data = result.getExtra();
				ServiceLocator.actionFilter.openUrl(data);
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true stops the default
				// handling. These loads go through the plain loadUrl, so the custom headers are
				// not added to them.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				updateNavButtonColors();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				progressBar.setVisibility(View.GONE);
				updateNavButtonColors();
			}	

		});
		
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof WebView) {
					updateNavButtonColors();
				}
				// Returning false lets the WebView go on handling the touch normally; the listener
				// only refreshes the button colours.
				return false;
			}
		});

	}

	private void initTitleBar()
	{

		navBar = findViewById(resources.getIdentifier("navBar", "id", packageName));
		titleView = findViewById(resources.getIdentifier("title", "id", packageName));
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The font family name comes straight from the "textFont" extra; Typeface.create falls
		// back to the default family for an unknown name.
		titleView.setTypeface(Typeface.create(textFont, Typeface.NORMAL));

		hideButton = findViewById(resources.getIdentifier("hideButton", "id", packageName));
		hideButton.setContentDescription(ariaClose);

		try
		{
			titleView.setTextColor(Color.parseColor(textColor));
			hideButton.setTextColor(Color.parseColor(textColor));
		}
		catch (Exception e) {
			titleView.setTextColor(Color.parseColor("#000000"));
			hideButton.setTextColor(Color.parseColor("#000000"));
		}

		try
		{
			navBar.setBackgroundColor(Color.parseColor(backgroundColor));
			hideButton.setBackgroundColor(Color.parseColor(backgroundColor));
		}
		catch (Exception e) {
			hideButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			navBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		// The same asset font is used again for the nav buttons, so the button glyphs depend on
		// this asset being present.
		Typeface font = Typeface.createFromAsset(getAssets(), "JustRider_Mobile_V6.ttf"); //load my font
		hideButton.setTypeface(font);

		hideButton.setText("\u0202");

	}

	private void initNavButtons()
	{

		Typeface font = Typeface.createFromAsset(getAssets(), "JustRider_Mobile_V6.ttf"); //load my font

		backButton = findViewById(resources.getIdentifier("backButton", "id", packageName));
		forthButton = findViewById(resources.getIdentifier("forthButton", "id", packageName));
		
		backButton.setContentDescription(ariaBack);
		forthButton.setContentDescription(ariaForward);

		try
		{
			backButton.setTextColor(Color.parseColor(textColor));
			forthButton.setTextColor(Color.parseColor(textColor));
		}
		catch (Exception e) {
			backButton.setTextColor(Color.parseColor("#000000"));
			forthButton.setTextColor(Color.parseColor("#000000"));
		}

		try
		{
			backButton.setBackgroundColor(Color.parseColor(backgroundColor));
			forthButton.setBackgroundColor(Color.parseColor(backgroundColor));

		}
		catch (Exception e) {
			backButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			forthButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		backButton.setTypeface(font);
		backButton.setText("\u0203");

		forthButton.setTypeface(font);
		forthButton.setText(">");

		toolBar = findViewById(resources.getIdentifier("toolBar", "id", packageName));
		try
		{
			toolBar.setBackgroundColor(Color.parseColor(backgroundColor));
		}
		catch (Exception e) {
			toolBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}


	}

	private void updateNavButtonColors() {

		// A direction with history gets the configured text colour (or black if that colour fails
		// to parse); a direction without history gets grey #777777.
		if (webView.canGoBack()) {
			try
			{
				backButton.setTextColor(Color.parseColor(textColor));
			}
			catch (Exception e) {
				backButton.setTextColor(Color.parseColor("#000000"));
			}
		} else {
			backButton.setTextColor(Color.parseColor("#777777"));
		}

		if (webView.canGoForward()) {
			try
			{
				forthButton.setTextColor(Color.parseColor(textColor));
			}
			catch (Exception e) {
				forthButton.setTextColor(Color.parseColor("#000000"));
			}
		} else {
			forthButton.setTextColor(Color.parseColor("#777777"));
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadContent(String urlToLoad){

		// This check is true for any non-null string, so only a null URL reaches the empty loadUrl
		// at the end.
		if(urlToLoad instanceof String){

			if(urlToLoad.contains("localhost")){
				//loading local HTML file
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);

				String cleanedUrl = "file:///android_asset/" + urlToLoad.replace("localhost/","");
				webView.loadUrl(cleanedUrl);
				hideToolBar();
				return;
			}
			
			// Headers are sent only when at least one was parsed; a null or empty map falls back
			// to the plain load.
			if(httpHeaders != null && !httpHeaders.isEmpty()){
				webView.loadUrl(urlToLoad, httpHeaders);
			} else {
				webView.loadUrl(urlToLoad);
			}
			return;
		}
		webView.loadUrl("");
	}
	
	private Map<String, String> parseHeaders(String jsonString){
		
		// if the headers are empty exit.
		if(jsonString == null || jsonString.length() == 0){
					return null;
		}

		try { 
            Map<String, String> map = new HashMap<String, String>();
            JSONObject jObject = new JSONObject(jsonString); 
            // For {"X-Token":"abc"} the map gets one entry. Each value is read with getString, and
            // any JSON error drops the whole map rather than keeping the entries already read.
            Iterator<?> keys = jObject.keys();
            
            while( keys.hasNext() ){
                String key = (String)keys.next();
                String value = jObject.getString(key); 
                map.put(key, value);
            }
            return map;
            
        } catch (JSONException e) {
            return null;
        }
	}

	private void hideToolBar() {
		backButton.setVisibility(View.INVISIBLE);
		forthButton.setVisibility(View.INVISIBLE);
        // The toolbar is looked up again by id rather than through the toolBar field, so this also
        // works when it is called before the field is set.
        findViewById(resources.getIdentifier("toolBar", "id", packageName)).setVisibility(View.GONE);
	}
	
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
		// Colours are refreshed right away, since going back may not start a page load that would
		// trigger the refresh.
		updateNavButtonColors();	
	}

	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
		updateNavButtonColors();
	}

	public void closeActivity() {
		finish();
	}

	/**
	 * Tells the buttons apart by comparing view ids with the three button fields, so these fields
	 * must already be set by the init methods.
	 */
	public void onBtnClick(View v) {
		if (v.getId() == hideButton.getId()) {
			closeActivity();
		}
		else if (v.getId() == backButton.getId()) {
			goBack();
		}
		else if (v.getId() == forthButton.getId()) {
			goForward();
		}
	}

}
