/*
 * Stores strings as files in directories from Context.getDir with MODE_PRIVATE, one directory per
 * folder name, and supports read, delete and list. Failures are never thrown: write and remove
 * return false, and read returns null. Blank means null or empty here, and it is checked before
 * any path is built.
 */
package com.belsavik.android.storage.rsa;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AppDirStorage {

	private final Context context;

	AppDirStorage(Context context) {
		this.context = context;
	}

	boolean write(String folder, String fileName, String value) {
		// A null value is rejected, but an empty string is accepted and produces an empty file.
		if (isBlank(folder) || isBlank(fileName) || value == null) {
			return false;
		}

		FileOutputStream fos = null;

		try {
			File file = this.getFile(folder, fileName);
			fos = new FileOutputStream(file);
			// Encodes with the platform default charset, while read rebuilds text at one char per
			// byte, so only text whose bytes map one-to-one to chars round-trips, such as the
			// Base64 text RsaSecureStore writes.
			fos.write(value.getBytes());
		} catch (IOException ex) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached only when the write did not throw; errors from flush or close in the finally
		// block are ignored and do not change this result.
		return true;
	}

	String read(String folder, String fileName) {
		if (isBlank(folder) || isBlank(fileName)) {
			return null;
		}

		FileInputStream fis = null;

		try {
			File file = this.getFile(folder, fileName);
			fis = new FileInputStream(file);
			StringBuilder value = new StringBuilder();

			int byteData;
			// read() returns each byte as 0 to 255, and -1 at end of file; each byte becomes one
			// char.
			while ((byteData = fis.read()) != -1) {
				value.append((char) byteData);
			}

			return value.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	boolean remove(String folder, String fileName) {
		if (isBlank(folder) || isBlank(fileName)) {
			return false;
		}

		return this.getFile(folder, fileName).delete();
	}

	List<String> list(String folder) {
		// getDir creates the directory when it does not exist, so listing an unknown folder
		// creates it and returns an empty list.
		File dir = this.context.getDir(folder, Context.MODE_PRIVATE);
		List<String> result = new ArrayList<String>();

		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				result.add(f.getName());
			}
		}

		return result;
	}

	private File getFile(String folder, String fileName) {
		final File userDir = context.getDir(folder, Context.MODE_PRIVATE);
		return new File(userDir, fileName);
	}

	private boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}
}
