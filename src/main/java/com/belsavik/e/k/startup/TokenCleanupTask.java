/*
 * Deletes the "pi" and then the "token" preference entries on every run, with no condition and no
 * check that the deletes worked.
 */
package com.belsavik.e.k.startup;

import com.belsavik.app.config.FileStore;

public class TokenCleanupTask implements StartupTask {
    private final FileStore preferenceStore;

    public TokenCleanupTask(FileStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    @Override
    public void execute() {
        clearPi();

        clearToken();
    }

    private void clearPi() {
        preferenceStore.delete("pi");
    }

    private void clearToken() {
        preferenceStore.delete("token");
    }
}
