/*
 * Embeds a live barcode scanner in a widget using the ZXing capture classes, with the widget
 * itself acting as the CaptureActivity those classes call back into. Three stacked children fill
 * the widget: the camera SurfaceView, a half-transparent black layer shown after a decode, and the
 * viewfinder overlay. activate opens the camera once the preview surface exists, either directly
 * or later from surfaceCreated, and starts a CaptureActivityHandler. deactivate stops the handler,
 * the timer and the light manager, then closes the camera. Decoded text is published as the
 * "scanner.text" meta value, and the widget stays in its dimmed result state until
 * caRestartPreviewAfterDelay is called.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.ui.AmbientLightManager;
import com.google.zxing.ui.BeepManager;
import com.google.zxing.ui.CaptureActivity;
import com.google.zxing.ui.CaptureActivityHandler;
import com.google.zxing.ui.ViewfinderView;
import com.google.zxing.ui.camera.CameraManager;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ScannerWidget2 extends Widget2 implements CaptureActivity, SurfaceHolder.Callback {
    /**
     * Field initializers run after super(...) returns, so getContext() is already available here.
     */
    private SurfaceView surfaceView = new SurfaceView(getContext());
    private View surfaceLayerView;
    private ViewfinderView viewfinderView;

    /**
     * handler is null whenever no capture handler is running. activate clears it, and initCamera
     * creates it once the camera is open.
     */
    protected CaptureActivityHandler handler;
    /**
     * hasSurface tells whether the SurfaceView's surface currently exists; surfaceCreated sets it
     * and surfaceDestroyed clears it.
     */
    protected boolean hasSurface;
    protected BeepManager beepManager;
    protected AmbientLightManager ambientLightManager;
    protected CameraManager cameraManager;
    private Timer framingTimer;

    public ScannerWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);

        addView(surfaceView);

        surfaceLayerView = new View(getContext());
        addView(surfaceLayerView);

        viewfinderView = new ViewfinderView(getContext());
        addView(viewfinderView);

        // An alpha of 128 out of 255 gives a roughly half-transparent black veil over the preview.
        // The veil is shown only in the result state.
        surfaceLayerView.setBackgroundColor(Color.argb(128, 0, 0, 0));

        hasSurface = false;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        beepManager = new BeepManager(activity);
        ambientLightManager = new AmbientLightManager(caGetContext());
        cameraManager = new CameraManager(caGetContext().getApplicationContext());
    }

    @Override
    public void activate() {
        super.activate();

        Activity activity = (Activity) getContext();
        // Rotation and framing are set before the camera is opened, so both the viewfinder and a
        // later openDriver see current values.
        cameraManager.setOrientationRotation(activity.getWindowManager().getDefaultDisplay().getRotation());
        cameraManager.setManualFramingRect(getCameraFramingRect());
        viewfinderView.setCameraManager(cameraManager);

        // Clearing the handler makes initCamera build a fresh CaptureActivityHandler for this
        // activation.
        handler = null;

        resetStatusView();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // This setting is needed for camera preview on old Android versions; newer versions
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        beepManager.updatePrefs();

        ambientLightManager.start(cameraManager);

        viewfinderView.requestLayout();

        // Re-apply the camera framing shortly after activation on the UI thread
        if (framingTimer != null) {
            framingTimer.cancel();
        }
        // A new timer replaces any earlier one. After 100 ms it posts a framing update to the UI
        // thread, so the rectangle is computed again from the widget's position at that moment,
        // not only at activation.
        framingTimer = new Timer();
        framingTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        Utils.Thread.runOnUiThread(getContext(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraManager.setManualFramingRect(getCameraFramingRect());
                                    }
                                });
                    }
                },
                100
        );
    }

    private void resetStatusView() {
        surfaceLayerView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            CyneTorLog.w(this, "ZXing initCamera() -- No SurfaceHolder provided!");
        } else if (cameraManager.isOpen()) {
            CyneTorLog.w(this, "ZXing initCamera() while already open -- late SurfaceView callback?");
        } else {
            try {
                // Any exception from opening the driver or starting the handler is only logged;
                // initCamera itself does not retry.
                cameraManager.openDriver(surfaceHolder);

                Activity activity = (Activity) getContext();
                cameraManager.setOrientationRotation(activity.getWindowManager().getDefaultDisplay().getRotation());
                cameraManager.setManualFramingRect(getCameraFramingRect());

                // Creating the handler starts the preview, which can also throw a
                // RuntimeException.
                if (handler == null) {
                    // The null check keeps an existing handler; since activate clears the field, a
                    // new handler is normally built here.
                    handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
                }
            } catch (Exception e) {
                CyneTorLog.w(this, e.toString());
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (handler != null) {
            // The handler is stopped and dropped before the camera driver is closed.
            handler.quitSynchronously();
            handler = null;
        }
        if (framingTimer != null) {
            framingTimer.cancel();
            framingTimer = null;
        }
        ambientLightManager.stop();
        cameraManager.closeDriver();

        // When the surface is gone, the callback is removed so a later surfaceCreated cannot open
        // the camera while the widget is inactive. When the surface still exists, the callback
        // stays registered so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    protected void doLayout(int width, int height) {
        // The framing depends on the widget's size and screen position, so it is recomputed on
        // every layout.
        cameraManager.setManualFramingRect(getCameraFramingRect());

        surfaceView.layout(0, 0, width, height);
        surfaceLayerView.layout(0, 0, width, height);
        viewfinderView.layout(0, 0, width, height);
    }

    // Camera framing rectangle in screen coordinates, centered in this widget and at most half the
    // screen in each dimension; null if it does not fit inside the portrait screen bounds.
    private Rect getCameraFramingRect() {
        int x = 0;
        int y = 0;
        int w = getWidth();
        int h = getHeight();

        int[] location = { 0, 0 };
        getLocationOnScreen(location);

        // The larger screen side is taken as the width, so the half-screen size limits do not
        // depend on the current orientation.
        int surfaceWidth = Math.max(Screen.width(), Screen.height()); // Landscape representation
        int surfaceHeight = Math.min(Screen.width(), Screen.height());

        int frameWidth = Math.min(surfaceWidth / 2, w);
        int frameHeight = Math.min(surfaceHeight / 2, h);

        int left = location[0] + x + (w - frameWidth) / 2;
        int top = location[1] + y + (h - frameHeight) / 2;

        // The sides are swapped back, so the bounds check below uses portrait width and height.
        int screenShiftWidth = surfaceWidth;
        surfaceWidth = surfaceHeight;
        surfaceHeight = screenShiftWidth;

        // Example: a 1080x1920 screen gives limits of 960x540 (half of 1920 and half of 1080). A
        // 600x800 widget at (100, 300) then gets a 600x540 frame at left 100 and top
        // 300+(800-540)/2 = 430. It fits inside 1080x1920, giving Rect(100, 430, 700, 970).
        Rect framingRect = (left >= 0 && left + frameWidth <= surfaceWidth &&
                            top >= 0 && top + frameHeight <= surfaceHeight)
                ? new Rect(left, top, left + frameWidth, top + frameHeight)
                : null;

        return framingRect;
    }

    // CaptureActivity
    @Override
    public Context caGetContext() {
        return getContext();
    }

    @Override
    public CameraManager caGetCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler caGetHandler() {
        // Returns null between activations, or when the camera failed to open.
        return handler;
    }

    @Override
    public ViewfinderView caGetViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void caDrawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void caHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        handleDecode(rawResult, barcode, scaleFactor);
    }

    /**
     * Activity-level requests from the capture code are ignored: the widget never starts
     * activities, sets results or finishes.
     */
    @Override
    public void caStartActivity(Intent intent) {
    }

    @Override
    public void caSetResult(int resultCode, Intent data) {
    }

    @Override
    public void caFinish() {
    }

    @Override
    public void caRestartPreviewAfterDelay(long delayMS) {
        restartPreviewAfterDelay(delayMS);
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode A greyscale bitmap of the camera data which was decoded.
     * @param scaleFactor amount by which thumbnail was scaled
     */
    private void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        ParsedResult result = ResultParser.parseResult(rawResult);
        // A null bitmap means the result did not come from a live camera frame, so there is no
        // beep and nothing to draw on.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            beepManager.playBeepSoundAndVibrate();
            drawResultPoints(barcode, scaleFactor, rawResult);
        }

        handleDecodeInternally(rawResult, result, barcode);
    }

    /**
     * Superimpose a line for 1D or dots for 2D to highlight the key features of the barcode.
     *
     * @param barcode   A bitmap of the captured image.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param rawResult The decoded results which contains the points to draw.
     */
    private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            // The points are drawn into the given bitmap itself, which the Canvas constructor
            // requires to be mutable.
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.zxing_result_points));
            // Two points are drawn as a single line at width 4. Four points from UPC_A or EAN_13
            // get two lines, one for the barcode and one for its metadata, using the paint's
            // default stroke width. Any other point set is drawn as dots at width 10.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4 &&
                    (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A ||
                            rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Special case -- draw two lines, for the barcode and metadata
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
                drawLine(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    // The points are scaled by scaleFactor to land on the thumbnail; for example,
                    // (200, 80) with a factor of 0.5 is drawn at (100, 40).
                    canvas.drawPoint(point.getX() * scaleFactor,
                            point.getY() * scaleFactor, paint);
                }
            }
        }
    }

    private void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
        // A null point in a pair skips that line; no exception is thrown.
        if (a != null && b != null) {
            canvas.drawLine(scaleFactor * a.getX(),
                    scaleFactor * a.getY(),
                    scaleFactor * b.getX(),
                    scaleFactor * b.getY(),
                    paint);
        }
    }

    private void handleDecodeInternally(Result rawResult, ParsedResult result, Bitmap barcode) {
        // Switches to the result state by hiding the viewfinder and showing the dim layer;
        // resetStatusView switches back.
        viewfinderView.setVisibility(View.GONE);
        surfaceLayerView.setVisibility(View.VISIBLE);

        Map<String, Object> values = new HashMap<String, Object>();
        // getDisplayResult is the parsed, display form of the barcode content.
        values.put("scanner.text", result.getDisplayResult());

        applyMetaData(values);
    }

    private void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            // The restart is posted as a delayed message to the handler, but resetStatusView runs
            // right away, even when no handler exists.
            handler.sendEmptyMessageDelayed(R.id.zxing_restart_preview, delayMS);
        }
        resetStatusView();
    }

    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only on the first surfaceCreated after the surface was lost;
        // repeated callbacks are ignored.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed by deactivate.
        hasSurface = false;
    }
}
