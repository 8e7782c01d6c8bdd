package com.belsavik.android.storage.encrypted;

/**
 * Byte-level storage addressed by folder and file name. EncryptedStorage implements it by scoping
 * the folder name and forwarding to another backend.
 */
interface EncryptedStorageBackend {

    // write bytes to an encrypted file based on the folder name and filename search terms
    boolean saveBytes(String folderName, String filename, byte[] fileBytes);

    /**
     * Reads an encapsulated value from an encrypted file based on the folder name and filename
     * search terms.
     *
     * @param folderName Folder name root.
     * @param filename   Filename to find associated value in.
     * @return The {@link ValueResult} that contains the value found, or null. Otherwise,
     * information on the error that occurred when attempting to find value.
     */
    ValueResult<byte[]> loadBytes(String folderName, String filename);

    /**
     * Delete the value associated with filename located in the folder with folderName.
     *
     * @param folderName Folder name that was originally supplied.
     * @param filename   Filename that was originally supplied.
     * @return True if successfully deleted, false otherwise.
     */
    boolean deleteFile(String folderName, String filename);
}
