/*
 * Makes sure a device session exists before queued work runs, logging in or registering the device
 * with the service when no unexpired session is stored. login either answers at once or queues the
 * caller. The first queued caller triggers one request, and its response comes back through this
 * object's own ResultCallback methods and releases every queued caller with success or failure. A
 * device with a stored app id and password logs in; otherwise it installs with a persisted random
 * password. A successful install saves the returned app id with that password, so later logins
 * take the first path. Every successful response also sets the app id and session token and clears
 * any user account.
 */
package com.belsavik.core.account;

import com.belsavik.util.CredentialEncoder;
import com.belsavik.core.ResultCallback;
import com.belsavik.core.appid.StringStore;
import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.network.request.HttpResponse;
import com.belsavik.network.request.RequestBuilder;
import com.belsavik.network.request.ServiceClient;

import java.util.Vector;

/**
 * To be called before performing an action on a service.
 * This implementation allows callers to schedule a request
 * prior to logging in, but which will be carried out once the
 * user is logged in (or the login fails).
 * <p/>
 * This manager batches up requests to be fired once the login
 * has finished. One request to login can be used for multiple
 * submitted requests.
 */
public class LoginManager implements ResultCallback, LoginHandler {
    /**
     * The install password of the request in flight. It is set just before an install request is
     * sent, read back when that install succeeds, and cleared by reset.
     */
    private String installPassword;
    /**
     * Callers waiting for the current login; a non-empty list means a request is in flight. It is
     * guarded by this object's lock.
     */
    private final Vector pendingCallbacks = new Vector();
    protected final StringStore stringStore;
    protected final ServiceClient serviceClient;
    protected final CipherEngine cipherEngine;
    protected final JsonFactory jsonFactory;
    protected final RequestBuilder requestBuilder;
    protected final SessionStore sessionStore;
    protected final AccountRepository accountRepository;
    protected final UserAccountHolder userAccountHolder;

    public LoginManager(final StringStore stringStore,
                        final ServiceClient serviceClient,
                        final CipherEngine cipherEngine,
                        final JsonFactory jsonFactory,
                        final RequestBuilder requestBuilder,
                        final SessionStore sessionStore,
                        final AccountRepository accountRepository,
                        final UserAccountHolder userAccountHolder) {
        this.stringStore = stringStore;
        this.serviceClient = serviceClient;
        this.cipherEngine = cipherEngine;
        this.jsonFactory = jsonFactory;
        this.requestBuilder = requestBuilder;
        this.sessionStore = sessionStore;
        this.accountRepository = accountRepository;
        this.userAccountHolder = userAccountHolder;
    }

    /** If the session is valid, dispatch the request. Otherwise, login then dispatch. */
    public void login(final ResultCallback callback, final Object context) {
        // With an unexpired session the caller proceeds straight away with a null response and is
        // never queued.
        if (sessionStore.isSessionValid()) {
            callback.onSuccess(null, context);
        } else {
            final boolean inProgress;
            // Checking and adding under one lock means only the caller that finds the list empty
            // starts a request; the others only wait for its result.
            synchronized (this) {
                inProgress = hasPendingCallbacks();
                addPendingCallback(callback, context);
            }
            // The network request is sent outside the lock, so other callers can keep queuing
            // while it is prepared.
            if (!inProgress) {
                performLogin();
            }
        }
    }

    private void performLogin() {
        // For example, stored {"appId":"a","password":"p"} goes to /device/login, while
        // {"appId":"a"} alone, or nothing stored, goes to /device/install.
        final AppCredentials credentials = accountRepository.getDeviceAccount();
        if (hasFullCredentials(credentials)) {
            final JsonObject json = newLoginRequest(credentials.getPassword());
            json.putString("appId", credentials.getAppId());

            serviceClient.sendRequest(
                    "/device/login",
                    json.toJsonString(),
                    this,
                    "device-login-context"
            );
        } else {
            // The password is saved before the request goes out, so a failed install retries with
            // the same password rather than a new one.
            installPassword = getOrCreateInstallPassword();

            final JsonObject json = newLoginRequest(installPassword);
            // A known app id is sent even without a password; with no stored credentials the
            // install body carries only the header and password.
            if (hasAppId(credentials)) {
                json.putString("appId", credentials.getAppId());
            }

            serviceClient.sendRequest(
                    "/device/install",
                    json.toJsonString(),
                    this,
                    "device-install-context"
            );
        }
    }

    private String getOrCreateInstallPassword() {
        String password = loadInstallPassword();
        if (password == null) {
            password = generateInstallPassword();
            saveInstallPassword(password);
        }
        return password;
    }

    private String loadInstallPassword() {
        return accountRepository.getDevicePassword();
    }

    private String generateInstallPassword() {
        // Takes thirty random bytes from the cipher engine and encodes them with CredentialEncoder
        // into the stored password text.
        final byte[] randomBytes = cipherEngine.randomBytes(30);

        return CredentialEncoder.encode(randomBytes);
    }

    private void saveInstallPassword(final String password) {
        accountRepository.setDevicePassword(password);
    }

