/*
 * Bridges a Cordova web view to native retail services: initialize() builds every shared service
 * into the static ServiceLocator, and execute() routes each incoming action string to the private
 * method tagged with a matching RetailAction. Handlers take their arguments as one parsed JSON
 * object and answer either directly on the CallbackContext or through a CallbackDelegate that
 * posts results to the main thread. A subscribing call keeps one callback open, after which
 * results from the pending message queue are streamed to it through onResult. The class also
 * serves bundled web content by remapping "/jrd/" URIs to files prepared on first read, and clears
 * that prepared directory on destroy.
 */
package com.talrovo.retail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.logger.remote.RemoteLogger;
import com.belsavik.android.InAppBrowserActivity;
import com.belsavik.android.codec.DecoderFactory;
import com.belsavik.android.codec.ZipExtractor;
import com.belsavik.android.io.FileHelper;
import com.belsavik.android.io.UrlDecoder;
import com.belsavik.android.resources.DirectoryCleaner;
import com.belsavik.android.resources.ResourcePreparer;
import com.belsavik.android.resources.ResourceWriter;
import com.belsavik.android.analytics.ErrorReporter;
import com.belsavik.android.analytics.HttpErrorReporter;
import com.belsavik.android.crypto.SensorRandomSource;
import com.belsavik.android.crypto.Sha256Hasher;
import com.belsavik.android.json.DefaultJsonFactory;
import com.belsavik.android.json.JsonObjectWrapper;
import com.belsavik.android.links.LinkHandlerImpl;
import com.belsavik.android.links.UrlLauncher;
import com.belsavik.android.storage.migration.StorageMigrator;
import com.belsavik.android.network.HttpClientFactory;
import com.belsavik.android.payments.UnsupportedPaymentsHandler;
import com.belsavik.android.platform.BackgroundTaskQueue;
import com.belsavik.android.platform.BrightnessController;
import com.belsavik.android.platform.DeviceInfo;
import com.belsavik.android.platform.LocaleProvider;
import com.belsavik.android.platform.NoOpCallbacks;
import com.belsavik.android.platform.PlatformServices;
import com.belsavik.android.queue.PendingMessageQueue;
import com.belsavik.android.storage.SecureStorageAdapter;
import com.belsavik.android.storage.encrypted.EncryptedFileStore;
import com.belsavik.android.storage.encrypted.EncryptedStorageComponents;
import com.belsavik.android.storage.rsa.RsaSecureStore;
import com.belsavik.android.web.WebDialogController;
import com.belsavik.core.CallbackAdapter;
import com.belsavik.core.ResultListener;
import com.belsavik.core.ServiceFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseBuilder;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.i.domain.DomainDetails;
import com.belsavik.e.i.domain.DomainFactory;
import com.belsavik.e.i.domain.DomainInfo;
import com.belsavik.e.i.domain.DomainJsonWriter;
import com.belsavik.e.i.task.ClearAccountTask;
import com.belsavik.e.i.task.IncrementActivationCountTask;
import com.belsavik.e.i.task.LoadAccountTask;
import com.belsavik.e.i.task.LoadRecordsTask;
import com.belsavik.e.i.task.LoadTicketsTask;
import com.belsavik.e.i.task.SaveAccountTask;
import com.belsavik.e.i.task.SaveTicketTask;
import com.belsavik.e.i.task.TaskFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.core.activation.ActivationLedgerStore;
import com.belsavik.network.request.DefaultServiceClient;
import com.belsavik.app.request.RequestParamsFactory;
import com.belsavik.core.account.AppCredentials;
import com.belsavik.core.account.InMemoryUserAccountHolder;
import com.belsavik.core.account.SessionManager;
import com.belsavik.core.account.UserAccount;
import com.belsavik.e.k.startup.StartupRunner;
import com.belsavik.core.appid.InMemoryStringStore;
import com.belsavik.e.url.ActionParser;
import com.belsavik.e.url.ResultSink;
import com.belsavik.wordclock.WordCodeGenerator;
import com.belsavik.webpayment.WebPaymentManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that forwards actions from the web-view to the underlying
 * services and passes their responses back to the callback.
 */
public class JRPlugin extends CordovaPlugin implements ResultSink {

