/*
 * Wraps another Callback and forwards all three calls to it until cancel or setCallback(null)
 * detaches it. After that, results are dropped with a debug log and deserialize returns null,
 * which PWCMEAsyncTask treats as a failed parse.
 */
package com.cyromex.attstadium.android.io.cme;

import android.util.Log;

public class CancelableCallback<T> implements Callback<T> {

    protected Callback<T> mCallback;

    public CancelableCallback(Callback<T> _callback) {
        mCallback = _callback;
    }

    public void cancel() {
        setCallback(null);
    }

    public void setCallback(Callback<T> _callback) {
        mCallback = _callback;
    }

    @Override
    public void success(T _deserializedObject) {
        if (mCallback != null) {

            mCallback.success(_deserializedObject);
        } else {
            Log.d("", "callback was removed!!!");
        }
    }

    @Override
    public void failure(String _errorMessage) {
        if (mCallback != null) {
            mCallback.failure(_errorMessage);
        } else {
            Log.d("", "callback was removed!!!");
        }
    }

    @Override
    public T deserialize(String json) {
        // Reads the field once, so a cancel between the check and the call cannot cause a null
        // dereference.
        Callback<T> callback = mCallback;
        return callback != null ? callback.deserialize(json) : null;
    }
}
