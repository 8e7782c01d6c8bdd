package com.belsavik.android.resources;

import com.belsavik.android.io.FileHelper;

import java.io.File;
import java.util.List;

/**
 * Remove unwanted files and directories from a directory.
 */
public class DirectoryCleaner {

    private final FileHelper fileHelper;
    private final File directory;
    private final List<String> keptNames;

    public DirectoryCleaner(FileHelper fileHelper, File directory, List<String> keptNames) {
        this.fileHelper = fileHelper;
        this.directory = directory;
        this.keptNames = keptNames;
    }

    /**
     * Iterates through the files in the {@link #directory} and removes
     * any files or subdirectories that are not in {@link #keptNames}
     */
    public void clean() {
        for (String fileName : fileHelper.listFileNames(directory)) {
            // Names must match exactly. A kept directory is left whole, including its contents.
            if (keptNames.contains(fileName)) {
                continue;
            }
            File unwantedFile = fileHelper.resolveChild(directory, fileName);
            if (unwantedFile.isDirectory()) {
                fileHelper.deleteRecursively(unwantedFile);
            } else {
                fileHelper.deleteFile(unwantedFile);
            }
        }
    }

}
