/*
 * A global registry of the app's shared services, held in public static fields that any code may
 * read or replace. Six fields get defaults here: config, file cache, payload encoder, action
 * matcher, session manager and system clock. The rest start null and must be assigned by setup
 * code before ServiceFactory or other readers use them. initialise installs the cipher source and
 * builds the cipher engine, so cipherEngine stays null until it has run.
 */
package com.belsavik.core;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.LoginHandler;
import com.belsavik.core.account.SessionManager;
import com.belsavik.core.account.SessionStore;
import com.belsavik.core.account.UserAccountHolder;
import com.belsavik.e.url.ActionFilter;
import com.belsavik.e.url.ActionMatcher;
import com.belsavik.core.action.DefaultActionMatcher;
import com.belsavik.e.url.DefaultParams;
import com.belsavik.e.url.PairFilter;
import com.belsavik.core.activation.ActivationLedger;
import com.belsavik.core.appid.StringStore;
import com.belsavik.e.cache.CacheLoader;
import com.belsavik.e.cache.FileCache;
import com.belsavik.clock.Clock;
import com.belsavik.clock.SystemClock;
import com.belsavik.app.config.AppConfig;
import com.belsavik.app.config.Executor;
import com.belsavik.app.config.FileStore;
import com.belsavik.app.config.Labeled;
import com.belsavik.app.config.Pausable;
import com.belsavik.app.config.Rules;
import com.belsavik.app.config.Startable;
import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.e.crypto.CipherSource;
import com.belsavik.e.crypto.Transformer;
import com.belsavik.app.encoding.Encoder;
import com.belsavik.app.encoding.PayloadEncoder;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.app.request.ErrorListener;
import com.belsavik.app.request.ResultListener;
import com.belsavik.network.request.ServiceClient;
import com.belsavik.e.i.callback.ResponseCallback;
import com.belsavik.app.storage.KeyValueStore;
import com.belsavik.e.callback.ActionValidator;
import com.belsavik.webpayment.PaymentFlow;
import com.belsavik.webpayment.WebPaymentController;
import com.belsavik.tables.Tables;

import java.util.Vector;

public class ServiceLocator {
    public static AppConfig appConfig = new AppConfig();
    public static Executor executor;
    public static KeyValueStore keyValueStore;
    public static FileStore fileStore;
    public static Rules rules = null;
    public static CacheLoader cacheLoader = new FileCache();
    public static CipherEngine cipherEngine = null;
    public static Transformer transformer;
    public static CipherSource cipherSource;
    public static Encoder encoder = new PayloadEncoder();
    public static ErrorListener errorListener;
    public static ResultListener statusListener;
    public static JsonFactory jsonFactory;
    public static ResponseCallback messageQueue;
    public static Pausable pausable;
    public static Startable startable;
    public static PaymentFlow paymentFlow;
    public static Labeled labeled;
    public static WebPaymentController webPaymentController;

    public static ActionFilter actionFilter = null;
    /**
     * The first argument is the four-character string "null", not a null reference.
     */
    public static ActionMatcher actionMatcher = new DefaultActionMatcher("null", new DefaultParams());
    public static PairFilter pairFilter = null;
    public static ServiceClient serviceClient = null;
    public static LoginHandler loginHandler;
    public static UserAccountHolder userAccountHolder;
    /**
     * SessionManager reads keyValueStore, jsonFactory, errorListener, fileStore,
     * userAccountHolder, accountRepository and messageQueue from this class, so those must be set
     * before sessions are stored, loaded or cleared.
     */
    public static SessionStore sessionStore = new SessionManager();
    public static ActivationLedger activationLedger;
    public static ActionValidator actionValidator;
    public static AccountRepository accountRepository;
    public static Clock clock = new SystemClock();
    public static ActivationStore activationStore;
    public static StringStore stringStore;

    /**
     * Replaces the cipher source and resets it, then replaces the cipher engine with one built
     * from three tables; calling it again discards the previous engine.
     */
    public static void initialise(final CipherSource source) {
        cipherSource = source;
        cipherSource.reset();

        // insertElementAt at an index equal to the current size appends, so the vector holds
        // first, third and second at indices 0, 1 and 2. The engine receives that order, not the
        // order the table names suggest.
        final Vector orderedTables = new Vector(3);
        orderedTables.insertElementAt(Tables.FIRST_TABLE, 0);
        orderedTables.insertElementAt(Tables.THIRD_TABLE, 1);
        orderedTables.insertElementAt(Tables.SECOND_TABLE, 2);
        cipherEngine = new CipherEngine(orderedTables);
    }
}
