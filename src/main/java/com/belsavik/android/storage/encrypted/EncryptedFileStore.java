/*
 * Stores string values as AES-encrypted files, with one random 256-bit key per folder. Each
 * folder's key is kept encrypted under a master key in the "Keys" folder, filed under the folder's
 * name, and is created on first use. Every stored file, whether a value or a key, holds a fresh
 * 16-byte IV followed by the CBC ciphertext; reads split that IV off before decrypting. Errors are
 * logged and returned as false or an error result rather than thrown.
 */
package com.belsavik.android.storage.encrypted;

import com.belsavik.android.storage.SecureKeyValueStore;
import com.belsavik.android.storage.encrypted.AesCipher.AesCipherFactory;
import com.belsavik.android.storage.encrypted.AesKeyGenerator.AesKeyGeneratorFactory;
import com.belsavik.app.request.ErrorListener;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generic implementation for creating, persisting and reading contents of encrypted file(s).
 * <p>
 * The class provides file encryption via AES. Each folder gets its own 256 bit key, which is stored encrypted
 * with a master key.
 */
public class EncryptedFileStore implements SecureKeyValueStore {

    private static final String TAG = "h";

    private final EncryptedStorageBackend store;
    private final ErrorListener logger;
    private final SecretKeyManager secretKeyManager;
    private final AesKeyGeneratorFactory keyGeneratorFactory;
    private final AesCipherFactory cipherFactory;

    /**
     * Created on first use and then reused for the life of the store.
     */
    private AesKeyGenerator keyGenerator256;
    private AesKeyGenerator keyGenerator128;
    private AesCipher masterCipher;

    @Override
    public boolean writeValue(final String folderName, final String filename, final String content) {
        if (folderName == null || filename == null || content == null) {
            return false;
        }

        try {
            final AesCipher cipher = getFileCipher(folderName);

            // The raw bytes of a fresh 128-bit key serve as the IV, so each write gets a new
            // 16-byte IV. The IV is saved with the ciphertext, so reads need no other record of
            // it.
            final SecretKey salt = getKeyGenerator128().generateKey();
            final byte[] initVector = salt.getEncoded();
            // For example, writing "hello" encrypts 5 UTF-8 bytes into 16 bytes of ciphertext, and
            // the saved file is 32 bytes.
            final byte[] encrypted = cipher.encrypt(content.getBytes("UTF-8"), initVector);

            return saveEncrypted(folderName, filename, encrypted, initVector);
        } catch (CryptoException | UnsupportedEncodingException e) {
            String msg = TAG + ": Failed saving file contents";
            logger.onErrorWithException(msg, e);
            return false;
        }
    }

    @Override
    public ValueResult<String> readValue(final String folderName, final String filename) {
        // -1. Get the encrypted bytes
        // 0. Fail fast if I don't have the file
        // 1. Create the file store cipher
        // 2. Decrypt the retrieved bytes
        // 3. Return the contents (as string) if all steps were successful
        try {
            // A backend error is passed on unchanged, before any cipher work is done.
            final ValueResult<byte[]> encryptedValueResult = store.loadBytes(folderName, filename);
            if (encryptedValueResult.hasError()) {
                return new ValueResult<String>(null, encryptedValueResult.getError());
            }

            final byte[] encryptedBytes = encryptedValueResult.getValue();
            // No bytes and no error means the file is absent, and the result then carries neither
            // value nor error, so callers can tell absent from failed.
            if (encryptedBytes == null) {
                return new ValueResult<String>(null, null);
            }

            // The cipher is built only after the file is known to exist; a folder with no key file
            // still gets a new key created and saved here.
            final AesCipher cipher = getFileCipher(folderName);
            final byte[] decrypted = decryptPayload(cipher, encryptedBytes);

            final String value = new String(decrypted, "UTF-8");

            return new ValueResult<>(value, null);
        } catch (CryptoException | UnsupportedEncodingException e) {
            String errorMsg = TAG + ": Failed getting file contents";
            logger.onErrorWithException(errorMsg, e);

            return new ValueResult<String>(null, errorMsg);
        }
    }


    @Override
    public boolean deleteValue(
        final String hashedRootName,
        final String hashedFilename
    ) {
        // Deletes only the value file; the folder's key in "Keys" stays.
        return store.deleteFile(hashedRootName, hashedFilename);
    }

