// Stand-in for the Vuforia AR engine's CameraCalibration (not served by any registry); passed through only.
package com.qualcomm.vuforia;

public final class CameraCalibration {
}
