/*
 * Holds a loader's outcome as data, an error, or both; hasError decides failure only by whether an
 * error was set, whatever the data holds.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;

/**
 * Loader result: the data on success, or the UserManagementApiError on failure.
 */
public class Response<T> {
    private T mData;
    private UserManagementApiError mError;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public UserManagementApiError getError() {
        return mError;
    }

    public void setError(UserManagementApiError error) {
        mError = error;
    }

    public boolean hasError() {
        // A response with both values set counts as failed, and one with neither set counts as a
        // success with null data.
        return mError != null;
    }
}
