// Stand-in for the Vuforia AR engine's CameraDevice (not served by any registry). Plain device stand-in: there is no
// AR camera, so opening it fails.
package com.qualcomm.vuforia;

public final class CameraDevice {
    private static final CameraDevice INSTANCE = new CameraDevice();

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    public boolean init(int camera) {
        return false;
    }

    public boolean deinit() {
        return true;
    }

    public boolean selectVideoMode(int mode) {
        return false;
    }

    public VideoMode getVideoMode(int mode) {
        return new VideoMode(640, 480);
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return true;
    }

    public boolean setFocusMode(int mode) {
        return false;
    }

    public CameraCalibration getCameraCalibration() {
        return new CameraCalibration();
    }
}
