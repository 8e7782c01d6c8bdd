/*
 * Builds one OkHttp client with fixed timeouts on the first getClient call and returns that same
 * client afterwards. On devices older than Lollipop, it installs a socket factory that limits each
 * TLS socket to TLSv1.2. That factory is backed by the platform's default X509 trust manager.
 */
package com.belsavik.android.network;

import android.os.Build;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    private OkHttpClient client;

    OkHttpClient getClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        if (client == null) {
            client = createClient();
        }

        return client;
    }

    private OkHttpClient createClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(75, TimeUnit.SECONDS)
                .writeTimeout(75, TimeUnit.SECONDS);

        // Check device version and if it requires TLS 1.2 enforcement.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The same manager goes into the SSLContext inside TlsSocketFactory and is also passed
            // to the builder, so both rely on one set of trusted roots.
            final X509TrustManager trustManager = loadDefaultTrustManager();
            final TrustManager[] trustManagers = {trustManager};
            builder.sslSocketFactory(new TlsSocketFactory(trustManagers), trustManager);
        }
        return builder.build();
    }

    private X509TrustManager loadDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory load the platform's default trusted
        // certificates.
        factory.init((KeyStore) null);

        for (final TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }

        // Reached only when the default algorithm yields no X509 manager; this unchecked exception
        // escapes getClient in addition to the declared ones.
        throw new IllegalStateException("Failed to find an X509TrustManager for the default " +
                                        "trust manager algorithm.");
    }
}
