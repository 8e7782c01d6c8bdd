package com.belsavik.android.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.belsavik.android.io.FileHelper;
import com.belsavik.android.io.StreamUtils;

/**
 * Writes every file entry of a zip stream under one destination folder.
 */
public class ZipExtractor {
    private final FileHelper fileHelper;
    private final InputStream input;
    private final File destination;

    ZipExtractor(FileHelper fileHelper, InputStream input, File destination) {
        this.fileHelper = fileHelper;
        this.input = input;
        this.destination = destination;
    }

    /**
     * Directory entries are skipped. Parent folders are created as each file is written. Closing
     * the ZipInputStream also closes the supplied input.
     */
    public void extract() throws IOException {
        ZipInputStream zipInput = null;

        try {
            zipInput = new ZipInputStream(input);

            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    File outputFile = new File(destination, entry.getName());
                    // reject entries that would be written outside the destination folder
                    if (!outputFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside destination: " + entry.getName());
                    }
                    OutputStream output = fileHelper.openOutputCreatingParent(outputFile);
                    copyAndClose(zipInput, output);
                }

                zipInput.closeEntry();
            }
        } finally {
            StreamUtils.closeQuietly(zipInput);
        }

    }

    /**
     * The entry's output is closed even when copying fails. The zip stream stays open for the next
     * entry.
     */
    private static void copyAndClose(InputStream input, OutputStream output) throws IOException {
        try {
            StreamUtils.copyStream(input, output);
        } finally {
            StreamUtils.flushAndClose(output);
        }
    }

    /**
     * Holds a FileHelper so callers can create extractors with only a stream and a destination.
     */
    public static class ZipExtractorFactory {
        private final FileHelper fileHelper;

        public ZipExtractorFactory(FileHelper fileHelper) {
            this.fileHelper = fileHelper;
        }

        public ZipExtractor createExtractor(InputStream input, File destination) {
            return new ZipExtractor(fileHelper, input, destination);
        }
    }
}
