/*
 * Joins two byte arrays into one new array with the left array first. EncryptedFileStore uses it
 * to put the IV ahead of the ciphertext, so 16 IV bytes plus 32 ciphertext bytes give 48.
 */
package com.belsavik.android.storage.encrypted;

class ByteArrays {

    static byte[] concat(final byte[] initVector, final byte[] encrypted) {
        final int leftLength = initVector.length;
        final int rightLength = encrypted.length;
        final int size = leftLength + rightLength;

        final byte[] concat = new byte[size];

        System.arraycopy(initVector, 0, concat, 0, leftLength);
        System.arraycopy(encrypted, 0, concat, leftLength, rightLength);

        return concat;
    }
}
