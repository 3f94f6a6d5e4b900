// Stand-in for the barcode-scanner UI fork's CaptureActivity (not in zxing core, not served by any
// registry): what the scanner host offers to the capture machinery.
package com.google.zxing.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.ui.camera.CameraManager;

public interface CaptureActivity {
    Context caGetContext();

    CameraManager caGetCameraManager();

    Handler caGetHandler();

    ViewfinderView caGetViewfinderView();

    void caDrawViewfinder();

    void caHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    void caStartActivity(Intent intent);

    void caSetResult(int resultCode, Intent data);

    void caFinish();

    void caRestartPreviewAfterDelay(long delayMS);
}
