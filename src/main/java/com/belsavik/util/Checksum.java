package com.belsavik.util;

/**
 * Fletcher-16 checksum.
 */
public class Checksum {

    /** @return the two checksum bytes: the running sum, then the sum of sums */
    public static byte[] compute(final byte[] data) {
        int sum1 = 0;
        int sum2 = 0;
        for (int i = 0; i < data.length; i++) {
            sum1 = (sum1 + (data[i] & 0xff)) % 255;
            sum2 = (sum2 + sum1) % 255;
        }
        return new byte[] {(byte) sum1, (byte) sum2};
    }
}
