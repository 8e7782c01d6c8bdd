package com.belsavik.android.storage.encrypted;

import android.content.Context;

import com.belsavik.android.io.FileHelper;
import com.belsavik.android.storage.encrypted.AesCipher.AesCipherFactory;
import com.belsavik.android.storage.encrypted.AesKeyGenerator.AesKeyGeneratorFactory;
import com.belsavik.android.storage.encrypted.Sha256Digest.Sha256DigestFactory;
import com.belsavik.core.ServiceLocator;

public class EncryptedStorageComponents {

    private final Context context;
    private final FileHelper fileHelper;
    /**
     * Each of these stays null until its getter first runs; getFileStore is the only public
     * getter, and the rest exist to be wired into it.
     */
    private EncryptedFileStore fileStore;
    private AesCipherFactory cipherFactory;
    private AesKeyGeneratorFactory keyGeneratorFactory;
    private EncryptedStorage encryptedStorage;
    private Sha256DigestFactory digestFactory;
    private SecretKeyManager secretKeyManager;
    private KeyStoreOpener keyStoreOpener;
    private ObfuscatedStore obfuscatedStore;
    private SaltSource saltSource;
    private FileContentStore fileContentStore;
    private NameObfuscator nameObfuscator;

    public EncryptedStorageComponents(
            final Context context,
            final FileHelper fileHelper
    ) {
        this.context = context;
        this.fileHelper = fileHelper;
    }

    public EncryptedFileStore getFileStore() {
        if (fileStore == null) {
            // The first call builds the whole graph, including the salt source, which reads the
            // context's package name and the brand from ServiceLocator.appConfig, so that field
            // must already be set.
            fileStore = new EncryptedFileStore(
                    getEncryptedStorage(),
                    ServiceLocator.errorListener,
                    getSecretKeyManager(),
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
        // The file store and the secret key manager receive this one instance, so both apply the
        // same folder prefix.
        if (encryptedStorage == null) {
            encryptedStorage = new EncryptedStorage(
                    getObfuscatedStore(),
                    getSaltSource()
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

    private SecretKeyManager getSecretKeyManager() {
        if (secretKeyManager == null) {
            secretKeyManager = new SecretKeyManager(
                    getKeyGeneratorFactory(),
                    getEncryptedStorage(),
                    getKeyStoreOpener()
            );
        }
        return secretKeyManager;
    }

    private KeyStoreOpener getKeyStoreOpener() {
        if (keyStoreOpener == null) {
            keyStoreOpener = new KeyStoreOpener();
        }
        return keyStoreOpener;
    }

    private ObfuscatedStore getObfuscatedStore() {
        if (obfuscatedStore == null) {
            obfuscatedStore = new ObfuscatedStore(
                    getFileContentStore(),
                    getNameObfuscator()
            );
        }
        return obfuscatedStore;
    }

    private SaltSource getSaltSource() {
        if (saltSource == null) {
            // The package name, build brand and transformer reference are captured once here; a
            // later reassignment of the ServiceLocator fields does not reach the cached salt
            // source.
            saltSource = new SaltSource(
                    context.getPackageName(),
                    ServiceLocator.appConfig.getBuildBrand(),
                    ServiceLocator.transformer
            );
        }

        return saltSource;
    }

    private FileContentStore getFileContentStore() {
        if (fileContentStore == null) {
            fileContentStore = new FileContentStore(
                    context,
                    ServiceLocator.errorListener,
                    fileHelper
            );
        }
        return fileContentStore;
    }

    private NameObfuscator getNameObfuscator() {
        if (nameObfuscator == null) {
            // Shares the salt source with EncryptedStorage, so both derive names from the same
            // values.
            nameObfuscator = new NameObfuscator(
                    getSaltSource(),
                    getDigestFactory(),
                    ServiceLocator.errorListener
            );
        }
        return nameObfuscator;
    }

}
