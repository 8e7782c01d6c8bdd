/*
 * Stand-in for the ticketing backend, which can't be had here. It serves the app's encrypted
 * REST calls on 127.0.0.1 and an ephemeral port: it holds its own RSA-1024 key pairs for the
 * key indexes 0 (requests), 1 (payment details) and 2 (content bundles), installs and logs in
 * devices, and echoes any other request back under "request".
 */
package com.belsavik.backend;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketingBackend {
    private static final long HOUR = 60L * 60 * 1000;
    private static final BigInteger WORD = BigInteger.ONE.shiftLeft(32);

    private final RSAPublicKey[] publicKeys = new RSAPublicKey[3];
    private final RSAPrivateKey[] privateKeys = new RSAPrivateKey[3];
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<String> services = new ArrayList<>();
    private HttpServer server;

    public TicketingBackend() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        for (int i = 0; i < 3; i++) {
            KeyPair pair = generator.generateKeyPair();
            publicKeys[i] = (RSAPublicKey) pair.getPublic();
            privateKeys[i] = (RSAPrivateKey) pair.getPrivate();
        }
    }

    /** Starts serving; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The public half of key index i in the form AesCipher.loadKey reads. */
    public byte[] publicKey(int i) throws IOException {
        BigInteger modulus = publicKeys[i].getModulus();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(modulus.mod(WORD).modInverse(WORD).negate().mod(WORD).longValue());
        out.write(32);
        out.write(toBytes(modulus, 128));
        out.write(1);
        out.writeInt(publicKeys[i].getPublicExponent().intValue());
        return bytes.toByteArray();
    }

    /** The paths of the calls served so far. */
    public synchronized List<String> services() {
        return new ArrayList<>(services);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] message = exchange.getRequestBody().readAllBytes();
        AesCipher cipher = CipherFactory.create(false);
        byte[] response;
        try {
            JSONObject request = decrypt(message, cipher);
            response = encrypt(answer(exchange.getRequestURI().getPath(), request).toString(), cipher);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(response);
        }
    }

    /** Undoes the RSA block with key 0, then the AES part with the session key found in it. */
    private JSONObject decrypt(byte[] message, AesCipher cipher) throws JSONException {
        BigInteger block = new BigInteger(1, Arrays.copyOf(message, 128));
        System.arraycopy(toBytes(block.modPow(privateKeys[0].getPrivateExponent(), publicKeys[0].getModulus()), 128), 0, message, 0, 128);
        byte[] sessionKey = Arrays.copyOfRange(message, 1, 33);
        cipher.setKey(sessionKey, null);
        cipher.doFinal(false, message, 33, (message.length - 33) / 16);
        int length = new BigInteger(Arrays.copyOfRange(message, 33, 37)).intValue();
        return new JSONObject(new String(message, 37, length, StandardCharsets.UTF_8));
    }

    /** [length][JSON][zero padding], encrypted on from the request's cipher state. */
    private byte[] encrypt(String json, AesCipher cipher) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] message = new byte[(4 + text.length + 15) / 16 * 16];
        System.arraycopy(toBytes(BigInteger.valueOf(text.length), 4), 0, message, 0, 4);
        System.arraycopy(text, 0, message, 4, text.length);
        cipher.processBlocks(true, message, 0, message.length);
        return message;
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        services.add(path);
        if (path.endsWith("/device/install")) {
            String appId = "app-" + UUID.randomUUID();
            passwords.put(appId, request.getString("password"));
            return session(appId);
        }
        if (path.endsWith("/device/login")) {
            String appId = request.optString("appId");
            if (passwords.containsKey(appId) && passwords.get(appId).equals(request.optString("password"))) {
                return session(appId);
            }
            return new JSONObject().put("errorList",
                    new JSONArray().put(new JSONObject().put("code", "0007").put("module", "UserServiceError")));
        }
        JSONObject header = new JSONObject();
        String token = request.getJSONObject("header").optString("sessionToken");
        if (sessions.containsKey(token)) {
            header.put("sessionToken", token).put("sessionTokenExpiry", sessions.get(token));
        }
        return new JSONObject().put("request", request).put("header", header);
    }

    private JSONObject session(String appId) throws JSONException {
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + HOUR;
        sessions.put(token, expiry);
        return new JSONObject().put("appId", appId)
                .put("header", new JSONObject().put("sessionToken", token).put("sessionTokenExpiry", expiry));
    }

    /** The value's low size bytes, big-endian. */
    private static byte[] toBytes(BigInteger value, int size) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[size];
        int count = Math.min(size, bytes.length);
        System.arraycopy(bytes, bytes.length - count, result, size - count, count);
        return result;
    }
}
