// Stand-in for the Vuforia AR engine's Tool (not served by any registry).
package com.qualcomm.vuforia;

public final class Tool {

    private Tool() {
    }

    /** A perspective projection; without camera intrinsics a 60 degree field of view is assumed. */
    public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far) {
        Matrix44F m = new Matrix44F();
        float f = (float) (1 / Math.tan(Math.toRadians(30)));
        float[] d = m.getData();
        d[0] = f;
        d[5] = f;
        d[10] = (far + near) / (near - far);
        d[11] = -1;
        d[14] = 2 * far * near / (near - far);
        return m;
    }
}
