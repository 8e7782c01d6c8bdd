/*
 * Startup step that copies an app id and a device credentials file into the AccountRepository as
 * AppCredentials. It reads the app id from JSON and the credentials as bytes encoded by
 * CredentialEncoder, saves them, and deletes both files only after the repository returns an equal
 * value. If the app-information entry is absent, or the app id cannot be read, it does nothing.
 */
package com.belsavik.e.k.startup;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.AppCredentials;
import com.belsavik.e.cache.CacheLoader;
import com.belsavik.app.config.FileStore;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.util.CredentialEncoder;

public class AppInfoChecker implements StartupTask {
    private final CacheLoader cacheLoader;
    private final AccountRepository accountRepository;
    private final FileStore preferenceStore;
    private final JsonFactory jsonFactory;

    public AppInfoChecker(CacheLoader cacheLoader, AccountRepository accountRepository, FileStore preferenceStore, JsonFactory jsonFactory) {
        this.cacheLoader = cacheLoader;
        this.accountRepository = accountRepository;
        this.preferenceStore = preferenceStore;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public void execute() {
        if (!preferenceStore.exists("app-information")) {
            return;
        }

        // Each reader turns any exception into null, so a corrupt file does not abort startup
        // here.
        String appId = readAppId();
        // The credentials blob may be null; a readable app id is enough to save.
        String credentialsBlob = readCredentialsBlob();

        if (appId != null) {
            AppCredentials appCredentials = new AppCredentials(appId, credentialsBlob);
            accountRepository.setDeviceAccount(appCredentials);

            // Reading the value back and comparing catches a save that did not take effect; on a
            // mismatch both files are kept.
            if(appCredentials.equals(accountRepository.getDeviceAccount())) {
                // only destroy the retrieval credentials if we managed to save them
                preferenceStore.delete("app-information");
                preferenceStore.delete("device-credentials");
            }
        }
    }

    private String readAppId() {
        try {
            byte[] bytes = cacheLoader.load("app-information");
            JsonObject json = jsonFactory.parseObject(new String(bytes, "UTF-8"));
            // Expects the app id nested under the key "0", as in {"0":{"appId":...}}; any load,
            // decoding or lookup error returns null.
            return json.getObject("0").getString("appId");
        } catch (Exception exception) {
            return null;
        }
    }

    //returns null if file not found or invalid
    private String readCredentialsBlob() {
        if (!preferenceStore.exists("device-credentials")) {
            return null;
        }

        try {
            return CredentialEncoder.encode(cacheLoader.load("device-credentials"));
        } catch (Exception exception) {
            return null;
        }
    }
}
