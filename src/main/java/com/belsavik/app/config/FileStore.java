package com.belsavik.app.config;

import com.belsavik.network.request.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileStore
{

    Object read(HttpRequest r);
    
    void writeStream(InputStream i);
    
    void writeObject(Object o);
    
    boolean exists2(String path);
    
    String getRootPath();
    
    String getCachePath();
    
    String getBackupPath();
    
    String getTempPath();    
    
    void deleteFile(String path);
    
    /**
     * @param path the dir path to check.
     */
    boolean isDirectory(String path);
    
    
    boolean isReadable(String path);
    
    boolean isWritable(String path);
    
    void runInBackground(Runnable r);
    
    void runOnMainThread(Runnable runnable);
    
    String getName();
    
    String getDirectory();
    
    /**
     * Open a file for output.
     * 
     * @param name the file name
     * @return An output stream for the file
     */
    OutputStream openWrite(String name);
    
    InputStream openRead(String name);
    
    InputStream openAsset(String name);
    
    void closeStream(OutputStream os);

}
