/*
 * Forwards success and failure to a wrapped Retrofit callback held in mCallback. Once cancel
 * clears it, failures are ignored and successes are only logged, so a caller that has gone away
 * receives nothing.
 */
package com.cyromex.attstadium.android.io;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A delegating Callback that can be canceled by clearing the wrapped
 * callback.
 *
 */
public class CancelableCallback<T> implements Callback<T> {
    protected Callback<T> mCallback;

    public CancelableCallback() {
    }

    public CancelableCallback(Callback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    public void failure(RetrofitError error) {
        if (mCallback != null) {
            mCallback.failure(error);
        }
    }

    @Override
    public void success(T t, Response response) {
        if (mCallback != null) {
            mCallback.success(t, response);
        }
        else {
            Log.d("", "callback was removed!!!");
        }
    }

    /**
     * Cancels by dropping the wrapped callback; setCallback can attach a new one later.
     */
    public void cancel() {
        setCallback(null);
    }

    public void setCallback(Callback<T> callback) {
        mCallback = callback;
    }
}
