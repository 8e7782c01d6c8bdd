package com.belsavik.e.payload;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Collects PayloadChunks and encrypts them together into a single message using a key derived from the
 * sessionEncryptedKey
 */
public class MessageEncoder {

	/**
	 * Passed as the cipher to encryptMessage, which sets its key again on every call.
	 */
	private AesCipher cipher = CipherFactory.create(false);

	/**
	 * Built with no keys, so it loads nothing into AesCipher.
	 */
	private CipherEngine engine = new CipherEngine(new Vector());

	private byte[] sessionKey;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Returns all the PayloadChunks written to this encoder as a byte array
	 * 
	 * @return a byte array representing all the encoded PayloadChunks
	 */
	public byte[] getBytes() {
		return this.buffer.toByteArray();
	}

	/**
	 * Encode a LongValue into a PayloadChunk with the given attributeId
	 */
	public void writeChunk(int attributeId, long value) throws IOException {
		PayloadChunk chunk = PayloadChunk.ofLong(attributeId, value);
		this.buffer.write(chunk.encode());
	}

	/**
	 * Encode an IntValue into a PayloadChunk with the given attributeId
	 */
	public void writeChunk(int attributeId, int value) throws IOException {
		PayloadChunk chunk = PayloadChunk.ofInt(attributeId, value);
		this.buffer.write(chunk.encode());
	}

	/**
	 * Encrypts all written chunks in one go with a key derived from the sessionEncryptedKey
	 * 
	 * @return byte array representing the bitstring of this encoded payload
	 */
	public byte[] encrypt(byte[] sessionEncryptedKey) throws UnsupportedEncodingException {
		// Output is the 4-byte header followed by rotate(decoded body + 1-byte header + encrypted
		// message). The input needs at least 4 bytes, and the rest is read as UTF-8 text.
		byte[] header = getHeader(sessionEncryptedKey);
		byte[] payload = getBytes();
		byte[] encodedKey = decodeBody(sessionEncryptedKey);

		// This is a field, so concurrent encrypt calls on one encoder would overwrite each other's
		// key.
		sessionKey = deriveKey(sessionEncryptedKey);

		byte[] encryptedMessage = encryptBlock(payload);
		byte[] encryptedPayload = buildHeader();
		byte[] element = StringUtil.concat(encryptedPayload, encryptedMessage);
		byte[] elementToEncode = StringUtil.concat(encodedKey, element);

		return StringUtil.concat(header, StringUtil.rotate(elementToEncode, 0));
	}

	/**
	 * Returns the first 4 bytes of the sessionEncryptedKey
	 */
	public byte[] getHeader(byte[] sessionEncryptedKey) {
		byte[] header = new byte[4];

		System.arraycopy(sessionEncryptedKey, 0, header, 0, 4);

		return header;
	}

	/**
	 * Returns the body of sessionEncryptedKey without the header information and requires further decoding
	 */
	public byte[] getBody(byte[] sessionEncryptedKey) {
		byte[] body = new byte[sessionEncryptedKey.length - 4];

		System.arraycopy(sessionEncryptedKey, 4, body, 0, sessionEncryptedKey.length - 4);

		return body;
	}

	/**
	 * Encrypt the entire payload in one go
	 */
	private byte[] encryptBlock(byte[] payloadBuffer) {

		byte[] encryptedContent = this.engine.encryptMessage(sessionKey, payloadBuffer, cipher);

		return encryptedContent;

	}

	/**
	 * Decode the body of the sessionEncryptedKey
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] decodeBody(byte[] sessionEncryptedKey) throws UnsupportedEncodingException {
		byte[] body = getBody(sessionEncryptedKey);

		byte[] decodedKey = StringUtil.decode(new String(body, "UTF-8"));

		// A trailing zero byte following whole 128-byte blocks is dropped
		if (decodedKey.length % 128 == 1 && decodedKey[decodedKey.length - 1] == 0) {
			byte[] modifiedEncodedKey = new byte[decodedKey.length - 1];
			System.arraycopy(decodedKey, 0, modifiedEncodedKey, 0, modifiedEncodedKey.length);
			return modifiedEncodedKey;
		}

		return decodedKey;
	}

	/**
	 * Build header for this encrypted payload
	 */
	public byte[] buildHeader() {

		byte[] header = new byte[1];

		// Writes value 1 in the two-bit fields at bit offsets 6 and 4, and zero in the four bits
		// at offset 0.
		long bitField = 1;

		StringUtil.writeBits(header, bitField, 6, 2);
		StringUtil.writeBits(header, bitField, 4, 2);
		StringUtil.writeBits(header, 0L, 0, 4);

		return header;
	}

	/**
	 * Derives the session key from the middle 32 bytes of the decoded sessionEncryptedKey
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] deriveKey(byte[] sessionEncryptedKey) throws UnsupportedEncodingException {
		byte derivedKey[] = new byte[32];
		byte encodedKey[] = decodeBody(sessionEncryptedKey);

		// Takes the middle 32 bytes: a 256-byte body gives bytes 112..143. It needs at least 32
		// decoded bytes.
		System.arraycopy(encodedKey, encodedKey.length / 2 - 16, derivedKey, 0, 32);

		return derivedKey;
	}
}
