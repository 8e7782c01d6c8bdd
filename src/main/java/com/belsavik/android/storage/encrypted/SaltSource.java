package com.belsavik.android.storage.encrypted;

import com.belsavik.e.crypto.Transformer;
import com.belsavik.util.CredentialEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Derives the obfuscated package name and client secret that scope the encrypted storage.
 */
class SaltSource {

    private final String packageName;
    private final String clientSecret;
    private final Transformer encoder;

    SaltSource(final String packageName, final String clientSecret, final Transformer encoder) {
        this.packageName = packageName;
        this.clientSecret = clientSecret;
        this.encoder = encoder;
    }

    String getObfuscatedPackageName() {
        return obfuscate(packageName);
    }

    String getObfuscatedClientSecret() {
        return obfuscate(clientSecret);
    }

    String getSalt() {
        return getObfuscatedClientSecret();
    }

    /**
     * Nothing is cached, so each getter runs the transform again. A null package name or secret
     * throws NullPointerException here.
     */
    private String obfuscate(final String value) {
        return CredentialEncoder.encode(encoder.transform(value.getBytes(StandardCharsets.UTF_8)));
    }
}
