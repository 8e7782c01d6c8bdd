package com.belsavik.android.io;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    public FileHelper() {
    }

    public File resolveChild(File parent, String name) {
        return new File(parent, name);
    }

    /**
     * The file must have a parent path; a bare name has no parent file.
     */
    public FileOutputStream openOutputCreatingParent(File file) throws IOException {
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("Parent folder does not exist and cannot be created");
        } else {
            return new FileOutputStream(file);
        }
    }

    public List<String> listFileNames(File dir) {
        List<String> names = new ArrayList<>();
        if (dir.exists()) {
            File[] entries = dir.listFiles();
            // listFiles() returns null for plain files and on I/O errors
            if (entries != null) {
                for (File entry : entries) {
                    names.add(entry.getName());
                }
            }
        }

        return names;
    }

    /**
     * Deletes children before the folder itself, because a non-empty folder cannot be removed.
     */
    public boolean deleteRecursively(File dir) {
        boolean allDeleted = true;

        for (String name : listFileNames(dir)) {
            File file = new File(dir, name);
            if (file.isDirectory()) {
                // The recursive call comes first so that an earlier failure never short-circuits
                // further deletions.
                allDeleted = deleteRecursively(file) && allDeleted;
            } else {
                allDeleted = deleteFile(file) && allDeleted;
            }
        }

        return deleteFile(dir) && allDeleted;
    }

    public boolean deleteFile(File file) {
        // A file that is already absent counts as deleted.
        return !file.exists() || file.delete();
    }

    public OutputStream openPrivateOutput(Context appContext, String name) throws FileNotFoundException {
        // Mode 0 is MODE_PRIVATE, which truncates any existing file.
        return appContext.openFileOutput(name, 0);
    }

    public File getPrivateDir(Context appContext, String segment) {
        // Android creates the folder if it does not exist.
        return appContext.getDir(segment, 0);
    }
}
