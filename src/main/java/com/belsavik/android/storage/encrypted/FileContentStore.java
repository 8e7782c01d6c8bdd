/*
 * Persists byte arrays as files inside a private directory that FileHelper resolves for each
 * folder, and implements the backend's save, load and delete operations. Each operation first
 * rejects a null or empty folder or name, then maps the pair to a File through getFile, so all
 * three address the same path for the same arguments. Read and write failures go to the
 * ErrorListener and come back as false or as a ValueResult carrying an error, not as exceptions.
 */
package com.belsavik.android.storage.encrypted;

import android.content.Context;
import android.text.TextUtils;

import com.belsavik.android.io.FileHelper;
import com.belsavik.android.io.StreamUtils;
import com.belsavik.app.request.ErrorListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileContentStore implements EncryptedStorageBackend {
	private final static String TAG = "p";

	private final Context context;
	private final ErrorListener logger;
	private final FileHelper directories;

	FileContentStore(final Context context, final ErrorListener logger,
			final FileHelper directories) {
		this.context = context;
		this.logger = logger;
		this.directories = directories;
	}

	/**
	 * Saves the given data in a file.
	 *
	 * @param fileName filename
	 * @param data     the content
	 *
	 * @return true if success or false, otherwise
	 */
	@Override
	public boolean saveBytes(final String folder, final String fileName, final byte[] data) {
		// A null or empty name is rejected before any directory is resolved, so nothing is created
		// for it.
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
			return false;
		}

		OutputStream out = null;

		try {
			final File file = this.getFile(folder, fileName);
			// FileOutputStream truncates an existing file, so a save replaces the previous content
			// instead of appending to it.
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			this.logger.onErrorWithException(TAG + ": Failed saving file contents", e);
			return false;
		} finally {
			// Runs on success and on failure alike; out is still null if getFile or the stream
			// constructor threw.
			StreamUtils.flushAndClose(out);
		}
	}

	/**
	 * Reads a file's bytes.
	 *
	 * @param fileName the file's name
	 *
	 * @return the result holding the file's content, or an error message
	 */
	@Override
	public ValueResult<byte[]> loadBytes(final String folder, final String fileName) {
		if (TextUtils.isEmpty(folder)) {
			return new ValueResult<byte[]>(null, "Cannot get file contents for null or empty folder name.");
		}
		if (TextUtils.isEmpty(fileName)) {
			return new ValueResult<byte[]>(null, "Cannot get file contents for null or empty filename.");
		}

		final File file = this.getFile(folder, fileName);

		// A missing file is not an error: the result has neither a value nor an error message, and
		// SecretKeyManager.loadLegacyKey reads that as "nothing stored".
		if (!file.exists()) {
			return new ValueResult<byte[]>(null, null);
		}

		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream(new FileInputStream(file));
			final byte[] content = StreamUtils.readAllBytes(in);
			return new ValueResult<byte[]>(content, null);
		} catch (IOException e) {
			this.logger.onErrorWithException(TAG + ": Failed getting file contents", e);
			return new ValueResult<byte[]>(null, "Failed getting file contents");
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	@Override
	public boolean deleteFile(final String folder, final String fileName) {
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
			return false;
		}

		final File file = this.getFile(folder, fileName);
		return this.directories.deleteFile(file);
	}

	/**
	 * Asks FileHelper.getPrivateDir for the folder's directory using the stored Context, then
	 * places the file under it, so every public method builds the same path for the same
	 * arguments.
	 */
	private File getFile(final String folder, final String fileName) {
		final File userDir = this.directories.getPrivateDir(this.context, folder);
		return new File(userDir, fileName);
	}
}
