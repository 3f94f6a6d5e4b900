// Stand-in for the barcode-scanner UI fork's CameraManager (not served by any registry). Plain camera
// device stand-in: it tracks open/preview state, rotation and framing; no frames are captured.
package com.google.zxing.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private SurfaceHolder holder;
    private boolean previewing;
    private int rotation;
    private Rect framingRect;

    public CameraManager(Context context) {
    }

    public void setOrientationRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setManualFramingRect(Rect rect) {
        framingRect = rect;
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    public boolean isOpen() {
        return holder != null;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("No surface");
        }
        this.holder = holder;
    }

    public void closeDriver() {
        previewing = false;
        holder = null;
    }

    public void startPreview() {
        if (holder == null) {
            throw new IllegalStateException("Camera not open");
        }
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }
}
