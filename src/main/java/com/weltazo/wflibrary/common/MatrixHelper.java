/*
 * invert returns a new inverse matrix or throws IllegalArgumentException for a singular matrix,
 * while isInvertible only reports whether inversion succeeds and discards the computed inverse.
 */
package com.weltazo.wflibrary.common;

import android.graphics.Matrix;

public class MatrixHelper {
    public static Matrix invert(Matrix matrix) {
        Matrix inverse = new Matrix();
        boolean invertSuccess = matrix.invert(inverse);
        if(!invertSuccess){
            throw new IllegalArgumentException("Matrix not invertible");
        }
        return inverse;
    }

    public static boolean isInvertible(Matrix matrix){
        Matrix inverse = new Matrix();
        return matrix.invert(inverse);
    }
}
