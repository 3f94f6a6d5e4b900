/*
 * Runs one CME content request off the main thread and reports the outcome to a Callback.
 * doInBackground resolves the container id and the optional structure id through the AttCMEApi
 * singleton, then tries a file cache keyed by those ids and the paging values. Only on a miss, or
 * when the cached text deserializes to null, does it download contents through PwCMEModule, cache
 * the raw JSON and deserialize it. onPostExecute then calls success with a non-null result, or
 * failure with the stored message.
 */
package com.cyromex.attstadium.android.io.cme;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.core.exceptions.PwException;

public class PWCMEAsyncTask<T> extends AsyncTask<PWCMERequestParameters, Void, T> {

    private Callback<T> mCallback;

    // Holds the default error message.  If more specific errors occur this field is updated.
    private String mErrorMessage = "Failed to deserialize contents";

    // Cache variables
    private Context mContext;
    /**
     * Cache entries count as fresh for 60000 ms, one minute, measured from the cache file's last
     * write.
     */
    private long CACHE_TTL = 60000;


    public PWCMEAsyncTask(Context _context, Callback<T> _callback) {
        mContext = _context;

        mCallback = _callback;
    }

    /**
     * Parts are appended without separators: container "c9", structure 12, parent null, limit 100
     * and offset 0 give "c912null1000".
     */
    private String getCacheKey(String _containerId, int _structureId, String _parentId, int _limit, int _offset) {
        StringBuilder theBuilder = new StringBuilder();

        theBuilder
                .append(_containerId)
                .append(_structureId)
                .append(_parentId)
                .append(_limit)
                .append(_offset);

        return theBuilder.toString();
    }

    @Override
    protected T doInBackground(PWCMERequestParameters... params) {
        T result = null;
        String theResultJSONStream;

        try {
            // Only the first parameter object is read.
            PWCMERequestParameters theParams = params[0];
            String containerID = AttCMEApi.getInstance(mContext).getContainerIdForName(theParams.getContainerName());
            int structureID = -1;

            if (theParams.getStructureName() != null) {
                // structureID stays -1 when no structure name is given, and getStructureIdForName
                // also returns -1 when the name is not found.
                structureID = AttCMEApi.getInstance(mContext).getStructureIdForName(theParams.getStructureName(), containerID, -1);
            }

            // Initialize our cache and check if the results to the request are cached.
            AttCMECache theCache = new AttCMECache(mContext);
            String theCacheKey = getCacheKey(containerID, structureID, theParams.getParentId(), theParams.getLimit(), theParams.getOffset());
            theResultJSONStream = theCache.getCachedResult(theCacheKey, CACHE_TTL);


            if (theResultJSONStream != null) {
                // Cached JSON still goes through deserialize, so any work the callback does there,
                // such as AppConfigCallback's downloads, is repeated on a hit.
                result = mCallback.deserialize(theResultJSONStream);
                Log.d("PWCMEAsyncTask", "cache result: " + result);
            }


            // A null result from the cached text is treated like a miss, so a cached empty list is
            // fetched again instead of being reported as a failure straight away.
            if (result == null) {
                PwContents contents = PwCMEModule.getContents(mContext,
                        containerID,
                        structureID,
                        theParams.getParentId(),
                        theParams.getLimit(),
                        theParams.getOffset());

                theResultJSONStream = contents.getContents().toString();

                if (theResultJSONStream != null) {
                    theCache.cacheResult(theCacheKey, theResultJSONStream);
                }

                result = mCallback.deserialize(theResultJSONStream);
                Log.d("PWCMEAsyncTask", "fetched result: " + result);

                SweepstakesApi theSweepApi = new SweepstakesApi(mContext);
                // Runs after every network fetch, but not after a cache hit.
                theSweepApi.getS3Credentials();

            }


        } catch (PwException e) {
            e.printStackTrace();
            // Replaces the default message so that failure reports the PwException text; result
            // stays null.
            mErrorMessage = e.getLocalizedMessage();
        }


        return result;

    }

    @Override
    protected void onPostExecute(T result) {
        // A cancelled task delivers nothing; otherwise a null result, whether from a failed fetch
        // or from deserialize returning null, goes to failure.
        if (!isCancelled() && mCallback != null) {
            if (result != null) {
                mCallback.success(result);
            } else {
                mCallback.failure(mErrorMessage);
            }
        }
    }
}
