package com.belsavik.e.crypto;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.belsavik.core.ServiceLocator;

import java.util.Vector;

/**
 * CipherEngine is used to encrypt and decrypt messages/payload
 */
public class CipherEngine {

	/**
	 * Used only to absorb source keys and draw random bytes and ints. Payload encryption always
	 * uses the caller's cipher.
	 */
	private AesCipher cipher;

	/**
	 * Creation for the CipherEngine that loads the given keys if none are loaded yet and instantiates a cipher
	 * 
	 * @param keys
	 */
	public CipherEngine(Vector keys) {

		// Keys are loaded once per process. Once montgomeryInverses is set, later engines ignore
		// their vector, and an empty vector loads nothing.
		if (AesCipher.montgomeryInverses == null) {
			for (int i = 0; i < keys.size(); i++) {
				byte[] currentKey = (byte[]) keys.elementAt(i);
				AesCipher.loadKey(currentKey);
			}
		}

		this.cipher = CipherFactory.create(false);
		this.cipher.setKey(null, null);
	}

	/**
	 * Encrypt a payload with a newly generated key and post-process the result in place from the given offset
	 * 
	 * @param payload
	 * @param paymentCipher
	 * @param offset
	 * @return the encrypted payload
	 */
	public byte[] encryptWithOffset(byte[] payload, AesCipher paymentCipher, int offset) {
		byte[] encrypted = encryptPayload(generateKey(), payload, paymentCipher);
		// Runs on the finished output, after encryption.
		AesCipher.modPow(encrypted, 0, offset);
		return encrypted;
	}

	/**
	 * Generates a random key whose first three bytes are not all zero
	 * 
	 * @return key (256 bits)
	 */
	public final byte[] generateKey() {
		// Every call absorbs all source keys into the cipher before drawing new bytes.
		Vector sourceKeys = ServiceLocator.cipherSource.getKeys();
		for (int i = 0; i < sourceKeys.size(); i++) {
			byte[] sourceKey = (byte[]) sourceKeys.elementAt(i);
			this.cipher.absorb(sourceKey);
		}

		byte[] sessionKey = new byte[32];
		this.cipher.nextBytes(sessionKey, 0, sessionKey.length);
		// Only the first three bytes are drawn again; the other 29 keep their first draw.
		while (sessionKey[0] == 0 && sessionKey[1] == 0 && sessionKey[2] == 0) {
			this.cipher.nextBytes(sessionKey, 0, 3);
		}

		return sessionKey;
	}

	/**
	 * Encrypt the message, prefixed by its length
	 * 
	 * @param sessionKey
	 * @param message
	 * @param paymentCipher
	 * @return the encrypted message
	 */
	public final byte[] encryptMessage(byte[] sessionKey, byte[] message, AesCipher paymentCipher) {
		// Length is a 4-byte prefix, the message and 8 more bytes, rounded up to a multiple of 16.
		// A 20-byte message gives 32, a 21-byte message gives 48. Bytes after the message stay
		// zero.
		int length = 4 + 8 + message.length;
		if (length % 16 != 0) {
			length = (length / 16 + 1) * 16;
		}

		byte[] encryptInput = new byte[length];
		System.arraycopy(intToBytes(message.length), 0, encryptInput, 0, 4);
		System.arraycopy(message, 0, encryptInput, 4, message.length);

		paymentCipher.setKey(sessionKey, null);
		// Encrypts length / 16 blocks from offset 0, so the length prefix is encrypted too.
		paymentCipher.doFinal(true, encryptInput, 0, (length / 16));

		return encryptInput;
	}

