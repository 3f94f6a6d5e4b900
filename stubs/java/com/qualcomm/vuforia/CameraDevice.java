// Stand-in for the Vuforia AR engine's CameraDevice (not served by any registry). Plain device stand-in: opens,
// starts and focuses without a camera; see(name) says which target is in front of it (null: none).
package com.qualcomm.vuforia;

public final class CameraDevice {
    private static final CameraDevice INSTANCE = new CameraDevice();
    boolean started;
    String seen;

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
        return true;
    }

    public boolean deinit() {
        return true;
    }

    public boolean selectVideoMode(int mode) {
        return true;
    }

    public VideoMode getVideoMode(int mode) {
        return new VideoMode(640, 480);
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public boolean setFocusMode(int mode) {
        return true;
    }

    public void see(String targetName) {
        seen = targetName;
    }

    public CameraCalibration getCameraCalibration() {
        return new CameraCalibration();
    }
}
