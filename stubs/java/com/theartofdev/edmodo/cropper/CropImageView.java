// Stand-in for the 2.x crop view of com.theartofdev.edmodo:android-image-cropper (not served by any
// registry), built on the served com.edmodo:cropper view: adds loading from a Uri and cropping with a
// completion listener.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class CropImageView extends com.edmodo.cropper.CropImageView {

    public enum CropShape { RECTANGLE }

    public enum ScaleType { CENTER_CROP }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private static final int MAX_SIDE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetCroppedImageCompleteListener croppedListener;
    private boolean hasImage;

    public CropImageView(Context context) {
        super(context);
    }

    /**
     * Its owner lays it out without measuring it first: it measures itself to the frame it is given, and again
     * once its image has arrived.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fit(l, t, r, b);
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The served view sets its crop window on each measure and size change, and one set without an image or
     * without a size loses the aspect ratio and keeps its 40-pixel minimum: it is set only once the image has
     * arrived and the view has a size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (hasImage && width > 0 && height > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (hasImage && w > 0 && h > 0) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void fit(int l, int t, int r, int b) {
        measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            hasImage = true;
                            setImageBitmap(bitmap);
                            fit(getLeft(), getTop(), getRight(), getBottom());
                            layout(getLeft(), getTop(), getRight(), getBottom());
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public void setCropShape(CropShape shape) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setAutoZoomEnabled(boolean enabled) {
    }

    public void setShowProgressBar(boolean show) {
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        croppedListener = listener;
    }

    public void getCroppedImageAsync() {
        Bitmap bitmap = null;
        Exception error = null;
        try {
            bitmap = getCroppedImage();
        } catch (Exception e) {
            error = e;
        }
        final Bitmap result = bitmap;
        final Exception failure = error;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (croppedListener != null) {
                    croppedListener.onGetCroppedImageComplete(CropImageView.this, result, failure);
                }
            }
        });
    }
}
