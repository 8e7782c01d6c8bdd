package com.belsavik.android.web;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Dialog hosting a WebView.
 */
public class WebDialog extends Dialog {
	WebView webView = null;
	
	/**
	 * Creates a new WebDialog that acts as a miniature browser of sorts.
	 */
	public WebDialog(Context context, int theme, WebView webView) {
		super(context, theme);
		this.webView = webView;
	}

	/**
	 * Support clicking the back button within the dialog to go back within
	 * the web being displayed rather than just closing the dialog on any
	 * back press.
	 */
	@Override
	public void onBackPressed() {
		// With no WebView, or no history left, back closes the dialog.
		if (webView == null) {
			this.dismiss();
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.dismiss();
		}
	}
}
