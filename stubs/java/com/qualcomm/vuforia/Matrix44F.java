// Stand-in for the Vuforia AR engine's Matrix44F (not served by any registry): a 4x4 matrix.
package com.qualcomm.vuforia;

public final class Matrix44F {
    private final float[] data = new float[16];

    public float[] getData() {
        return data;
    }
}
