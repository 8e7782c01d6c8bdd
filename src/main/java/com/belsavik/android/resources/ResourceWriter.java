/*
 * Turns an encoded resource into files: write passes the stored bytes through the decoder to get a
 * ZIP stream, then a ZIP extractor created for that stream unpacks it into the target file. The
 * nested WriterFactory keeps the shared decoder and extractor factory, so callers only supply the
 * bytes and the destination for each write.
 */
package com.belsavik.android.resources;

import com.belsavik.android.io.StreamUtils;
import com.belsavik.android.codec.StreamDecoder;
import com.belsavik.android.codec.ZipExtractor;
import com.belsavik.android.codec.ZipExtractor.ZipExtractorFactory;
import com.belsavik.android.zip.error.ZipFormatException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes resource bytes and extracts the resulting ZIP stream into a
 * directory.
 */
public class ResourceWriter {
    private final StreamDecoder decoder;
    private final File file;
    private final byte[] data;
    private final ZipExtractorFactory extractorFactory;

    public ResourceWriter(final StreamDecoder decoder,
            final ZipExtractorFactory extractorFactory, final byte[] data, final File file) {
        this.decoder = decoder;
        this.extractorFactory = extractorFactory;
        this.data = data;
        this.file = file;
    }

    public void write() throws ZipFormatException, IOException {
        // Declared outside the try so the finally block can close whatever stream the decoder
        // returned, even when extraction throws.
        InputStream zipStream = null;
        try {
            zipStream = decoder.decode(data);
            final ZipExtractor extractor = extractorFactory.createExtractor(zipStream,
                    file);
            extractor.extract();
        } finally {
            StreamUtils.closeQuietly(zipStream);
        }
    }

    public static class WriterFactory {
        private final StreamDecoder decoder;
        private final ZipExtractorFactory extractorFactory;

        public WriterFactory(StreamDecoder decoder, ZipExtractorFactory extractorFactory) {
            this.decoder = decoder;
            this.extractorFactory = extractorFactory;
        }

        /**
         * Each call makes a new writer with its own data and target, while the decoder and
         * extractor factory are shared across all of them.
         */
        public ResourceWriter create(byte[] data, File file) {
            return new ResourceWriter(decoder, extractorFactory, data, file);
        }
    }

}
