package com.belsavik.android.web;

import android.app.Activity;

import java.lang.ref.WeakReference;

import com.belsavik.e.callback.ActionCallback;
import com.belsavik.e.callback.ActionValidator;

/**
 * Controller that opens URLs in a web dialog on the given activity,
 * allowing only one dialog at a time.
 */
public class WebDialogController implements ActionValidator {
	private WebDialogPresenter presenter;
	/**
	 * A weak reference, so the controller does not keep the activity alive. Once the activity is
	 * collected, open and close return false.
	 */
	private WeakReference<Activity> activityRef;
	
	public WebDialogController(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}
	
	@Override
	public boolean open(final String url, final ActionCallback callback) {
		// If an existing dialog is open, do not attempt to load another.
		if (presenter != null) {
			return false;
		}

		Activity activity = getActivity();
		if (activity == null) {
			return false;
		}

		presenter = new WebDialogPresenter(new ActionCallback() {
			@Override
			public boolean isValid(String url) {
				return callback.isValid(url);
			}
			
			@Override
			public void onComplete() {
				// Cleared before forwarding, so the callback can open a new dialog right away.
				presenter = null;
				callback.onComplete();
			}
		});
		
		return presenter.open(url, activity);
	}
	
	@Override
	public boolean close() {
		// Close any open dialog.
		Activity activity = getActivity();

		if (presenter == null || activity == null) {
			return false;
		}
		
		presenter.close(activityRef.get());
		return true;
	}

	private Activity getActivity() {
		if (activityRef != null) {
			return activityRef.get();
		}
		return null;
	}
}
