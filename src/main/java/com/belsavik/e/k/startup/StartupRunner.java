/*
 * Holds startup tasks in a Vector and runs them in insertion order: app info, then credentials,
 * then token cleanup, then any added with addTask.
 */
package com.belsavik.e.k.startup;

import java.util.Vector;

public class StartupRunner {
    private final Vector startupTasks = new Vector();

    public StartupRunner() {
        startupTasks.add(StartupTasks.appInfoTask());
        startupTasks.add(StartupTasks.credentialsTask());
        startupTasks.add(StartupTasks.tokenCleanupTask());
    }

    public void addTask(StartupTask task) {
        startupTasks.add(task);
    }

    /**
     * An exception from one task propagates out of runAll and skips the tasks after it.
     */
    public void runAll() {
        for (int i = 0; i < startupTasks.size(); i++) {
            ((StartupTask)startupTasks.get(i)).execute();
        }
    }

}
