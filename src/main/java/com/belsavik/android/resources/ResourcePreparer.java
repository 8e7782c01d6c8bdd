/*
 * Unpacks the bundled "res" and "resData" assets into a private directory given by the file
 * helper. The "res" asset is unpacked only when needsRefresh finds that its first 32 bytes differ
 * from a marker file saved after the last unpack, and the marker is then rewritten. "resData" is
 * unpacked on every call. Each asset is read as bytes and passed to a ResourceWriter made by the
 * factory, which decodes and extracts it.
 */
package com.belsavik.android.resources;

import android.content.Context;

import com.belsavik.android.io.AssetReader;
import com.belsavik.android.io.FileHelper;
import com.belsavik.android.io.StreamUtils;
import com.belsavik.android.zip.error.ZipFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourcePreparer {

	private final String fileName;
	private final FileHelper store;
	private final ResourceWriter.WriterFactory writerFactory;
	private final Context context;

	public ResourcePreparer(final Context context, final FileHelper store,
			final ResourceWriter.WriterFactory writerFactory, final String fileName) {
		this.context = context;
		this.store = store;
		this.writerFactory = writerFactory;
		this.fileName = fileName;
	}

	public void prepare() {

		try {
			final File resourceDirectory = getFile();
			// The "res" asset is only written again when the first 32 bytes
			// of the bundled ZIP differ from the ones recorded last time.
			if (needsRefresh()) {
				// The header is recorded only after this write returns, so a write that throws
				// leaves the marker unchanged and the next prepare tries "res" again.
				writeResource(context, "res", resourceDirectory);
				// resource written, we can record them
				recordZipHeader();
			}

			writeResource(context, "resData", resourceDirectory);
		} catch (Exception e) {
			// Every failure, whether I/O, ZIP format or runtime, is rethrown unchecked with the
			// cause attached.
			throw new RuntimeException("Failed preparing resources", e);
		}

	}

	private void writeResource(final Context context, final String resourceName,
			final File resourceDirectory) throws ZipFormatException,
			IOException {

		final byte[] resourceZipBytes = AssetReader.readAsset(context,
				resourceName);
		final ResourceWriter resourceWriter = writerFactory.create(
				resourceZipBytes, resourceDirectory);
		resourceWriter.write();
	}

	public File getFile()  {
		return store.getPrivateDir(context, fileName);
	}

	private boolean needsRefresh() throws IOException {
		final File storedFile = new File(context.getFilesDir(),
				"ZIP_FILE_FIRST_32_BYTES");
		// With no marker yet, as on a first run, the asset is always treated as changed.
		if (!storedFile.exists()) {
			return true;
		}

		FileInputStream storedStream = null;
		InputStream bundleStream = null;
		boolean needsRefresh;
		try {
			final int first32 = 32;
			storedStream = new FileInputStream(storedFile);
			bundleStream = AssetReader.openAsset(context, "res");
			// Only the first 32 bytes of the marker and of the asset are compared, so changes
			// later in the asset are not detected.
			needsRefresh = !StreamUtils.streamsEqual(storedStream, bundleStream,
					first32);
		} finally {
			StreamUtils.closeQuietly(storedStream);
			StreamUtils.closeQuietly(bundleStream);
		}
		return needsRefresh;
	}

	private void recordZipHeader() throws IOException {
		InputStream assetStream = null;
		OutputStream out = null;
		try {
			final int first32 = 32;
			assetStream = AssetReader.openAsset(context, "res");
			out = store.openPrivateOutput(context, "ZIP_FILE_FIRST_32_BYTES");
			StreamUtils.copyBlock(assetStream, out, first32);
		} finally {
			StreamUtils.closeQuietly(assetStream);
			// The output is flushed before it is closed so that the 32 bytes just copied reach the
			// marker file.
			StreamUtils.flushAndClose(out);
		}
	}

}
