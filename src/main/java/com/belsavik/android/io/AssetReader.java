package com.belsavik.android.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    public AssetReader() {
    }

    /**
     * Reads the whole asset into memory. The stream is closed even if reading fails.
     */
    public static byte[] readAsset(Context ctx, String path) throws IOException {
        InputStream input = null;

        byte[] bytes;
        try {
            input = openAsset(ctx, path);
            bytes = StreamUtils.readAllBytes(input);
        } finally {
            StreamUtils.closeQuietly(input);
        }

        return bytes;
    }

    public static InputStream openAsset(Context ctx, String path) throws IOException {
        // A missing asset makes AssetManager throw an IOException.
        return ctx.getAssets().open(path);
    }
}