    EncryptedFileStore(
            final EncryptedStorageBackend store,
            final ErrorListener logger,
            final SecretKeyManager secretKeyManager,
            final AesKeyGeneratorFactory keyGeneratorFactory,
            final AesCipherFactory cipherFactory
    ) {
        this.store = store;
        this.logger = logger;
        this.secretKeyManager = secretKeyManager;
        this.keyGeneratorFactory = keyGeneratorFactory;
        this.cipherFactory = cipherFactory;
    }

    private AesKeyGenerator getKeyGenerator256() throws CryptoException {
        if (keyGenerator256 == null) {
            keyGenerator256 = keyGeneratorFactory.createKey256();
        }

        return keyGenerator256;
    }

    private AesKeyGenerator getKeyGenerator128() throws CryptoException {
        if (keyGenerator128 == null) {
            keyGenerator128 = keyGeneratorFactory.createKey128();
        }

        return keyGenerator128;
    }

    /**
     * The master key is looked up first and created only when absent. The resulting cipher is
     * cached, so the key manager is consulted once per store.
     */
    private AesCipher getMasterCipher() throws CryptoException {
        if (masterCipher == null) {
            SecretKey masterKey = secretKeyManager.getKey("com.belsavik.talrovo.sdk.EncryptedFileStorageMasterKey");
            if (masterKey == null) {
                masterKey = secretKeyManager.getOrCreateKey("com.belsavik.talrovo.sdk.EncryptedFileStorageMasterKey");
            }

            masterCipher = cipherFactory.create(masterKey);
        }

        return masterCipher;
    }

    private AesCipher getFileCipher(final String folderName) throws CryptoException {
        final AesCipher fileCipher;

        // Key file keeps the encrypted file-password
        // Master cipher encrypts the file-password
        // Master key keeps the master cipher up and running
        final String keyFilename = folderName;
        // The folder's key lives in the "Keys" folder under the folder's own name, so all values
        // in one folder share one key.
        final ValueResult<byte[]> cryptorResult = store.loadBytes("Keys", keyFilename);
        if (cryptorResult.hasError()) {
            throw new CryptoException(cryptorResult.getError());
        }

        final byte[] encryptedKey = cryptorResult.getValue();
        final AesCipher masterCipher = getMasterCipher();
        final SecretKey encryptionKey;

        // With no key file yet, a new 256-bit folder key is generated, encrypted under the master
        // key with its own fresh IV, and saved before use. If saving fails, the call throws, so no
        // value is encrypted under a key that was not stored. The key file holds 16 IV bytes plus
        // 48 ciphertext bytes, 64 in all.
        if (encryptedKey == null) {
            encryptionKey = getKeyGenerator256().generateKey();

            final SecretKey initVector = getKeyGenerator128().generateKey();
            final byte[] initVectorBytes = initVector.getEncoded();
            final byte[] encrypted = masterCipher.encrypt(encryptionKey.getEncoded(), initVectorBytes);
            final boolean saved = saveEncrypted("Keys", keyFilename, encrypted, initVectorBytes);
            if (!saved) {
                throw new CryptoException("Failed saving.");
            }
        } else {
            final byte[] decrypted = decryptPayload(masterCipher, encryptedKey);
            // The 32 decrypted bytes are wrapped directly as an AES key.
            encryptionKey = new SecretKeySpec(decrypted, "AES");
        }

        fileCipher = cipherFactory.create(encryptionKey);

        return fileCipher;
    }

    private byte[] decryptPayload(final AesCipher cipher, final byte[] encryptedBytes) throws CryptoException {
        try {
            // Retrieve the unique salt that was used for encrypting the file contents. Its stored at the
            // start of the file.
            final int symmetricSizeBytes = getKeyGenerator128().getKeySize() / 8;
            final byte[] initVector = Arrays.copyOf(encryptedBytes, symmetricSizeBytes);
            final byte[] payLoad = Arrays.copyOfRange(encryptedBytes, symmetricSizeBytes, encryptedBytes.length);
            return cipher.decrypt(payLoad, initVector);
        } catch (Exception e) {
            throw new CryptoException("App tried to read an empty file.");
        }
    }

    private boolean saveEncrypted(final String folderName, final String filename, final byte[] encrypted, final byte[] initVector) {
        // The IV goes first; decryptPayload relies on this order.
        final byte[] bytes = ByteArrays.concat(initVector, encrypted);
        return store.saveBytes(folderName, filename, bytes);
    }
}
