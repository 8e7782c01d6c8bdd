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
    private final StreamDecoder source;
    private final File file;
    private final byte[] data;
    private final ZipExtractorFactory sink;

    public ResourceWriter(final StreamDecoder source,
            final ZipExtractorFactory sink, final byte[] data, final File file) {
        this.source = source;
        this.sink = sink;
        this.data = data;
        this.file = file;
    }

    public void write() throws ZipFormatException, IOException {
        InputStream zipStream = null;
        try {
            zipStream = source.decode(data);
            final ZipExtractor extractor = sink.createExtractor(zipStream,
                    file);
            extractor.extract();
        } finally {
            StreamUtils.closeQuietly(zipStream);
        }
    }

    public static class WriterFactory {
        private final StreamDecoder source;
        private final ZipExtractorFactory sink;

        public WriterFactory(StreamDecoder source, ZipExtractorFactory sink) {
            this.source = source;
            this.sink = sink;
        }

        public ResourceWriter create(byte[] data, File file) {
            return new ResourceWriter(source, sink, data, file);
        }
    }

}
