package com.belsavik.android.io;

public class ByteArrays {
    public ByteArrays() {
    }

    /**
     * Returns the first size bytes. If size exceeds the array, the copy is padded with zeros.
     */
    public static byte[] head(byte[] array, int size) {
        return copyRange(array, 0, size);
    }

    /**
     * When to exceeds src.length, the tail is zero-filled. A from beyond src.length makes
     * arraycopy throw.
     */
    public static byte[] copyRange(byte[] src, int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        } else {
            byte[] copy = new byte[newLength];
            System.arraycopy(src, from, copy, 0, Math.min(src.length - from, newLength));
            return copy;
        }
    }

    /**
     * Null arguments throw. Two empty arrays compare equal.
     */
    public static boolean contentEquals(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        } else {
            for (int i = 0; i < arr1.length; ++i) {
                if (arr1[i] != arr2[i]) {
                    return false;
                }
            }

            return true;
        }
    }
}
