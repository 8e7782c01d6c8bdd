package com.belsavik.android.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.belsavik.android.network.HttpClientFactory;
import com.belsavik.android.network.NetworkRequestTask;
import com.belsavik.app.config.FileStore;
import com.belsavik.network.request.HttpRequest;
import com.belsavik.app.request.ErrorListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android-backed device info, request and file access. Primary and secondary files use separate
 * name prefixes.
 */
public class PlatformServices implements FileStore {

    private final Context context;
    private final Handler handler;
    private final HttpClientFactory clientFactory;
    private final ErrorListener logger;

    public PlatformServices(Context context, Handler handler, HttpClientFactory httpClientFactory,
            ErrorListener logger) {
        this.context = context;
        this.handler = handler;
        this.clientFactory = httpClientFactory;
        this.logger = logger;
    }

    @Override
    public Object startRequest(HttpRequest httpRequest) {
        NetworkRequestTask networkRequestTask = new NetworkRequestTask(httpRequest, clientFactory,
                logger);
        networkRequestTask.execute();
        return networkRequestTask;
    }

    @Override
    public void cancelRequest(Object request) {
        ((NetworkRequestTask) request).cancel(true);
    }

    @Override
    public void deleteFile(String s) {
    }

    @Override
    public String getUniqueId() {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // missing or known-shared ids are replaced by a fixed fallback
        if (id == null ||
                id.equals("9774d56d682e549c") ||
                id.equals("1234567890ABCDEF")) {
            // Any missing or listed id becomes this one fixed value.
            id = "9264d56f6e1ec41e";
        }
        return id;
    }

    @Override
    public String getDeviceId() {
        // This always returns null.
        return null;
    }

    @Override
    public String getModel() {
        // Each missing part becomes "Unknown", for example "Unknown Pixel".
        return (Build.MANUFACTURER != null ? Build.MANUFACTURER : "Unknown") + " " +
                (Build.MODEL != null ? Build.MODEL : "Unknown");
    }

    @Override
    public String getPlatform() {
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns null, after logging, when the package lookup fails.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.onErrorWithException("AppVer", e);
            return null;
        }
    }

    @Override
    public OutputStream openWrite(String s) {
        return openFileOutput(storageKey(s, true));
    }

    @Override
    public InputStream openRead(String s) {
        return openFileInput(storageKey(s, true));
    }

    @Override
    public InputStream openSecondary(String s) {
        return openFileInput(storageKey(s, false));
    }

    @Override
    public void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are swallowed, as with output streams.
                return;
            }
        }

    }

    @Override
    public void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }

    }

    @Override
    public boolean exists(String name) {
        return storedFileExists(storageKey(name, true));
    }

    @Override
    public boolean secondaryExists(String name) {
        return storedFileExists(storageKey(name, false));
    }

    @Override
    public boolean delete(String name) {
        return deleteStoredFile(storageKey(name, true));
    }

    @Override
    public boolean deleteSecondary(String name) {
        return deleteStoredFile(storageKey(name, false));
    }

    @Override
    public void runInBackground(Runnable task) {
        // Each task gets its own new thread, with no queueing or ordering.
        new Thread(task).start();
    }

    @Override
    public void runOnMainThread(Runnable task) {
        // Posts to the main looper whatever thread the call comes from.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(task);
    }

    @Override
    public String getBuildNumber() {
        try {
            PackageInfo info = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            logger.onErrorWithException("PName", e);
            return null;
        }
    }

    /**
     * Returns null instead of throwing; callers must check for it.
     */
    OutputStream openFileOutput(String name) {
        try {
            return context.openFileOutput(name, 0);
        } catch (Exception e) {
            logger.onErrorWithException("W " + name, e);
            return null;
        }
    }

    InputStream openFileInput(String name) {
        try {
            return context.openFileInput(name);
        } catch (Exception e) {
            // A missing file is expected, so it returns null without logging.
            if (!(e instanceof FileNotFoundException)) {
                logger.onErrorWithException("R " + name, e);
            }

            return null;
        }
    }

    boolean deleteStoredFile(String name) {
        context.deleteFile(name);
        // True whenever the file is gone afterwards, including when it never existed.
        return !this.storedFileExists(name);
    }

    boolean storedFileExists(String name) {
        return context.getFileStreamPath(name).exists();
    }

    static String storageKey(String name, boolean primary) {
        // For example, "save" maps to "STORAGE_save" for primary and "STORAGE2_save" for
        // secondary.
        return (primary ? "STORAGE_" : "STORAGE2_") + name;
    }
}
