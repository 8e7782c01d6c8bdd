/*
 * Logs the device in first and, once that succeeds, sends the held request to the held delegate,
 * so a caller builds one with the request details and calls start. A login failure never sends the
 * request; instead the delegate receives onFailure with a domain error code chosen from the
 * failure object. Every failure goes through ResponseUtils.notifyFailure with the same tag the
 * request would have used.
 */
package com.belsavik.e.callback2;

import com.belsavik.core.ResultCallback;
import com.belsavik.core.ServiceLocator;
import com.belsavik.core.account.LoginHandler;
import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.network.request.HttpResponse;
import com.belsavik.network.request.ServiceClient;

/**
 * Runs transparent device authentication, then sends the pending network request.
 */
public class DeviceAuthCallback implements ResultCallback {

    private final String url;
    private final ServiceClient requester;
    private final LoginHandler handler;
    private final JsonObject requestData;
    private final CallbackDelegate delegate;
    private final String tag;

    public DeviceAuthCallback(ServiceClient requester, LoginHandler handler, String url, JsonObject requestData, CallbackDelegate delegate, String tag) {
        this.requester = requester;
        this.handler = handler;
        this.url = url;
        this.requestData = requestData;
        this.delegate = delegate;
        this.tag = tag;
    }

    public void start() {
        // This object is the login callback, so the login result arrives in onSuccess or onFailure
        // below.
        handler.login(this, "device-auth");
    }

    @Override
    public void onSuccess(Object object, Object state) {
        // The body is the data field of requestData with a request header added; a false return
        // means the request never started and is reported as code 653.
        boolean result = requester.sendRequest(this.url, ResponseBuilder.extractBody(this.requestData), this.delegate, this.tag);
        if (!result) {
            String msg = "ANRE: Failed to start network request ("+ (url == null ? "null url" : url) +")";
            ResponseUtils.notifyFailure(delegate, tag, "653", msg);
        }
    }

    @Override
    public void onFailure(Object object, Object state) {
        String res = object != null ? object.toString() : "null response";
        String err = "ANRE: Transparent device authentication failed (" + res + ")";
        if (object != null) {
            // A response with status 0 maps to code 000; any other non-null object has its body
            // parsed for a code, and a null object gets 207.
            if (object instanceof HttpResponse && ((HttpResponse) object).getStatus() == 0) {
                ResponseUtils.notifyFailure(delegate, tag, "000", err);
                return;
            }
            String body = messageOf(object);
            JsonObject json = body == null ? null : ServiceLocator.jsonFactory.parseObject(body);
            ResponseUtils.notifyFailure(delegate, tag, errorCodeOf(json), err);
        } else {
            ResponseUtils.notifyFailure(delegate, tag, "207", err);
        }
    }

    private String messageOf(Object object) {
        if (object instanceof HttpResponse) {
            return ((HttpResponse) object).getBody();
        } else {
            return object.toString();
        }
    }

    private String errorCodeOf(JsonObject json) {
        String codeDefault = "207";
        String code = "0023";

        JsonArray errList = json == null ? null : json.getArray("errorList");
        if (errList != null && errList.size() > 0) {
            String errorCode = errList.get(0).getString("code");
            String module = errList.get(0).getString("module");
            // Only the first error entry counts: code 0023 passes through, 0007 from
            // UserServiceError becomes 208, and anything else, or an empty list, becomes 207.
            if (errorCode.equals(code)) {
                return code;
            } else if (errorCode.equals("0007") && module.equals("UserServiceError")) {
                return "208";
            } else {
                return codeDefault;
            }
        } else {
            return codeDefault;
        }
    }

}
