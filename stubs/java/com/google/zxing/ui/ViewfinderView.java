// Stand-in for the barcode-scanner UI fork's ViewfinderView (not served by any registry): dims the
// area outside the camera framing rectangle.
package com.google.zxing.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.ui.camera.CameraManager;

/**
 * Only the dimmed mask is drawn, with no laser line or possible result points, unlike the zxing
 * ViewfinderView.
 */
public final class ViewfinderView extends View {
    private final Paint mask = new Paint();
    private CameraManager cameraManager;

    public ViewfinderView(Context context) {
        super(context);
        mask.setColor(Color.argb(0x60, 0, 0, 0));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = cameraManager != null ? cameraManager.getFramingRect() : null;
        if (frame == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, mask);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mask);
        canvas.drawRect(0, frame.bottom, w, h, mask);
    }
}
