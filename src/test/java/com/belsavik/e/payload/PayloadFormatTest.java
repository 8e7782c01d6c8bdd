package com.belsavik.e.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.belsavik.util.StringUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PayloadFormatTest {

    @Test
    public void payload26TextRoundTripsAndStaysLetters() {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }

        // All 256 byte values are used, so every one must map to letters and back.
        byte[] text = StringUtil.rotate(bytes, 0);

        assertTrue(new String(text, StandardCharsets.US_ASCII).matches("[A-Z]+"));
        assertArrayEquals(bytes, StringUtil.decode(new String(text, StandardCharsets.US_ASCII)));
        // A shift of 25 must also give only letters.
        assertTrue(new String(StringUtil.rotate(bytes, 25), StandardCharsets.US_ASCII).matches("[A-Z]+"));
    }

    @Test
    public void chunkHeadersFollowTheIdAndLength() throws Exception {
        MessageEncoder encoder = new MessageEncoder();
        encoder.writeChunk(5, 7);
        encoder.writeChunk(70, 7);
        encoder.writeChunk(5, 7L);
        encoder.writeChunk(70, 7L);

        // The first byte is a 6-bit id over a 2-bit length code: 0x16 is 5 shifted left two, plus
        // 2. An id of 70 sets all six id bits and sends 70 - 63 = 7 after.
        assertArrayEquals(new byte[] {
                // short: id in 6 bits, length code 2 (4 bytes)
                0x16, 0, 0, 0, 7,
                // long: six ones, length code 2, then id - 63
                (byte) 0xFE, 7, 0, 0, 0, 7,
                // medium: id in 6 bits, 3, then the length
                0x17, 8, 0, 0, 0, 0, 0, 0, 0, 7,
                // extended: all ones, id - 63, length
                (byte) 0xFF, 7, 8, 0, 0, 0, 0, 0, 0, 0, 7
        }, encoder.getBytes());
    }
}
