/*
 * Creates fresh, unshared service objects from the globals held in ServiceLocator. Each method
 * reads the locator's static fields at call time and builds a new instance, so nothing is cached
 * and the locator must be populated beforehand; a field that is still null at that point is passed
 * along as null. createLoginHandler calls createRequestBuilder and createAccountStore, so each
 * login handler gets its own request builder and account store, while the session store, service
 * client and cipher engine are the shared ones.
 */
package com.belsavik.core;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.AccountStore;
import com.belsavik.core.account.LoginHandler;
import com.belsavik.core.account.LoginManager;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.app.encoding.activation.ActivationStoreImpl;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.network.request.DefaultUrlBuilder;
import com.belsavik.network.request.RequestBuilder;
import com.belsavik.network.request.UrlBuilder;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.DeviceAuthCallback;
import com.belsavik.e.i.domain.DomainJsonWriter;
import com.belsavik.e.i.domain.DomainWriter;

/**
 * Builds services and wires up their dependencies
 */
public class ServiceFactory {
    public static RequestBuilder createRequestBuilder() {
        // Wires the shared JSON factory, string store, config, session store and clock into a new
        // builder on every call.
        return new RequestBuilder(
                ServiceLocator.jsonFactory,
                ServiceLocator.stringStore,
                ServiceLocator.appConfig,
                ServiceLocator.sessionStore,
                ServiceLocator.clock
        );
    }

    public static UrlBuilder createUrlBuilder() {
        // The URL builder depends only on the configured build brand, which is read when this
        // method is called.
        return new DefaultUrlBuilder(ServiceLocator.appConfig.getBuildBrand());
    }

    public static DeviceAuthCallback createRequest(final String url,
                                                   final JsonObject data,
                                                   final CallbackDelegate delegate,
                                                   final String tag) {
        // Each request gets its own DeviceAuthCallback, which holds the current service client and
        // login handler alongside the caller's URL, payload, delegate and tag.
        return new DeviceAuthCallback(
                ServiceLocator.serviceClient,
                ServiceLocator.loginHandler,
                url,
                data,
                delegate,
                tag
        );
    }

    public static LoginHandler createLoginHandler() {
        return new LoginManager(
                ServiceLocator.stringStore,
                ServiceLocator.serviceClient,
                ServiceLocator.cipherEngine,
                ServiceLocator.jsonFactory,
                createRequestBuilder(),
                ServiceLocator.sessionStore,
                createAccountStore(),
                ServiceLocator.userAccountHolder
        );
    }

    public static DomainWriter createDomainWriter() {
        return new DomainJsonWriter(ServiceLocator.jsonFactory);
    }

    /**
     * The account store and the activation store both sit on the same shared key-value store
     * instance.
     */
    public static AccountRepository createAccountStore() {
        return new AccountStore(ServiceLocator.keyValueStore, ServiceLocator.jsonFactory);
    }

    public static ActivationStore createActivationStore() {
        return new ActivationStoreImpl(ServiceLocator.keyValueStore, ServiceLocator.jsonFactory);
    }
}
