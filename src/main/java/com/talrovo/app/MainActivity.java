package com.talrovo.app;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The host app's shell: the Cordova activity that loads the web app and its plugins.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