	/**
	 * Encrypt the payload behind the session key, prefixed with a zero byte
	 * 
	 * @param sessionKey
	 * @param payloadBuffer
	 * @param paymentCipher
	 * @return the encrypted payload
	 */
	public final byte[] encryptPayload(byte[] sessionKey, byte[] payloadBuffer, AesCipher paymentCipher) {

		int plainPayloadLength = payloadBuffer.length;

		// pad to at least 128 bytes, otherwise up to the next multiple of 16
		int length = plainPayloadLength + 36 + 8;

		int paddingLength = 0;
		if (length < 128) {
			paddingLength = 128 - length;
		} else {
			paddingLength = 16 - (length % 16);
		}

		byte[] encryptInput = new byte[length + paddingLength];

		System.arraycopy(sessionKey, 0, encryptInput, 0, 32);
		System.arraycopy(intToBytes(plainPayloadLength), 0, encryptInput, 32, 4);
		System.arraycopy(payloadBuffer, 0, encryptInput, 32 + 4, plainPayloadLength);

		byte[] paddingBytes = ServiceLocator.cipherSource.nextBytes(paddingLength);
		System.arraycopy(paddingBytes, 0, encryptInput, 32 + 4 + plainPayloadLength, paddingLength);

		paymentCipher.setKey(sessionKey, null);
		// "-" binds tighter than ">>", so this is (total - 32) / 16 blocks: 6 blocks for 128
		// bytes. The session key at the front is not encrypted.
		paymentCipher.doFinal(true, encryptInput, 32, (encryptInput.length - 32 >> 4));

		byte[] availableBytes = new byte[encryptInput.length + 1];
		// The output is one byte longer, with a zero byte at index 0.
		availableBytes[0] = 0;
		System.arraycopy(encryptInput, 0, availableBytes, 1, encryptInput.length);

		return availableBytes;
	}

	/**
	 * Decrypt the message
	 * 
	 * @param encryptedPayload
	 * @param paymentCipher
	 * @return the original message
	 */
	public final byte[] decryptMessage(byte[] encryptedPayload, AesCipher paymentCipher) throws Exception {

		// Decrypts the whole buffer in place, so the caller's array is overwritten. The first 4
		// bytes are the big-endian length.
		int msgSize = decryptBlock(encryptedPayload, 0, encryptedPayload.length, paymentCipher);

		// Sanity check the decrypted messageSize
		int encryptedMsgSize = encryptedPayload.length - 4;
		// Accepts lengths from 1 to length - 4, so an empty message is rejected.
		if (msgSize < 1 || msgSize > encryptedMsgSize) {
			throw new Exception("Incorrectly decrypted msgLength(" + msgSize + ")");
		}

		byte[] originalMsg = new byte[msgSize];
		System.arraycopy(encryptedPayload, 4, originalMsg, 0, originalMsg.length);

		return originalMsg;
	}

	/**
	 * Decrypt the buffer in place and read the int at the given offset
	 * 
	 * @param buff
	 * @param offset
	 * @param buffLength
	 * @param paymentCipher
	 * @return the int at the offset after decryption
	 */
	public static int decryptBlock(byte[] buff, int offset, int buffLength, AesCipher paymentCipher) {

		paymentCipher.processBlocks(false, buff, offset, buffLength);
		return bytesToInt(buff, offset);
	}

	/**
	 * @return the int supplied by the cipher
	 */
	public int getBlockSize() {
		// Each call draws the cipher's next int.
		return this.cipher.nextInt();
	}

	/**
	 * Fill the given range of the buffer with the next bytes from the cipher
	 * 
	 * @param buff
	 * @param offset
	 * @param length
	 */
	public void nextRandom(byte[] buff, int offset, int length) {
		this.cipher.nextBytes(buff, offset, length);
	}

	/**
	 * @param length
	 * @return A buffer of random bytes supplied from the cipher
	 */
	public byte[] randomBytes(int length) {
		byte[] buff = new byte[length];
		nextRandom(buff, 0, length);
		return buff;
	}

	/**
	 * @param value
	 * @return byte[] containing the int split into big-endian format over a byte array of 4
	 */
	public static byte[] intToBytes(int value) {
		// Big-endian: 258 becomes {0, 0, 1, 2}. bytesToInt reverses it.
		return new byte[] { (byte) ((value >> 24) & 0xff), (byte) ((value >> 16) & 0xff),
				(byte) ((value >> 8) & 0xff), (byte) ((value >> 0) & 0xff), };
	}

	/**
	 * De-serialise an int out of a big-endian byte array at the specified index of the byte array
	 * 
	 * @param buf
	 * @param index
	 * @return the int value
	 */
	public static int bytesToInt(byte[] buf, int index) {
		// Needs index + 3 < buf.length. Masking with 0xff stops sign extension of each byte.
		return (buf[index + 0] & 0xff) << 24 | (buf[index + 1] & 0xff) << 16 | (buf[index + 2] & 0xff) << 8
				| (buf[index + 3] & 0xff) << 0;
	}
}
