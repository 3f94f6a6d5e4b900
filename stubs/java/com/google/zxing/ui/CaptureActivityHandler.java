// Stand-in for the barcode-scanner UI fork's CaptureActivityHandler (not served by any registry). Plain
// camera stand-in: it starts the preview on creation and stops it on quit; the stand-in camera delivers
// no frames, so nothing is decoded.
package com.google.zxing.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ui.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
    private final CameraManager cameraManager;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        activity.caDrawViewfinder();
    }

    public void quitSynchronously() {
        cameraManager.stopPreview();
        removeCallbacksAndMessages(null);
    }
}
