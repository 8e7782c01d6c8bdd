package com.belsavik.android.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public StreamUtils() {
    }

    /**
     * The input stream is left open; closing it is the caller's job.
     */
    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            copyStream(input, baos);
        } finally {
            flushAndClose(baos);
        }

        return baos.toByteArray();
    }

    /**
     * If the stream ends early, the returned array is still count long and ends in zeros.
     */
    public static byte[] readBytes(InputStream input, int count) throws IOException {
        byte[] data = new byte[count];
        int offset = 0;
        int read;
        while (offset < count && (read = input.read(data, offset, count - offset)) != -1) {
            offset += read;
        }
        return data;
    }

    /**
     * Neither stream is closed.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] chunk = new byte[4096];

        int read;
        while ((read = input.read(chunk)) != -1) {
            output.write(chunk, 0, read);
        }

    }

    /**
     * Copies at most size bytes and stops early at end of stream. A size of 0 reads nothing.
     */
    public static void copyBlock(InputStream input, OutputStream output, int size) throws IOException {
        byte[] buffer = new byte[size];
        int length;
        while (size > 0 && (length = input.read(buffer, 0, size)) != -1) {
            output.write(buffer, 0, length);
            size -= length;
        }
    }

    /**
     * Each stream is read to size bytes, padded with zeros. Two streams that end early with
     * matching bytes therefore compare equal.
     */
    public static boolean streamsEqual(InputStream a, InputStream b, int size) throws IOException {
        byte[] expected = readBytes(a, size);
        byte[] actual = readBytes(b, size);
        return ByteArrays.contentEquals(expected, actual);
    }

    /**
     * Close failures are ignored, and null is accepted.
     */
    public static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

    }

    public static void flushAndClose(OutputStream output) {
        if (output != null) {
            try {
                output.flush();
                output.close();
            } catch (IOException e) {
            }
        }

    }
}
