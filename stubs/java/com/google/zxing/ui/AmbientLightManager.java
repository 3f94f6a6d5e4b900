// Stand-in for the barcode-scanner UI fork's AmbientLightManager (not served by any registry). Plain
// device stand-in: the stand-in camera has no torch, so there is nothing to switch on in the dark.
package com.google.zxing.ui;

import android.content.Context;

import com.google.zxing.ui.camera.CameraManager;

public final class AmbientLightManager {

    public AmbientLightManager(Context context) {
    }

    public void start(CameraManager cameraManager) {
    }

    public void stop() {
    }
}