    private synchronized boolean hasPendingCallbacks() {
        return pendingCallbacks.size() > 0;
    }

    private synchronized void addPendingCallback(final ResultCallback callback, final Object context) {
        pendingCallbacks.add(new PendingCallback(callback, context));
    }

    private boolean hasFullCredentials(final AppCredentials credentials) {
        return (credentials != null && credentials.getAppId() != null && credentials.getPassword() != null);
    }

    private boolean hasAppId(final AppCredentials credentials) {
        return credentials != null && credentials.getAppId() != null;
    }

    @Override
    public void reset() {
        installPassword = null;
        accountRepository.setDeviceAccount(null);
        accountRepository.setDevicePassword(null);
        stringStore.clear();
        sessionStore.clearSession();
    }

    private void storeCredentials(final String appId, final String password) {
        final AppCredentials credentials = new AppCredentials(appId, password);
        accountRepository.setDeviceAccount(credentials);
    }

    private JsonObject newLoginRequest(final String password) {
        // Build the request
        final JsonObject json = newBaseRequest();
        // Every login or install body carries the password and a header from the request builder;
        // performLogin adds appId where it is known.
        json.putString("password", password);
        json.putObject("header", requestBuilder.build());

        return json;
    }

    private JsonObject newBaseRequest() {
        final JsonObject json = jsonFactory.newObject();
        json.putObject("header", requestBuilder.build());

        return json;
    }

    @Override
    public void onSuccess(final Object response, final Object context) {
        // Anything other than an HttpResponse with status 200, such as a 401, fails every waiting
        // caller with that response object.
        if (!isHttpOk(response)) {
            notifyPendingFailure(response);
            return;
        }

        final JsonObject json = parseResponse((HttpResponse) response);
        // A 200 reply still fails unless its body parses to JSON with an appId and a header
        // holding sessionToken and sessionTokenExpiry.
        if (!isValidResponse(json)) {
            notifyPendingFailure(response);
            return;
        }

        // State is stored before callers are released, so queued work runs with the new session
        // and app id in place.
        handleLoginSuccess(json, context);
        notifyPendingSuccess();
    }

    private boolean isHttpOk(final Object response) {
        return response instanceof HttpResponse && ((HttpResponse) response).getStatus() == 200;
    }

    private JsonObject parseResponse(final HttpResponse response) {
        // A missing body yields null, which isValidResponse then rejects.
        final String body = response.getBody();
        if (body != null) {
            return jsonFactory.parseObject(body);
        }
        return null;
    }

    private boolean isValidResponse(final JsonObject json) {
        return json != null
                && responseHasAppId(json)
                && responseHasSessionHeader(json);
    }

    private boolean responseHasAppId(final JsonObject json) {
        return json != null && json.hasKey("appId");
    }

    private boolean responseHasSessionHeader(final JsonObject json) {
        if (json != null && json.hasKey("header")) {
            final JsonObject header = json.getObject("header");
            return header != null && header.hasKey("sessionToken") && header.hasKey("sessionTokenExpiry");
        }

        return false;
    }

    private void handleLoginSuccess(final JsonObject json, final Object context) {
        final String appId = readAppId(json);
        stringStore.set(appId);
        storeSessionToken(json);
        // Any signed-in user account, both in memory and in storage, is dropped on each successful
        // device login.
        clearAccountState();
        // The reference comparison matches because performLogin passes this same string literal as
        // the context, and identical literals share one interned instance. Only install replies
        // save credentials.
        if (context == "device-install-context") {
            storeCredentials(appId, installPassword);
        }
    }

    private String readAppId(final JsonObject json) {
        return json.getString("appId");
    }

    private void storeSessionToken(final JsonObject json) {
        final SessionToken token = parseSessionToken(json);
        if (token != null) {
            sessionStore.setSession(token);
        }
    }

    private void clearAccountState() {
        userAccountHolder.setUserAccount(null);
        accountRepository.setUserAccount(null);
    }

    private void notifyPendingSuccess() {
        synchronized (this) {
            // Each waiting caller gets onSuccess with a null response and its own context. The
            // list is then emptied, so the next login starts a fresh request.
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                PendingCallback callback = (PendingCallback) pendingCallbacks.get(i);
                callback.succeed();
            }
            pendingCallbacks.clear();
        }
    }

    @Override
    public void onFailure(final Object responseOrException, final Object context) {
        // Transport failures reach every waiting caller unchanged, each with its own context.
        notifyPendingFailure(responseOrException);
    }

    private void notifyPendingFailure(final Object responseOrException) {
        synchronized (this) {
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                PendingCallback callback = (PendingCallback) pendingCallbacks.get(i);
                callback.fail(responseOrException);
            }
            pendingCallbacks.clear();
        }
    }

    private SessionToken parseSessionToken(final JsonObject json) {
        final JsonObject header = json.getObject("header");
        if (header == null) {
            return null;
        }

        final String token = header.getString("sessionToken");
        final long expiry = header.getLong("sessionTokenExpiry");
        // With no token string no session is stored, although the app id has already been saved.
        if (token == null) {
            return null;
        }

        return new SessionToken(token, expiry);
    }
}
