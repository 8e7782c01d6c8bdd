package com.belsavik.app.config;

import com.belsavik.network.request.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Platform access used through ServiceLocator.fileStore: device and build details, file streams,
 * requests and thread dispatch.
 */
public interface FileStore
{

    Object startRequest(HttpRequest request);
    
    void closeStream(InputStream is);
    
    void cancelRequest(Object request);
    
    boolean exists(String path);
    
    String getUniqueId();
    
    String getAppVersion();
    
    String getBuildNumber();
    
    String getPlatform();    
    
    void deleteFile(String path);
    
    /**
     * @param path the name of the file to check in the secondary store.
     */
    boolean secondaryExists(String path);
    
    
    boolean deleteSecondary(String path);
    
    boolean delete(String path);
    
    void runInBackground(Runnable r);
    
    void runOnMainThread(Runnable runnable);
    
    String getDeviceId();
    
    String getModel();
    
    /**
     * Open a file for output.
     * 
     * @param name the file name
     * @return An output stream for the file
     */
    OutputStream openWrite(String name);
    
    InputStream openRead(String name);
    
    InputStream openSecondary(String name);
    
    void closeStream(OutputStream os);

}
