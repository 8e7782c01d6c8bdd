/*
 * Sends one POST request built from an HttpRequest's URL, content type and data, then reports back
 * to that same HttpRequest. The background step stores the body bytes and status code in fields,
 * and returns null on success or a NetworkException on failure. The post-execute step on the main
 * thread reads that return value and calls handleResponse or handleError. The two fields therefore
 * hold meaningful data only when the background step returned null.
 */
package com.belsavik.android.network;

import android.os.AsyncTask;

import com.belsavik.network.request.HttpRequest;
import com.belsavik.app.request.ErrorListener;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs HTTP requests on a background thread. Requests are HTTP POST only. Parsing of responses is
 * not done in this class.
 */
public class NetworkRequestTask extends AsyncTask {

    private final HttpRequest requestData;
    private final HttpClientFactory clientProvider;
    private final ErrorListener logger;

    private byte[] responseBody;
    private int responseCode;

    @Override
    protected Object doInBackground(final Object[] params) {
        return performRequest(params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The background step only ever returns null or a NetworkException, so this cast holds.
        notifyResult((Exception) result);
    }

    public NetworkRequestTask(
            final HttpRequest requestData,
            final HttpClientFactory clientProvider,
            final ErrorListener logger
    ) {
        this.requestData = requestData;
        this.clientProvider = clientProvider;
        this.logger = logger;
    }

    protected Exception performRequest(final Object... params) {

        try {
            final Response response = clientProvider.getClient().newCall(buildRequest()).execute();

            // Any status outside 200 to 299 counts as failure; the response is closed here because
            // its body is never read.
            if (!response.isSuccessful()) {
                response.close();
                return new NetworkException("Network request was either not received, not understood or not accepted");
            } else {
                responseBody = response.body().bytes();
                responseCode = response.code();
            }
        } catch (final Exception e) {
            // Any failure becomes a NetworkException wrapping the cause, including client
            // construction errors from the factory and body read errors.
            return new NetworkException("Failed network request", e);
        }

        return null;
    }

    protected void notifyResult(final Exception networkException) {
        if (networkException == null) {
            requestData.handleResponse(this, responseBody, responseCode);
        } else {
            requestData.handleError(this, networkException, true);
        }
    }

    private Request buildRequest() {
        final RequestBody body = RequestBody.create(MediaType.parse(requestData.getContentType()), requestData.getData());
        return new Request.Builder()
                .url((requestData.getUrl()))
                .post(body)
                .build();
    }
}
