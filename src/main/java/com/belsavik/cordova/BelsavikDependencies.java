/*
 * A Cordova plugin that handles no actions: execute returns false for every action name, which
 * Cordova reports as an unrecognised action.
 */
package com.belsavik.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class BelsavikDependencies extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        return false;
    }
}
