/*
 * Wraps a Retrofit callback so that each successful result is written as Gson JSON to a file in
 * the app cache directory, and a later failure is answered from that file when it can be read. A
 * success passes through cacheResult and is then forwarded by the parent's success. A failure
 * calls getCachedResult and forwards either the cached object as a success with a null Response,
 * or the original error. Instances built with the same key share one cache file, so the newest
 * success overwrites earlier ones.
 */
package com.cyromex.attstadium.android.io;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A CancelableCallback<T> wrapper that will cache success results and serve up
 * a cached result in the event that failure() is called.
 *
 * Note that a key and the result type (which is deserialized later) will be
 * needed to cache and retrieve results properly.
 * Each object does require a 'type' instance to deserialize it.
 *
 * Results are cached using Gson and stored in the Context's cache dir.
 *
 */
public class CachingCancelableCallback<T> extends CancelableCallback<T> {
    // -----------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------

    private String TAG = getClass().getSimpleName();
    /**
     * Key that names the cache file; when it is null, nothing is written or read.
     */
    private String mKey;
    private Context mContext;
    /**
     * Gson target type used to rebuild T from the cached JSON, since T itself is erased at
     * runtime; when it is null, reads are skipped.
     */
    private Type mType;


    // -----------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------

    public CachingCancelableCallback(Context context, String key, Type type) {
        // The parent's no-argument constructor leaves the wrapped callback null, so setCallback
        // must be called before a response arrives, or the parent drops the result.
        mContext = context;
        mKey = key;
        mType = type;
    }


    // -----------------------------------------------------------------
    // CancelableCallback overrides
    // -----------------------------------------------------------------

    @Override
    public void failure(RetrofitError error) {
        Log.d(TAG, "Error response (" + mKey + "): " + error);
        T cachedResult = getCachedResult();
        if (cachedResult != null) {
            // A served cached value is reported as a success with a null Response, so downstream
            // code must not rely on a Response being present.
            super.success(cachedResult, null);
        }
        else {
            super.failure(error);
        }
    }

    @Override
    public void success(T t, Response response) {
        Log.d(TAG, "Success response (" + mKey + "): " + t);
        // Caching happens before forwarding, so the file is updated even when the wrapped callback
        // has been canceled.
        cacheResult(t);
        super.success(t, response);
    }


    // -----------------------------------------------------------------
    // Private
    // -----------------------------------------------------------------

    private String getCacheFilename() {
        // For example, the key events maps to events.cache inside the context's cache directory.
        return mKey + ".cache";
    }

    private void cacheResult(T result) {
        // Need a key and a context.
        if ((mContext != null) && (mKey != null)) {
            // A serialization or write error is only logged; success still forwards the result
            // afterwards.
            Gson gson = new Gson();
            String json = gson.toJson(result);

            File cacheFile = new File(mContext.getCacheDir(), getCacheFilename());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                fos.write(json.getBytes());
                fos.close();
                // Clearing the reference after a normal close keeps the finally block from closing
                // the stream a second time, so it closes there only when writing threw.
                fos = null;
                Log.d(TAG, "Cached (" + mKey + "): " + json);
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to cache (" + mKey + "): ", e);
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                        Log.e(TAG, "Failed to close cache file (" + mKey + "): ", e);
                    }
                }
            }
        }
    }

    private T getCachedResult() {
        T result = null;
        // Returns null unless context, key and type are all set, the file exists and its contents
        // deserialize.
        if ((mContext != null) && (mKey != null) && (mType != null)) {
            String json = null;

            // Read the cached json
            File cacheFile = new File(mContext.getCacheDir(), getCacheFilename());
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            // The file is copied in 1024-byte chunks into an in-memory buffer until read returns
            // -1.
            byte[] data = new byte[1024];
            if (cacheFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cacheFile);
                    while (true) {
                        int count = fis.read(data);
                        if (count == -1) {
                            break;
                        }
                        builder.write(data, 0, count);
                    }
                }
                catch (FileNotFoundException e) {
                    Log.e(TAG, "Cannot open cache file (" + mKey + ")", e);
                }
                catch (IOException e) {
                    Log.e(TAG, "Error reading cache file (" + mKey + ")", e);
                }
                finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        }
                        catch (IOException e) {
                            Log.e(TAG, "Error closing cache file (" + mKey + ")", e);
                        }
                    }
                }
                // The bytes read so far are used even after a read error, so a partly read file
                // still goes to Gson, and a parse error there is caught below.
                json = builder.toString();
            }

            // Try and deserialize the result
            if (json != null) {
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(json, mType);
                    Log.d(TAG, "Retrieved (" + mKey + "): " + result);
                }
                catch (Exception e) {
                    // Any deserialization error leaves result null, which makes failure pass the
                    // original error on.
                    Log.e(TAG, "Failed to get cached result.", e);
                }
            }
        }
        return result;
    }
}
