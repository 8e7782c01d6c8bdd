/*
 * Opens a link by starting a view intent for it, which Android resolves to an app that can show
 * the URI, such as a browser.
 */
package com.belsavik.android.links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belsavik.e.url.ActionFilter;

/**
 * Web link handler that launches a user's default browser
 * on the phone.
 */
public class UrlLauncher implements ActionFilter {
	Context context;

	public UrlLauncher() {}

	public UrlLauncher(Context context) {
		this.context = context;
	}

	@Override
	public boolean openUrl(String link) {
		try {
			Intent intent = buildIntent(link);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}

		return true;
	}

	private Intent buildIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag lets startActivity work when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
