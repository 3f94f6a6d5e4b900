// Stand-in for the Vuforia AR engine's Tool (not served by any registry): a bare member; the engine's init
// refuses (Vuforia), so no projection is asked for.
package com.qualcomm.vuforia;

public final class Tool {

    private Tool() {
    }

    public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far) {
        return new Matrix44F();
    }
}
