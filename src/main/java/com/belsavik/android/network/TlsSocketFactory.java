/*
 * An SSLSocketFactory that hands every socket creation to a factory from a TLS SSLContext built
 * with the given trust managers. It then limits each resulting SSL socket to the TLSv1.2 protocol
 * alone. Cipher suite queries pass straight through to the delegate. HttpClientFactory installs it
 * only on devices below Lollipop.
 */
package com.belsavik.android.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; all five createSocket overloads and both cipher suite queries
     * forward to it.
     */
    private SSLSocketFactory delegate;

    /**
     * Build the {@link TlsSocketFactory} with the given trust managers in order to enforce TLS 1.2 out of
     * the available protocols.
     *
     * @param trustManagers The trust managers to use to build an {@link SSLContext}.
     * @throws KeyManagementException   If a key management error occurs.
     * @throws NoSuchAlgorithmException If no {@link Provider} supports an {@link SSLContextSpi} implementation for TLS.
     */
    public TlsSocketFactory(final TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom make the context fall back to the installed
        // providers' defaults, so only the trust managers are chosen here.
        context.init(null, trustManagers, null);

        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final Socket socket,
                               final String host,
                               final int port,
                               final boolean autoClose
    ) throws IOException {
        // This overload layers TLS over an already connected socket; autoClose decides whether
        // closing the TLS socket also closes the underlying one.
        return enforceTls12(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return enforceTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort
    ) throws IOException {
        return enforceTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return enforceTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort
    ) throws IOException {
        return enforceTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Replaces the enabled protocol list rather than adding to it, so a server that offers only
     * older protocol versions fails the handshake. Sockets that are not SSLSockets, and null, are
     * returned unchanged.
     */
    private Socket enforceTls12(final Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }
}
