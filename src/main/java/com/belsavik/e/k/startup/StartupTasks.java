/*
 * Factory methods for the built-in startup tasks, wiring them with ServiceLocator services; each
 * call returns a new task.
 */
package com.belsavik.e.k.startup;

import com.belsavik.core.ServiceFactory;
import com.belsavik.core.ServiceLocator;

public class StartupTasks {

    /**
     * The account store comes from ServiceFactory.createAccountStore() at each call, not from a
     * ServiceLocator field like the other dependencies.
     */
    public static StartupTask appInfoTask() {
        return new AppInfoChecker(
                ServiceLocator.cacheLoader,
                ServiceFactory.createAccountStore(),
                ServiceLocator.fileStore,
                ServiceLocator.jsonFactory
        );
    }

    public static StartupTask credentialsTask() {
        return new CredentialsCleanupTask(
                ServiceLocator.cacheLoader,
                ServiceFactory.createAccountStore(),
                ServiceLocator.fileStore,
                ServiceLocator.jsonFactory
        );
    }

    public static StartupTask tokenCleanupTask() {
        return new TokenCleanupTask(ServiceLocator.fileStore);
    }

}