    /**
     * Helper shared by the content preparer, the zip extractor factory, the encrypted store and
     * the destroy-time cleaner.
     */
    private FileHelper cache;
    /**
     * Prepares the "www" content on disk; its directory is both the read root for
     * handleOpenForRead and the target that onDestroy cleans.
     */
    private ResourcePreparer contentManager;
    /**
     * Null until the first remapped read, then the file URL of the prepared content directory, so
     * preparation runs only once.
     */
    private String baseUrl;
    /**
     * The first callback that subscribed; onResult pushes every queued message to it, and later
     * subscriptions never replace it.
     */
    private CallbackContext callback;

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        initLoggers(cordova.getActivity());

        cache = new FileHelper();
        DecoderFactory decoderFactory = new DecoderFactory();
        ZipExtractor.ZipExtractorFactory zipExtractorFactory = new ZipExtractor.ZipExtractorFactory(cache);
        ResourceWriter.WriterFactory writerFactory = new ResourceWriter.WriterFactory(decoderFactory.createDecoder(), zipExtractorFactory);
        contentManager = new ResourcePreparer(cordova.getActivity(), cache, writerFactory, "www");

        ServiceLocator.initialise(new SensorRandomSource(cordova.getActivity()));
        ServiceLocator.jsonFactory = new DefaultJsonFactory();
        ServiceLocator.fileStore = new PlatformServices(cordova.getActivity(), new Handler(), new HttpClientFactory(), ServiceLocator.errorListener);
        ServiceLocator.transformer = new Sha256Hasher();
        ServiceLocator.executor = new BackgroundTaskQueue();
        ServiceLocator.stringStore = new InMemoryStringStore();
        ServiceLocator.userAccountHolder = new InMemoryUserAccountHolder();
        ServiceLocator.sessionStore = new SessionManager();
        ServiceLocator.rules = new DeviceInfo();
        ServiceLocator.serviceClient = new DefaultServiceClient();

        EncryptedFileStore fileStore = new EncryptedStorageComponents(cordova.getActivity(), cache).getFileStore();
        ServiceLocator.keyValueStore = new SecureStorageAdapter(fileStore);

        migrateStorage();

        ServiceLocator.accountRepository = ServiceFactory.createAccountStore();
        ServiceLocator.loginHandler = ServiceFactory.createLoginHandler();
        ServiceLocator.activationStore = ServiceFactory.createActivationStore();
        ServiceLocator.paymentFlow = new UnsupportedPaymentsHandler();
        ServiceLocator.activationLedger = new ActivationLedgerStore(
                ServiceLocator.keyValueStore,
                ServiceLocator.jsonFactory);
        ServiceLocator.labeled = new LocaleProvider();
        ServiceLocator.startable = new NoOpCallbacks();
        ServiceLocator.pausable = new BrightnessController(cordova.getActivity().getWindow());
        ServiceLocator.actionFilter = new UrlLauncher(cordova.getActivity());
        // When a device account exists its app id is kept in stringStore, which is where the "d"
        // action later reads it from.
        final AppCredentials credentials = ServiceLocator.accountRepository.getDeviceAccount();
        ServiceLocator.messageQueue = new PendingMessageQueue();
        if (credentials != null) {
            ServiceLocator.stringStore.set(credentials.getAppId());
        }
        final UserAccount account = ServiceLocator.accountRepository.getUserAccount();
        if (account != null) {
            ServiceLocator.userAccountHolder.setUserAccount(account);
        }


        ServiceLocator.actionValidator = new WebDialogController(cordova.getActivity());
        ServiceLocator.webPaymentController = new WebPaymentManager(
                ServiceLocator.jsonFactory,
                ServiceLocator.actionValidator,
                ServiceLocator.actionFilter,
                new UrlDecoder());

