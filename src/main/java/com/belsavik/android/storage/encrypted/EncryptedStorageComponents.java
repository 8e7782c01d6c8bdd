package com.belsavik.android.storage.encrypted;

import android.content.Context;

import com.belsavik.android.io.FileHelper;
import com.belsavik.android.storage.encrypted.AesCipher.AesCipherFactory;
import com.belsavik.android.storage.encrypted.AesKeyGenerator.AesKeyGeneratorFactory;
import com.belsavik.android.storage.encrypted.Sha256Digest.Sha256DigestFactory;
import com.belsavik.core.ServiceLocator;

public class EncryptedStorageComponents {

    private final Context context;
    private final FileHelper componentContext;
    private EncryptedFileStore fileStore;
    private AesCipherFactory cipherFactory;
    private AesKeyGeneratorFactory keyGeneratorFactory;
    private EncryptedStorage encryptedStorage;
    private Sha256DigestFactory digestFactory;
    private SecretKeyManager keyVault;
    private KeyStoreOpener defaultKeyStore;
    private ObfuscatedStore keyRepository;
    private SaltSource keyDerivation;
    private FileContentStore preferences;
    private NameObfuscator keyedStorage;

    public EncryptedStorageComponents(
            final Context context,
            final FileHelper componentContext
    ) {
        this.context = context;
        this.componentContext = componentContext;
    }

    public EncryptedFileStore getFileStore() {
        if (fileStore == null) {
            fileStore = new EncryptedFileStore(
                    getEncryptedStorage(),
                    ServiceLocator.errorListener,
                    getKeyVault(),
                    getKeyGeneratorFactory(),
                    getCipherFactory()
            );
        }

        return fileStore;
    }

    private AesCipherFactory getCipherFactory() {
        if (cipherFactory == null) {
            cipherFactory = new AesCipherFactory(ServiceLocator.errorListener);
        }
        return cipherFactory;
    }

    private AesKeyGeneratorFactory getKeyGeneratorFactory() {
        if (keyGeneratorFactory == null) {
            keyGeneratorFactory = new AesKeyGeneratorFactory(ServiceLocator.errorListener);
        }

        return keyGeneratorFactory;
    }

    private EncryptedStorage getEncryptedStorage() {
        if (encryptedStorage == null) {
            encryptedStorage = new EncryptedStorage(
                    getKeyRepository(),
                    getKeyDerivation()
            );
        }
        return encryptedStorage;
    }

    private Sha256DigestFactory getDigestFactory() {
        if (digestFactory == null) {
            digestFactory = new Sha256DigestFactory(ServiceLocator.errorListener);
        }
        return digestFactory;
    }

    private SecretKeyManager getKeyVault() {
        if (keyVault == null) {
            keyVault = new SecretKeyManager(
                    getKeyGeneratorFactory(),
                    getEncryptedStorage(),
                    getDefaultKeyStore()
            );
        }
        return keyVault;
    }

    private KeyStoreOpener getDefaultKeyStore() {
        if (defaultKeyStore == null) {
            defaultKeyStore = new KeyStoreOpener();
        }
        return defaultKeyStore;
    }

    private ObfuscatedStore getKeyRepository() {
        if (keyRepository == null) {
            keyRepository = new ObfuscatedStore(
                    getPreferences(),
                    getKeyedStorage()
            );
        }
        return keyRepository;
    }

    private SaltSource getKeyDerivation() {
        if (keyDerivation == null) {
            keyDerivation = new SaltSource(
                    context.getPackageName(),
                    ServiceLocator.appConfig.getBuildBrand(),
                    ServiceLocator.transformer
            );
        }

        return keyDerivation;
    }

    private FileContentStore getPreferences() {
        if (preferences == null) {
            preferences = new FileContentStore(
                    context,
                    ServiceLocator.errorListener,
                    componentContext
            );
        }
        return preferences;
    }

    private NameObfuscator getKeyedStorage() {
        if (keyedStorage == null) {
            keyedStorage = new NameObfuscator(
                    getKeyDerivation(),
                    getDigestFactory(),
                    ServiceLocator.errorListener
            );
        }
        return keyedStorage;
    }

}
