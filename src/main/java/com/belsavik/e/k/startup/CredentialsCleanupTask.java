/*
 * Startup step that copies a username and an account identifier, kept in separate JSON files, into
 * the AccountRepository as a UserAccount and then deletes those files. It runs only when both
 * files exist; if either value cannot be read, the files are deleted without saving.
 */
package com.belsavik.e.k.startup;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.UserAccount;
import com.belsavik.e.cache.CacheLoader;
import com.belsavik.app.config.FileStore;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class CredentialsCleanupTask implements StartupTask {
    private final CacheLoader cacheLoader;
    private final AccountRepository accountStore;
    private final FileStore preferenceStore;
    private final JsonFactory jsonFactory;

    public CredentialsCleanupTask(CacheLoader cacheLoader, AccountRepository accountStore, FileStore preferenceStore, JsonFactory jsonFactory) {
        this.cacheLoader = cacheLoader;
        this.accountStore = accountStore;
        this.preferenceStore = preferenceStore;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public void execute() {

        if (!(preferenceStore.exists("username")
                && preferenceStore.exists("accountIdentifier"))) {
            return;
        }

        // Both readers return null on any exception, which sends execution to the delete-only
        // branch below.
        String username = readUsername();
        String accountId = readAccountIdentifier();

        if (username == null || accountId == null) {
            clearCredentials();
            return;
        }

        // The account is saved first, then compared with what the repository returns before any
        // deletion.
        UserAccount account = new UserAccount(username, accountId);
        accountStore.setUserAccount(account);

        // only clear the old entries once the account was saved
        if(account.equals(accountStore.getUserAccount())) {
            clearCredentials();
        }
    }

    private String readUsername() {
        return readField("username", "username");
    }

    private String readAccountIdentifier() {
        return readField("accountIdentifier", "accountIdentifier");
    }

    /**
     * Each file holds a JSON object whose key matches the file name, e.g. file username containing
     * {"username":"u1"}; a load, decoding or parse error returns null.
     */
    private String readField(String fieldName, String filename) {
        try {
            byte[] bytes = cacheLoader.load(filename);
            JsonObject json = jsonFactory.parseObject(new String(bytes, "UTF-8"));
            return json.getString(fieldName);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Deletes both files together, so this task does not leave half of the pair behind.
     */
    private void clearCredentials() {
        preferenceStore.delete("username");
        preferenceStore.delete("accountIdentifier");
    }
}
