package com.cyromex.attstadium.android.io.cme;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A class for simple caching of PWCME responses.
 */
public class AttCMECache {

    private String TAG = AttCMECache.class.getSimpleName();

    /** The application context. */
    private Context mContext;

    /** A prefix for the cache file. */
    private static final String sCachePrefix = "cme";

    /**
     * Creates an {@link AttCMECache} object.
     *
     * @param _context - a valid {@link Context}.
     */
    public AttCMECache(Context _context) {
        mContext = _context;
    }

    /**
     * Gets the file name for the specified cache key.
     *
     * @param _cacheKey - the cache key.
     * @return a {@link String} filename for the cache item.
     */
    private String getCacheFilename(String _cacheKey) {
        // The key goes into the file name unchanged, so it must be valid as a file name. For
        // example, key "abc" gives "cmeabc.cache" in the app cache directory.
        return sCachePrefix + _cacheKey + ".cache";
    }

    /**
     * Saves the result to the cache.
     *
     * @param _cacheKey - the cache key.
     * @param _data - the data to cache.
     */
    public void cacheResult(String _cacheKey, String _data) {
        // Overwrites any existing entry, which also resets its age. Every failure, including null
        // data, is only logged.
        if (mContext != null && _cacheKey != null) {
            File cacheFile = new File(mContext.getCacheDir(), getCacheFilename(_cacheKey));

            try {
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    // Written with the platform default charset; the read path decodes with the same
                    // default.
                    fos.write(_data.getBytes());
                } finally {
                    fos.close();
                }

                Log.d(TAG, "Cached (" + _cacheKey + "): " + _data);
            } catch (Exception e) {
                Log.e(TAG, "Failed to cache (" + _cacheKey + "): ", e);
            }
        }
    }

    /**
     * Gets the cached state of the specified cache item. Returns <code>null</code> if the cached object is expired or missing.
     *
     * @param _cacheKey - the cache key.
     * @param _ttlMS - the time to live for the cached object.
     *
     * @return a cached {@link String}, or <code>null</code>.
     */
    public String getCachedResult(String _cacheKey, long _ttlMS) {
        String cache = null;
        if (mContext != null && _cacheKey != null) {
            File cacheFile = new File(mContext.getCacheDir(), getCacheFilename(_cacheKey));
            StringBuilder theStringBuilder = new StringBuilder();
            byte[] theBuffer = new byte[1024];
            if (cacheFile.exists()) {
                Date now = new Date();
                // Age comes from the file's modification time. With a TTL of 60000, a file written
                // 59 s ago is returned, and one written 60 s or more ago is not.
                long offset = now.getTime() - cacheFile.lastModified();
                if (offset < _ttlMS) {
                    try {
                        FileInputStream theInputStream = new FileInputStream(cacheFile);
                        try {
                            ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
                            while (true) {
                                int theLengthOfData = theInputStream.read(theBuffer);

                                if (theLengthOfData == -1) {
                                    break;
                                }
                                theBytes.write(theBuffer, 0, theLengthOfData);
                            }
                            theStringBuilder.append(theBytes.toString());
                        } finally {
                            theInputStream.close();
                        }

                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Cannot open cache file (" + _cacheKey + ")", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Error reading cache file (" + _cacheKey + ")", e);
                    }
                    // cache file is still valid
                    cache = theStringBuilder.toString();
                }
            }

            // An empty file counts as a miss.
            if (cache != null && cache.isEmpty()) {
                cache = null;
            }
        }
        return cache;
    }
}
