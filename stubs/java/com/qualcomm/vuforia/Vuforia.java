// Stand-in for the Vuforia AR engine's Vuforia entry point (not served by any registry). Plain engine
// stand-in: the engine checks the licence key that the app passes; that check stays in force here, so,
// like a licence server's stand-in, init() always refuses with a licence error and the rest does nothing.
package com.qualcomm.vuforia;

import android.app.Activity;

public final class Vuforia {
    public static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

    public interface UpdateCallbackInterface {
        void QCAR_onUpdate(State state);
    }

    private Vuforia() {
    }

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    public static int init() {
        return INIT_LICENSE_ERROR_INVALID_KEY;
    }

    public static void deinit() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    public static void registerCallback(UpdateCallbackInterface callback) {
    }

    public static boolean setFrameFormat(int format, boolean enabled) {
        return false;
    }

    public static boolean setHint(long hint, int value) {
        return false;
    }

    public static boolean requiresAlpha() {
        return false;
    }
}
