/*
 * Startup task that moves every entry listed under the legacy store's fixed root into the new
 * key-value store, keeping the same key. Each entry is read, then written, then deleted from the
 * legacy store. A failure at any step is logged and the loop moves on, so one bad entry does not
 * stop the rest.
 */
package com.belsavik.android.storage.migration;

import com.belsavik.android.storage.encrypted.ValueResult;
import com.belsavik.android.storage.rsa.RsaSecureStore;
import com.belsavik.app.request.ErrorListener;
import com.belsavik.e.k.startup.StartupTask;
import com.belsavik.app.storage.KeyValueStore;

import java.util.List;

public class StorageMigrator implements StartupTask {

    private static final String TAG = "a";

    private final RsaSecureStore legacyStore;
    private final KeyValueStore newStore;
    private final ErrorListener logger;

    public StorageMigrator(final RsaSecureStore legacyStore, final KeyValueStore newStore, final ErrorListener logger) {
        this.legacyStore = legacyStore;
        this.newStore = newStore;
        this.logger = logger;
    }

    @Override
    public void execute() {
        final String legacyRootName = "com.belsavik.android.platform.storage.ISecureKeyValueStore";

        final List<String> allFileNames = legacyStore.list(legacyRootName);
        for (final String legacyFilename : allFileNames) {
            final ValueResult<String> valueResult = legacyStore.readValue(legacyRootName, legacyFilename);
            if (valueResult.hasError()) {
                final String errorMessage = String.format("%s: Failed reading value from old file storage", TAG);
                logger.onError(errorMessage);
                continue;
            }

            final String content = valueResult.getValue();

            // A null legacy value reaches putValue, and if the new store is a
            // SecureStorageAdapter, that call deletes the key instead of writing it.
            final boolean write = newStore.putValue(legacyFilename, content);
            if (!write) {
                final String errorMessage = String.format("%s: Failed writing value to new file storage", TAG);
                logger.onError(errorMessage);
                // Skipping the delete after a failed write leaves the legacy entry in place, so a
                // later run lists it and tries again.
                continue;
            }

            final boolean delete = legacyStore.deleteValue(legacyRootName, legacyFilename);
            if (!delete) {
                final String errorMessage = String.format("%s: Failed deleting file from old file storage", TAG);
                logger.onError(errorMessage);
            }
        }
    }
}
