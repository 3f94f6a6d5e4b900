/*
 * Resolves cache folders and files, preferring external storage when it is mounted and otherwise a
 * private internal folder, and copies streams into files. initialize stores both base folders in
 * static fields that the lookup methods read, so it should run before them. Each lookup creates
 * the requested subfolder as a side effect, then returns that folder or a file inside it.
 */
package com.weltazo.wflibrary.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFileHelper {
    private final static String LOG_TAG = CacheFileHelper.class.getSimpleName();

    /**
     * This stays null until initialize runs, and also when the context reports no external cache
     * directory.
     */
    private static File EXTERNAL_CACHE_FOLDER = null;
    private static File INTERNAL_CACHE_FOLDER = null;

    public static void initialize(Context context) {
        EXTERNAL_CACHE_FOLDER = context.getExternalCacheDir();

        if (EXTERNAL_CACHE_FOLDER != null)
            if (!EXTERNAL_CACHE_FOLDER.exists())
                EXTERNAL_CACHE_FOLDER.mkdirs();

        // getDir creates the directory if it is missing, and MODE_PRIVATE limits it to this app.
        INTERNAL_CACHE_FOLDER = context.getDir("internal-cache", Context.MODE_PRIVATE);
    }

    public static File getExternalCacheDir() {
        return EXTERNAL_CACHE_FOLDER;
    }

    public static File getInternalCacheDir() {
        return INTERNAL_CACHE_FOLDER;
    }

    public static File getCacheFolder(String folderName) {
        File folder;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Without an external cache folder, the subfolder is created directly under the
            // external storage root.
            File externalCacheDir = EXTERNAL_CACHE_FOLDER == null ? Environment.getExternalStorageDirectory() : EXTERNAL_CACHE_FOLDER;
            folder = new File(externalCacheDir, folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            folder = new File(INTERNAL_CACHE_FOLDER, folderName);
            // mkdirs on an existing folder just returns false, so no existence check is needed
            // here.
            folder.mkdirs();
        }
        return folder;
    }

    public static File getCacheFile(String folderName, String fileName) {
        File cacheFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = EXTERNAL_CACHE_FOLDER == null ? Environment.getExternalStorageDirectory() : EXTERNAL_CACHE_FOLDER;
            File folder = new File(externalCacheDir, folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Only the folder is created; the file itself is not touched.
            cacheFile = new File(folder, fileName);
        } else {
            File folder = new File(INTERNAL_CACHE_FOLDER, folderName);
            folder.mkdirs();
            cacheFile = new File(folder, fileName);
        }
        return cacheFile;
    }

    public static void writeStreamToFile(InputStream inputStream, File file) throws FileNotFoundException, IOException {
        assert file != null;
        OutputStream output = null;
        try {
            // The buffer is 8 KiB, and the finally block closes the stream even when copying
            // throws.
            output = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
            StreamHelper.copyStream(inputStream, output);
        } finally {
            StreamHelper.closeStream(output);
        }
    }

}
