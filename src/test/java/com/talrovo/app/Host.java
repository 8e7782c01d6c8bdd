package com.talrovo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host and calls its plugins through the Cordova bridge as cordova.js does.
 */
class Host {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final CordovaWebView appView;
    private final ExposedJsApi api;
    private final int secret;
    private final List<String> messages = new ArrayList<>();
    private int callbacks;

    Host() throws Exception {
        this(null);
    }

    Host(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // appView is private in CordovaActivity, so it is read by reflection.
        Field appViewField = CordovaActivity.class.getDeclaredField("appView");
        appViewField.setAccessible(true);
        appView = (CordovaWebView) appViewField.get(activity);
        // The object cordova.js reaches as _cordovaNative.
        api = (ExposedJsApi) shadowOf((WebView) appView.getView()).getJavascriptInterface("_cordovaNative");
        Field bridgeField = SystemWebViewEngine.class.getDeclaredField("bridge");
        bridgeField.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) bridgeField.get(appView.getEngine());
        // gap_init returns the bridge secret that every exec and retrieve call must pass.
        secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
    }

    /** Calls an action and waits for its first answer: "S01 s..." for success, "F09 ..." for an error. */
    String call(String service, String action, String args) throws Exception {
        return answerTo(send(service, action, args));
    }

    /** Calls an action without waiting; returns its callback id. */
    String send(String service, String action, String args) throws Exception {
        // The service name plus a counter gives each call its own id.
        String callbackId = service + (++callbacks);
        // exec may return queued messages at once; they are kept for answerTo.
        unpack(api.exec(secret, service, action, callbackId, args));
        return callbackId;
    }

    /** Waits for the next answer to the callback, with its status and payload but not its id. */
    String answerTo(String callbackId) throws Exception {
        // Gives up after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            for (String message : messages) {
                // Each message is status, callback id and payload, split on the first two spaces.
                String[] parts = message.split(" ", 3);
                if (parts[1].equals(callbackId)) {
                    // Returns right after removing, so the loop never goes on over the changed
                    // list; a kept callback's next answer is found on the next wait.
                    messages.remove(message);
                    return parts[0] + " " + parts[2];
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer to " + callbackId + " in " + messages);
            }
            Thread.sleep(5);
            // Main-thread work runs before the queue is read, since answers may be sent from it.
            idle();
            unpack(api.retrieveJsMessages(secret, false));
        }
    }

    /** Runs what the main thread has been handed so far. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work settle, then runs the main thread's part of it. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * The queue holds a length, a space and that many characters, repeated; null, the end or a
     * leading * stops the read.
     */
    private void unpack(String encoded) {
        int pos = 0;
        while (encoded != null && pos < encoded.length() && encoded.charAt(pos) != '*') {
            int space = encoded.indexOf(' ', pos);
            int length = Integer.parseInt(encoded.substring(pos, space));
            messages.add(encoded.substring(space + 1, space + 1 + length));
            pos = space + 1 + length;
        }
    }
}
