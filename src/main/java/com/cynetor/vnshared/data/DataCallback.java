package com.cynetor.vnshared.data;

/**
 * A base class as the parameter to fetch data.
 *
 */
public class DataCallback {
    /**
     * Called when the data is processing.
     * @param processed an object describing the processing progress
     */
    public void onProcessing(Object processed) {
    }

    /**
     * Called when the processing completed successfully.
     * @param result result object.
     */
    public void onResult(Object result) {
    }

    /**
     * Called when the processing completed by failure.
     * @param info an object that contains the information about the failed process.
     */
    public void onFail(Object info) {
    }
}
