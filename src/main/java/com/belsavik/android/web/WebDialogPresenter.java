package com.belsavik.android.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belsavik.e.callback.ActionCallback;

/**
 * Presenter responsible for showing web content in a modal dialog and relaying
 * close events to the controller.
 *
 * Since the creation of the UI component(s) must occur on the UI thread, the
 * two public methods return immediately and perform their primary actions
 * after waiting until the UI thread is ready.
 */
public class WebDialogPresenter {
	private WebDialog dialog;
	private ActionCallback listener;
	
	public WebDialogPresenter(ActionCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Opens a modal dialog containing a WebView that will load the provided URL.
	 * @return True if the dialog was opened, false if a dialog is already open.
	 */
	public boolean open(final String url,
			final Activity activity) {
		// dialog is assigned only when the posted task runs. A true result means the dialog was
		// scheduled, not that it is shown.
		if (dialog != null) {
			return false;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// runOnUiThread runs at once when already on the UI thread, so this nested post
				// adds no delay there.
				loadInDialog(url, activity);
			}
		});
		
		return true;
	}

	public boolean close(final Activity activity) {
		if (dialog != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
			return true;
		}
		
		return false;
	}

	private void loadInDialog(final String url, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (dialog != null) {
					// Dismissing the old dialog fires its dismiss listener, which reports
					// onComplete.
					dialog.dismiss();
				}

				WebView webView = createWebView(activity);
				// After the initial load, every navigation inside the page is checked by the
				// listener.
				webView.setWebViewClient(new UrlOverrideClient(listener));
				dialog = createDialog(activity, webView);

				webView.loadUrl(url);
				webView.requestFocus();
				webView.requestFocusFromTouch();

				LinearLayout content = new LinearLayout(activity);
				content.setOrientation(LinearLayout.VERTICAL);
				content.addView(webView);

				// The dialog's current window attributes are copied and widened to full screen.
				// They are applied after show().
				WindowManager.LayoutParams size = new WindowManager.LayoutParams();
				size.copyFrom(dialog.getWindow().getAttributes());
				size.width = WindowManager.LayoutParams.MATCH_PARENT;
				size.height = WindowManager.LayoutParams.MATCH_PARENT;

				dialog.setContentView(content);
				dialog.show();
				dialog.getWindow().setAttributes(size);
			}
		});
	}

	private WebDialog createDialog(Context context, WebView webView) {
		WebDialog dialog =
			new WebDialog(context, android.R.style.Theme_NoTitleBar, webView);
		dialog.getWindow().getAttributes().windowAnimations =
			android.R.style.Animation_Dialog;
		// requestWindowFeature must come before setContentView, which loadInDialog calls later.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Fires on every dismissal: back press, cancel, close(), or replacement by a new load.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Relay the closed event to the controller.
				listener.onComplete();
			}
		});
		return dialog;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView(Context context) {
		WebView webView = new WebView(context);
		LinearLayout.LayoutParams layoutParameters =
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParameters);
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		return webView;
	}
	
	/**
	 * WebViewClient that asks the listener whether each URL may be loaded
	 * in the WebView.
	 */
	public class UrlOverrideClient extends WebViewClient {
		ActionCallback listener;

		public UrlOverrideClient(ActionCallback listener) {
			this.listener = listener;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no listener, every URL is allowed.
			boolean valid = true;

			if (listener != null) {
				valid = listener.isValid(url);

				if (!valid) {
					// The listener decides which pages to load or not.
					return true;
				}
			}

			// Delegate valid links back to the WebView
			view.loadUrl(url);
			return true;
		}
	}
}
