package com.belsavik.android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class StreamUtilsTest {

    private static final byte[] HEADER = "PK\u0003\u0004 and the rest of the first 32 bytes".getBytes();

    @Test
    public void streamsThatArriveInPiecesAreReadWhole() throws Exception {
        assertTrue(StreamUtils.streamsEqual(trickle(HEADER), new ByteArrayInputStream(HEADER), 32));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copyBlock(trickle(HEADER), out, 32);
        assertArrayEquals(Arrays.copyOf(HEADER, 32), out.toByteArray());
    }

    @Test
    public void copyingFromAStreamAtItsEndWritesNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copyBlock(new ByteArrayInputStream(new byte[0]), out, 32);
        assertEquals(0, out.size());
    }

    /** A stream that hands out at most five bytes a read, as network and zip streams may. */
    private static InputStream trickle(byte[] bytes) {
        return new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
    }
}
