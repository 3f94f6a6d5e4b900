package com.weltazo.android.locate;

/**
 * Sorts a double array into descending order and applies the same moves to a parallel index array.
 * It reuses scratch arrays sized at construction.
 */
class MergeSort {
    private double[] valueArray;
    private int[] indexArray;
    private double[] tempValueArray;
    private int[] tempIndexArray;

    /**
     * <p>
     * Creates a MergeSort object.
     * </p>
     *
     * @param size capacity
     */
    public MergeSort(int size) {
        tempValueArray = new double[size];
        tempIndexArray = new int[size];
    }

    /**
     * <p>
     * Sort the given double array and int array.
     * </p>
     *
     * @param inputValueArray double array
     * @param inputIndexArray int array
     */
    public void sort(double[] inputValueArray, int[] inputIndexArray) {
        valueArray = inputValueArray;
        indexArray = inputIndexArray;
        // An empty or one-element array leaves both arrays unchanged.
        mergeSort(0, inputValueArray.length - 1);
        this.valueArray = null;
        this.indexArray = null;
    }

    private void mergeSort(int startIndex, int endIndex) {
        if (startIndex < endIndex) {
            int middleIndex = (startIndex + endIndex) / 2;
            mergeSort(startIndex, middleIndex);
            mergeSort(middleIndex + 1, endIndex);
            merge(startIndex, middleIndex, endIndex);
        }
    }

    private void merge(int startIndex, int middleindex, int endIndex) {
        for (int i = startIndex; i <= middleindex; i++) {
            tempIndexArray[i] = indexArray[i];
            tempValueArray[i] = valueArray[i];
        }
        // Upper half is copied reversed so both halves can be merged from the outside in
        for (int i = 0; i < endIndex - middleindex; i++) {
            tempIndexArray[middleindex + 1 + i] = indexArray[endIndex - i];
            tempValueArray[middleindex + 1 + i] = valueArray[endIndex - i];
        }
        // The lower half is read upward from startIndex and the reversed upper half downward from
        // endIndex. Once one half runs out, its index walks into the other half, so no bounds
        // checks are needed.
        int i = startIndex;
        int j = endIndex;
        for (int k = startIndex; k <= endIndex; k++) {
            // The larger value goes first, which gives descending order.
            if (tempValueArray[i] >= tempValueArray[j]) {
                indexArray[k] = tempIndexArray[i];
                valueArray[k] = tempValueArray[i];
                i++;
            } else {
                indexArray[k] = tempIndexArray[j];
                valueArray[k] = tempValueArray[j];
                j--;
            }
        }
    }

}
