/*
 * Lets a debuggable build switch its service base URL when it receives a matching broadcast.
 * onReceive first checks that the app is debuggable and that the build passes the QA check, then
 * checks the intent's action and URI scheme. Only then does applyBaseUrl read the baseURL query
 * parameter, reset the login handler and point the shared service client at the new URL. A toast
 * reports each outcome.
 */
package com.belsavik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.Toast;

import com.belsavik.core.ServiceLocator;
import com.belsavik.core.account.LoginHandler;
import com.belsavik.network.request.ServiceClient;

/**
 * Allow the debug build of the application to have its config controlled
 * remotely.
 */
public class DebugControlReceiver extends BroadcastReceiver {

    private final LoginHandler loginHandler;
    private final ServiceClient serviceClient;

    /**
     * Both collaborators are read from static ServiceLocator fields when the receiver is built, so
     * those fields must be set before the system creates this receiver.
     */
    public DebugControlReceiver() {
        serviceClient = ServiceLocator.serviceClient;
        loginHandler = ServiceLocator.loginHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates must pass before the intent is even looked at; otherwise the broadcast is
        // dropped without any toast.
        if (!isDebuggable(context) || !isQaBuild()) {
            return;
        }

        if (isDebugIntent(intent)) {
            Uri uri = intent.getData();
            applyBaseUrl(uri, context);
        } else {
            Toast.makeText(context, "Received invalid debug control message", Toast.LENGTH_LONG).show();
        }
    }

    private void applyBaseUrl(Uri uri, Context context) {
        String baseURL = uri.getQueryParameter("baseURL");
        if (baseURL != null) {
            // Update application to use the new URL
            loginHandler.reset();
            serviceClient.setBaseUrl(baseURL);

            Toast.makeText(context, "URL changed to: " + baseURL,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Received debug control message without baseURL",
                    Toast.LENGTH_LONG).show();
        }
    }

    private boolean isDebugIntent(Intent intent) {
        // The action must match exactly, but the scheme is only prefix-matched, so a scheme such
        // as "talrovo-debug2" would also be accepted.
        return intent.getAction().equals("com.belsavik.android.DebugControlReceiver.TALROVO_DEBUG")
                && intent.getData().getScheme().startsWith("talrovo-debug");
    }

    private boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags, which is set when the manifest
        // marks the app as debuggable.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private boolean isQaBuild() {
        // compares this build's type with QA
        return "STORE".equals("QA");
    }

}