        // The link handler shares messageQueue with this plugin; results it queues reach the web
        // view only after a subscribe call has registered this plugin as the queue's sink.
        ServiceLocator.pairFilter = new LinkHandlerImpl(cordova.getActivity(),
                ServiceLocator.actionMatcher,
                new ActionParser(),
                ServiceLocator.messageQueue
        );
        handleIntent(cordova.getActivity().getIntent());
    }

    /**
     * Arguments are parsed once and wrapped with the callback and a per-call delegate before
     * dispatch. An unknown action makes findAnnotatedMethod return null, so invoke throws
     * NullPointerException; a handler that throws synchronously surfaces as
     * InvocationTargetException. Both cases reply with an error built from code "900" and the
     * action name and return false. Work a handler hands to another thread is outside this try
     * block.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        final JsonObject methodArgs = parseArgs(args);
        final CallbackDelegate sink = createCallbackSink(callbackContext);
        final PluginArgs jrArgs = new PluginArgs(callbackContext, methodArgs, sink);

        try {
            findAnnotatedMethod(action).invoke(this, jrArgs);
            return true;
        } catch (NullPointerException | IllegalAccessException | InvocationTargetException e) {
            final DomainDetails domainDetails = DomainFactory.create("900", action);
            callbackContext.error(new DomainJsonWriter(ServiceLocator.jsonFactory).toJson(domainDetails).toJsonString());
            return false;
        }
    }

    /**
     * Scans every declared method on each call and returns the first whose RetailAction value
     * equals the action, or null if none does. Private methods are included, which is why handlers
     * can be private. getDeclaredMethods has no defined order, so with two methods tagged with the
     * same action, which one wins is not fixed.
     */
    private Method findAnnotatedMethod(final String action) {
        for (final Method method : Arrays.asList(JRPlugin.class.getDeclaredMethods())) {
            if (method.isAnnotationPresent(RetailAction.class)) {
                if (method.getAnnotation(RetailAction.class).action().equals(action)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Cleans the cache against the prepared content directory, passing a one-element list holding
     * "content", so the next initialize prepares content afresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        final DirectoryCleaner cleaner = new DirectoryCleaner(
                cache,
                contentManager.getFile(),
                Collections.singletonList("content"));
        cleaner.clean();
    }

    /**
     * Writes the object under "value" against the string "key" through the cache loader, which
     * replies via the delegate using this call's callback id.
     */
    @RetailAction(action = "w")
    private void storeValue(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        final String key = methodArgs.getString("key");
        final JsonObject value = methodArgs.getObject("value");
        ServiceLocator.cacheLoader.writeValue(sink, callbackContext.getCallbackId(), key, value);
    }

    /**
     * Reads the value stored under "key"; the loader answers through the delegate, not directly on
     * the callback.
     */
    @RetailAction(action = "p")
    private void fetchValue(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        final String key = methodArgs.getString("key");
        ServiceLocator.cacheLoader.readValue(sink, callbackContext.getCallbackId(), key);
    }

    /**
     * Runs on Cordova's thread pool so request building stays off the web view thread. A request
     * is created and started only when both a URL and a body can be extracted from the arguments;
     * otherwise failure code "653" is sent through the delegate.
     */
    @RetailAction(action = "a")
    private void sendRequest(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final String uri = ResponseBuilder.urlOf(methodArgs);
                final String request = ResponseBuilder.extractBody(methodArgs);
                if (uri != null && request != null) {
                    ServiceFactory.createRequest(uri, methodArgs, sink, callbackContext.getCallbackId()).start();
                } else {
                    ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(),
                            "653",
                            "SendJob failed" + "URI or request null");
                }
            }
        });
    }

    /**
     * Replies with the version string as a plain success value, not a JSON object, and ignores any
     * arguments.
     */
    @RetailAction(action = "b")
    private void getAppVersion(final PluginArgs jrArgs) {
        final String version = ServiceLocator.fileStore.getAppVersion();
        final CallbackContext callbackContext = jrArgs.getCallback();
        callbackContext.success(version);
    }

    /**
     * Replies with a JSON object whose "value" holds the stored app id, or "{}" when none was
     * stored; for example a stored id "abc" yields {"value":"abc"}.
     */
    @RetailAction(action = "d")
    private void getAppId(final PluginArgs jrArgs) {
        final JsonObject accountInfo = ServiceLocator.jsonFactory.newObject();

        final String value = ServiceLocator.stringStore.get();
        if (value != null) {
            accountInfo.putString("value", value);
        }

        final CallbackContext callbackContext = jrArgs.getCallback();
        callbackContext.success(accountInfo.toJsonString());
    }

    /**
     * Account loading, like the other task-based actions below, is created through TaskFactory and
     * run in the background; the task replies through the delegate with this call's id.
     */
    @RetailAction(action = "i")
    private void loadAccount(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        final LoadAccountTask loadAccountTask = TaskFactory.newLoadAccountTask(
                jrArgs.getSink(),
                callbackContext.getCallbackId());
        ServiceLocator.fileStore.runInBackground(loadAccountTask);
    }

    /**
     * Passes the whole argument object to the save task unchanged.
     */
    @RetailAction(action = "u")
    private void saveAccount(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final SaveAccountTask saveAccountTask = TaskFactory.newSaveAccountTask(
                jrArgs.getSink(),
                callbackContext.getCallbackId(),
                methodArgs);
        ServiceLocator.fileStore.runInBackground(saveAccountTask);
    }

    @RetailAction(action = "r")
    private void clearAccount(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        final ClearAccountTask clearAccountTask = TaskFactory.newClearAccountTask(
                jrArgs.getSink(),
                callbackContext.getCallbackId());
        ServiceLocator.fileStore.runInBackground(clearAccountTask);
    }

    /**
     * Answers synchronously with the session store's account info serialised as a JSON string.
     */
    @RetailAction(action = "j")
    private void getAccountInfo(final PluginArgs jrArgs) {
        final JsonObject accountInfo = ServiceLocator.sessionStore.getAccountInfo();
        final CallbackContext callbackContext = jrArgs.getCallback();
        callbackContext.success(accountInfo.toJsonString());
    }

    /**
     * Same reply shape as the "d" action: "value" holds the locale label when there is one,
     * otherwise the object is empty.
     */
    @RetailAction(action = "h")
    private void getLocale(final PluginArgs jrArgs) {
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        final String locale = ServiceLocator.labeled.getLabel();
        if (locale != null) {
            result.putString("value", locale);
        }
        final CallbackContext callbackContext = jrArgs.getCallback();
        callbackContext.success(result.toJsonString());
    }


    /**
     * The payment handler decides support from the arguments; the boolean is always returned under
     * "value" on the success channel, so false is not an error.
     */
    @RetailAction(action = "ee")
    private void isSupported(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();

        final boolean supported = ServiceLocator.paymentFlow.validate(methodArgs);
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        result.putBoolean("value", supported);

        final CallbackContext callbackContext = jrArgs.getCallback();
        callbackContext.success(result.toJsonString());
    }

    /**
     * "ticketIdArray" is converted with toStringArray, so each element must be a string; a missing
     * array or a non-string element throws here, before the task starts, and execute turns that
     * into the "900" error.
     */
    @RetailAction(action = "aa")
    private void fetchTickets(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        final Object[] ticketIdValues = methodArgs.getValues("ticketIdArray");
        final String[] ticketIds = toStringArray(ticketIdValues);

        final LoadTicketsTask loadTicketsTask = TaskFactory.newLoadTicketsTask(
                sink,
                callbackContext.getCallbackId(),
                ticketIds);

        ServiceLocator.fileStore.runInBackground(loadTicketsTask);
    }

    /**
     * Takes the same "ticketIdArray" input as the "aa" action and has the same string-only
     * precondition, but builds a records task instead.
     */
    @RetailAction(action = "bb")
    private void loadRecords(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        final Object[] ticketIdValues = methodArgs.getValues("ticketIdArray");
        final String[] ticketIds = toStringArray(ticketIdValues);

        final LoadRecordsTask loadRecordsTask = TaskFactory.newLoadRecordsTask(
                sink,
                callbackContext.getCallbackId(),
                ticketIds);

        ServiceLocator.fileStore.runInBackground(loadRecordsTask);
    }

    @RetailAction(action = "cc")
    private void saveTicket(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();

        final SaveTicketTask saveTicketTask = TaskFactory.newSaveTicketTask(
                jrArgs.getSink(),
                callbackContext.getCallbackId(),
                methodArgs);

        ServiceLocator.fileStore.runInBackground(saveTicketTask);
    }

    /**
     * Reads "ticketId" as a string and "timestamp" as a long and hands both to the
     * activation-count task.
     */
    @RetailAction(action = "dd")
    private void keepActivationsAfter(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();

        final IncrementActivationCountTask task = TaskFactory.newIncrementActivationCountTask(
                jrArgs.getSink(),
                callbackContext.getCallbackId(),
                methodArgs.getString("ticketId"),
                methodArgs.getLong("timestamp"));

        ServiceLocator.fileStore.runInBackground(task);
    }

    /**
     * Stops the startable service and replies "{}" at once, without waiting on anything from
     * stop().
     */
    @RetailAction(action = "q")
    private void pauseService(final PluginArgs jrArgs) {
        ServiceLocator.startable.stop();

        jrArgs.getCallback().success("{}");
    }

    @RetailAction(action = "t")
    private void resumeService(final PluginArgs jrArgs) {
        ServiceLocator.startable.start();

        jrArgs.getCallback().success("{}");
    }

    /**
     * Window brightness belongs to the activity window, which Android only lets the UI thread
     * change, so both the call and the reply run there; the "s" action mirrors this with resume().
     */
    @RetailAction(action = "m")
    private void brightenScreen(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ServiceLocator.pausable.pause();
                callbackContext.success("{}");
            }
        });
    }

    @RetailAction(action = "s")
    private void restoreBrightness(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ServiceLocator.pausable.resume();
                callbackContext.success("{}");
            }
        });
    }

    /**
     * Resets the login handler and answers "{}" immediately.
     */
    @RetailAction(action = "hh")
    private void clearSession(final PluginArgs jrArgs) {
        ServiceLocator.loginHandler.reset();
        jrArgs.getCallback().success("{}");
    }

    /**
     * Builds a DomainInfo from the four string fields and passes it to the status listener on a
     * pool thread. Reporting is skipped when there is no listener or no arguments, but the caller
     * always receives "{}".
     */
    @RetailAction(action = "x")
    private void reportError(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (ServiceLocator.statusListener != null && methodArgs != null) {
                    final DomainInfo info = new DomainInfo(
                            methodArgs.getString("domain"),
                            methodArgs.getString("code"),
                            methodArgs.getString("description"),
                            methodArgs.getString("displayCode")
                    );
                    ServiceLocator.statusListener.onResult(info);
                }
                callbackContext.success("{}");
            }
        });


    }

    /**
     * Produces a word code for a ticket. Missing arguments fail with code "213"; a missing
     * "ticket" key or no "visval" list fails with "211". "visval" directly under the ticket wins
     * over "data.visval": {"ticket":{"id":"T1","data":{"visval":[...]}}} uses the nested list.
     * "validationType" picks the generation method and defaults to 0. Any exception from
     * generation is reported and returned as "215".
     */
    @RetailAction(action = "g")
    private void validateTicket(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        if (methodArgs == null) {
            ServiceLocator.errorListener.onError("V NPEx");
            ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "213", "V NPEx");
            return;
        }

        if (!methodArgs.hasKey("ticket")) {
            ServiceLocator.errorListener.onError("V MalJ");
            ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "211", "V MalJ");
            return;
        }

        Object[] visualHashes = null;
        final JsonObject ticket = methodArgs.getObject("ticket");
        if (ticket.hasKey("visval")) {
            visualHashes = ticket.getValues("visval");
        } else {
            if (ticket.hasKey("data") && ticket.getObject("data").hasKey("visval")) {
                visualHashes = ticket.getObject("data").getValues("visval");
            } else {
                ServiceLocator.errorListener.onError("V MalJ");
                ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "211", "V MalJ");
                return;
            }
        }

        int generationMethod = 0;

        if (methodArgs.hasKey("validationType")) {
            generationMethod = methodArgs.getInt("validationType");
        }

        try {
            final JsonObject result = new WordCodeGenerator(
                    ticket.getString("id"),
                    visualHashes).generate(generationMethod);
            sink.onSuccess(result, callbackContext.getCallbackId());
        } catch (final Exception e) {
            ServiceLocator.errorListener.onErrorWithException("V Ex", e);
            ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "215", "V Ex");
        }
    }

    /**
     * Only IOException is caught and returned as code "311"; any other exception from the encoder
     * reaches execute and becomes the "900" error.
     */
    @RetailAction(action = "f")
    private void encodeTicket(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        try {
            final JsonObject result = ServiceLocator.encoder.encode(methodArgs);
            sink.onSuccess(result, callbackContext.getCallbackId());
        } catch (final IOException e) {
            ServiceLocator.errorListener.onErrorWithException("B IOEx", e);
            ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "311", "B IOEx");
        }
    }

    /**
     * Replies on the success channel with "isSuccessFull" set to whether the launcher opened the
     * URL, so a URL that could not be opened is not an error; only an exception yields failure
     * code "481". The key spelling is what the web side receives.
     */
    @RetailAction(action = "o")
    private void openExternalUrl(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        try {
            final String url = methodArgs.getString("url");
            boolean opened = ServiceLocator.actionFilter.openUrl(url);
            result.putBoolean("isSuccessFull" , opened);

            sink.onSuccess(result , callbackContext.getCallbackId());
        } catch (final Exception e) {
            ServiceLocator.errorListener.onErrorWithException("OpExtrUrl Exp", e);
            ResponseUtils.notifyFailure(sink, callbackContext.getCallbackId(), "481", "OpExtrUrl Exp");
        }
    }

    /**
     * Finishes the activity through the delegate and sends no reply on this call's callback.
     */
    @RetailAction(action = "c")
    private void closeApp(final PluginArgs jrArgs) {
        jrArgs.getSink().onClose();
    }

    /**
     * The delegate keeps this callback open, and the first such call also becomes the target for
     * queued results.
     */
    @RetailAction(action = "ll")
    private void subscribe(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        jrArgs.getSink().onSubscribe(callbackContext.getCallbackId());
    }

    /**
     * Web payment results come back through a CallbackAdapter that ties the delegate to this
     * call's id.
     */
    @RetailAction(action = "z")
    private void startWebPayment(final PluginArgs jrArgs) {
        final JsonObject args = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        ServiceLocator.webPaymentController.startWebPayment(args.getString("url"),
                newSession(sink, callbackContext.getCallbackId()));
    }

    @RetailAction(action = "y")
    private void cancelWebPayment(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        ServiceLocator.webPaymentController.cancelWebPayment(newSession(sink, callbackContext.getCallbackId()));
    }

    /**
     * Overwrites "merchantIdentifier" in the caller's argument object with the four-character
     * string "null", not a JSON null, before submitting.
     */
    @RetailAction(action = "ff")
    private void startPayment(final PluginArgs jrArgs) {
        final JsonObject args = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        args.putString("merchantIdentifier", "null");
        ServiceLocator.paymentFlow.submit(args,
                newSession(sink, callbackContext.getCallbackId()));
    }

    /**
     * Hands the arguments to the payment flow's resume method with a fresh adapter for this call's
     * id.
     */
    @RetailAction(action = "gg")
    private void cancelPayment(final PluginArgs jrArgs) {
        final JsonObject args = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();
        final CallbackDelegate sink = jrArgs.getSink();

        ServiceLocator.paymentFlow.resume(args,
                newSession(sink, callbackContext.getCallbackId()));
    }

    /**
     * Copies each option into an intent extra under the same key it arrived with; headers are
     * serialised to a JSON string and added only when present. OK is sent right after the activity
     * starts, so the reply does not wait for the browser to close.
     */
    @RetailAction(action = "showInAppBrowser")
    private void openInAppBrowser(final PluginArgs jrArgs) {
        final JsonObject args = jrArgs.getArgs();
        final CallbackContext callbackContext = jrArgs.getCallback();

        final String url = args.getString("url");
        final String title = args.getString("title");
        final String textColor = args.getString("textColor");
        final String backgroundColor = args.getString("backgroundColor");
        final Boolean showToolbar = args.getBoolean("showToolBar");
        final String textFont = args.getString("textFont");
        final String closeAria = args.getString("ariaClose");
        final String backAria = args.getString("ariaBack");
        final String forwardAria = args.getString("ariaForward");
        final JsonObject httpHeaders = args.getObject("HTTPHeaders");

        final Intent intent = new Intent(cordova.getActivity(), InAppBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("textColor", textColor);
        intent.putExtra("backgroundColor", backgroundColor);
        intent.putExtra("showToolBar", showToolbar);
        intent.putExtra("textFont", textFont);
        intent.putExtra("ariaClose", closeAria);
        intent.putExtra("ariaBack", backAria);
        intent.putExtra("ariaForward", forwardAria);
        if (httpHeaders != null) {
            intent.putExtra("HTTPHeaders", httpHeaders.toJsonString());
        }

        cordova.getActivity().startActivity(intent);

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Reads one application metadata entry into a JSON object; a missing entry gives an empty
     * string. A JSON put failure is only reported, and success is still sent with whatever the
     * object holds.
     */
    @RetailAction(action = "nn")
    public void getHockeyAppConfig(final PluginArgs jrArgs) {
        final CallbackContext callbackContext = jrArgs.getCallback();

        final JSONObject envVars = new JSONObject();

        try {
            envVars.put("hockeyAppId", getMetaData("hockey.appId"));
        } catch (JSONException e) {
            ServiceLocator.errorListener.onErrorWithException("HockeyApp", e);
        }

        callbackContext.success(envVars.toString());
    }

    /**
     * Returns an empty object either way; only the choice between the success and failure channel
     * says whether the flag in "value" is enabled.
     */
    @RetailAction(action = "kk")
    public void checkFeatureFlag(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackDelegate sink = jrArgs.getSink();
        final CallbackContext callbackContext = jrArgs.getCallback();
        boolean isEnabled = ServiceLocator.activationLedger.isEnabled(methodArgs.getObject("value"));

        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        if (isEnabled) {
            sink.onSuccess(result, callbackContext.getCallbackId());
        } else {
            sink.onFailure(result, callbackContext.getCallbackId());
        }
    }

    /**
     * Returns the ledger's flag string under "value".
     */
    @RetailAction(action = "jj")
    public void getFeatureFlags(final PluginArgs jrArgs) {
        final JsonObject methodArgs = jrArgs.getArgs();
        final CallbackDelegate sink = jrArgs.getSink();
        final CallbackContext callbackContext = jrArgs.getCallback();

        String flags = ServiceLocator.activationLedger.getFlags();
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        result.putString("value", flags);
        sink.onSuccess(result, callbackContext.getCallbackId());
    }

    /**
     * Every reply except onClose is posted to the main thread through fileStore. Results must be
     * JsonObjectWrapper instances, because the raw JSON is unwrapped by cast; any other JsonObject
     * implementation throws ClassCastException there. The identifier argument is not used: each
     * delegate is bound to the callback it was created for.
     */
    private CallbackDelegate createCallbackSink(final CallbackContext callbackContext) {
        return new CallbackDelegate() {
            @Override
            public void onSuccess(final JsonObject result, final String identifier) {
                ServiceLocator.fileStore.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackContext.success(((JsonObjectWrapper) result).getJson());
                    }
                });
            }

            @Override
            public void onFailure(final JsonObject result, final String identifier) {
                ServiceLocator.fileStore.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackContext.error(((JsonObjectWrapper) result).getJson());
                    }
                });
            }

            // Remembers the callback if none is held yet, then sends an empty OK result with the
            // callback kept open so later results can still arrive on it.
            @Override
            public void onSubscribe(final String identifier) {
                ServiceLocator.fileStore.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rememberCallback(callbackContext);
                        sendCallbackResult(ServiceLocator.jsonFactory.newObject(), callbackContext);
                    }
                });
            }

            @Override
            public void onClose() {
                finishActivity();
            }

        };
    }

    /**
     * setKeepCallback(true) leaves the web-side callback registered, so the same callback can
     * receive many results.
     */
    private void sendCallbackResult(final JsonObject data, final CallbackContext callbackContext) {
        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, ((JsonObjectWrapper) data).getJson());
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Only the first subscriber is stored and registered as the queue's sink; later subscriptions
     * still get their empty kept-open reply but receive no queued messages.
     */
    private void rememberCallback(final CallbackContext callbackContext) {
        if (callback == null) {
            callback = callbackContext;
            ServiceLocator.messageQueue.setSink(this);
        }
    }


    /**
     * Per-call bundle of callback, parsed arguments and delegate, passed as the single parameter
     * that every RetailAction method takes.
     */
    private class PluginArgs {

        private CallbackContext callback;
        private JsonObject args;
        private CallbackDelegate sink;

        public PluginArgs(final CallbackContext callback,
                          final JsonObject args,
                          final CallbackDelegate sink) {
            this.callback = callback;
            this.args = args;
            this.sink = sink;
        }

        public CallbackContext getCallback() {
            return callback;
        }

        public JsonObject getArgs() {
            return args;
        }

        public CallbackDelegate getSink() {
            return sink;
        }
    }

    /**
     * Only the first element of the Cordova argument array is used. An empty array, or a first
     * element that is not an object, yields null, which handlers that read arguments will then
     * dereference. For example [{"key":"k"}] becomes a wrapper around {"key":"k"}.
     */
    private JsonObject parseArgs(JSONArray args) {
        if (args.length() == 0) {
            return null;
        }

        try {
            return new JsonObjectWrapper(args.getJSONObject(0));
        } catch (JSONException e) {
            return null;
        }
    }

    private void finishActivity() {
        cordova.getActivity().finish();
    }

    /**
     * Adapts the delegate and callback id to the ResultListener that the payment controllers
     * expect.
     */
    private ResultListener newSession(final CallbackDelegate sink,
                                      final String identifier) {
        return new CallbackAdapter(sink, identifier);
    }

    /**
     * Called by the message queue once rememberCallback has registered this plugin; posts each
     * result on the main thread to the first subscribed callback and keeps it open.
     */
    @Override
    public void onResult(final JsonObject result) {
        ServiceLocator.fileStore.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sendCallbackResult(result, callback);
            }
        });
    }

    /**
     * Returns the named manifest metadata string, or "" when there is no metadata bundle, no such
     * key, or any exception. GET_META_DATA is needed for metaData to be filled in at all.
     */
    private String getMetaData(String name) {
        try {
            final Context context = cordova.getActivity();
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager
                    .GET_META_DATA);
            final Bundle bundle = ai.metaData;
            if (bundle == null) {
                return "";
            }

            final String value = bundle.getString(name);

            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Creates the remote logger only when a non-empty token is configured and creation does not
     * throw; otherwise both reporters receive a null logger. Either way statusListener and
     * errorListener are always assigned.
     */
    private void initLoggers(final Context context) {
        final RequestParamsFactory paramsFactory = new RequestParamsFactory();

        final String token = getMetaData("log.token");

        RemoteLogger logger = null;
        if (token.length() > 0) {
            try {
                logger = RemoteLogger.create(context, false, true, false, null, 0, token, false);
            } catch (Exception e) {
            }
        }

        ServiceLocator.statusListener = new HttpErrorReporter(logger, paramsFactory);
        ServiceLocator.errorListener = new ErrorReporter(logger, paramsFactory);
    }

    /**
     * Casts each element to String; a non-string element throws ClassCastException, and an empty
     * input gives an empty array.
     */
    private String[] toStringArray(final Object[] values) {
        final String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = (String) values[i];
        }
        return strings;
    }

    /**
     * Links that arrive while the activity is already running go through the same handling as the
     * launch intent.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        handleIntent(intent);
    }

    /**
     * Allows requests under one fixed maps host prefix; returning null for every other URL leaves
     * the decision to Cordova's other plugins and default policy.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {

        if (url.startsWith("https://maps.googleapis.com")) {
            return true;
        }
        return null;
    }

    /**
     * Only VIEW intents carrying a data string are passed to the link handler, with null as its
     * second argument.
     */
    private void handleIntent(final Intent intent) {
        if (null != intent) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
                ServiceLocator.pairFilter.handleLink(intent.getDataString(), null);
            }
        }
    }

    /**
     * Gives the migrator the older RSA-backed store, the new encrypted key-value store and the
     * error listener, and runs it synchronously through a startup runner.
     */
    private void migrateStorage() {
        final RsaSecureStore previousKeyValueStore =
                new RsaSecureStore(cordova.getActivity());

        final StorageMigrator migrator = new StorageMigrator(
                previousKeyValueStore,
                ServiceLocator.keyValueStore,
                ServiceLocator.errorListener);

        final StartupRunner startupRunner = new StartupRunner();
        startupRunner.addTask(migrator);

        startupRunner.runAll();
    }

    /**
     * Prepares content lazily on the first read and caches its directory URL in baseUrl. The
     * original URI is recovered with fromPluginUri, and everything after "android_asset/www/jrd/"
     * is appended to that directory: ".../android_asset/www/jrd/js/app.js" becomes baseUrl +
     * "/js/app.js".
     */
    @Override
    public CordovaResourceApi.OpenForReadResult handleOpenForRead(final Uri uri) throws IOException {
        if (baseUrl == null) {
            contentManager.prepare();
            baseUrl = "file://" + contentManager.getFile().getAbsolutePath();
        }

        final Uri newUri = fromPluginUri(uri);
        final String path = newUri.toString().split("android_asset/www/jrd/")[1];
        final String url = baseUrl + "/" + path;

        return webView.getResourceApi().openForRead(Uri.parse(url), true);
    }

    /**
     * Wrapping paths that contain "/jrd/" as plugin URIs makes Cordova route their reads to
     * handleOpenForRead; "about:blank" and every other URI are returned unchanged.
     */
    @Override
    public Uri remapUri(final Uri uri) {
        if (uri.toString().equals("about:blank")) {
            return uri;
        }

        if (uri.getPath() != null && uri.getPath().contains("/jrd/")) {
            return toPluginUri(uri);
        }

        return uri;
    }
}
