/*
 * Renders the AR screen on the GL thread and prepares the content shown on targets. Surface
 * creation and size changes go to ApplicationSession first; then the GL clear colour and viewport
 * are set. requestLoad is the entry point for content: videos go to the content's
 * VideoPlayerHelper, and images go to a DynamicTexture in the slot of the content's index.
 * takeSnapshot, called from another thread, sets a flag under the object's lock. The next active
 * frame consumes the flag by reading the pixels back and inserting them into the media store.
 */
package com.cyromex.attstadium.android.vuforia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.util.Log;

import com.cyromex.attstadium.android.vuforia.utils.DynamicTexture;
import com.cyromex.attstadium.android.vuforia.utils.Texture;
import com.squareup.picasso.Picasso;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer of the AR screen. It forwards the surface events to the session, loads each
 * target's content (video players, image textures) and saves snapshots of the frame. Target poses
 * come from the AR engine's tracking; until a target is tracked no content is visible and no tap
 * lands on a target.
 */
public class AugmentedRealityRenderer implements GLSurfaceView.Renderer {

    private static final String LOGTAG = "AugmentedRealityRenderer";

    public interface Listener {
        void onStartTrackingTarget(int trackableId);
    }

    private static boolean sARContentVisible = false;

    private final Activity mActivity;
    private final ApplicationSession mSession;
    private final DynamicTexture[] mImageTextures;
    private Vector<Texture> mLocalTextures;
    private Listener mListener;
    private boolean mSnapshotRequested = false;
    private int mWidth;
    private int mHeight;

    /**
     * One slot per content index; -1 marks a slot with no video texture yet.
     */
    public int[] videoPlaybackTextureID;
    /**
     * While false, onDrawFrame does nothing, not even a clear, and a pending snapshot waits.
     */
    public boolean mIsActive = false;

    public AugmentedRealityRenderer(Activity activity, ApplicationSession session, int contentCount) {
        mActivity = activity;
        mSession = session;
        mImageTextures = new DynamicTexture[contentCount];
        videoPlaybackTextureID = new int[contentCount];
        for (int i = 0; i < contentCount; i++) {
            videoPlaybackTextureID[i] = -1;
        }
        sARContentVisible = false;
    }

    public static boolean isARContentVisible() {
        return sARContentVisible;
    }

    public boolean isTapOnScreenInsideTarget(int target, float x, float y) {
        return false;
    }

    public void setLocalTextures(Vector<Texture> textures) {
        mLocalTextures = textures;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Videos start preparing in their player; images are fetched into a texture.
     */
    public void requestLoad(int index, Content content, boolean playImmediately) {
        if (content.isVideoType()) {
            // The content's helper must have been set with setHelper before loading; the saved
            // seek position is handed to the helper's load.
            VideoContent vc = (VideoContent) content;
            vc.getHelper().load(vc.getContentUrl(), vc.loopContent, vc.getSeekPos(), playImmediately);
        } else {
            mImageTextures[index] = new DynamicTexture();
            // Picasso holds its targets only weakly, so keeping the DynamicTexture in the array
            // keeps the load alive.
            Picasso.with(mActivity).load(content.getContentUrl()).into(mImageTextures[index]);
        }
    }

    /**
     * The next frame is saved to the device's pictures.
     */
    public synchronized void takeSnapshot() {
        mSnapshotRequested = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mSession.onSurfaceCreated();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        // Kept for saveFrame, which reads back a buffer of exactly this size.
        mHeight = height;
        mSession.onSurfaceChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!mIsActive) {
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Uses the same lock as takeSnapshot, so no request is lost between the test and the
        // reset; several requests before one frame yield a single snapshot.
        synchronized (this) {
            if (mSnapshotRequested) {
                mSnapshotRequested = false;
                saveFrame();
            }
        }
    }

    private void saveFrame() {
        // Four bytes per pixel, for RGBA read as unsigned bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[mWidth * mHeight];
        // GL rows run bottom-up and hold RGBA; the bitmap wants top-down ARGB.
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int i = (y * mWidth + x) * 4;
                // Example: GL row 0 of a 1920-row frame lands in bitmap row 1919, and bytes
                // R,G,B,A at i become A<<24|R<<16|G<<8|B. The & 0xff strips Java's sign extension,
                // which would otherwise set every higher bit for bytes of 128 and up.
                pixels[(mHeight - 1 - y) * mWidth + x] = (buffer.get(i + 3) & 0xff) << 24
                        | (buffer.get(i) & 0xff) << 16 | (buffer.get(i + 1) & 0xff) << 8 | (buffer.get(i + 2) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // insertImage returns the new image's URI as a string, or null when saving fails; either
        // result is logged as it is.
        String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap,
                "ar_snapshot_" + System.currentTimeMillis(), null);
        Log.d(LOGTAG, "Snapshot saved: " + url);
    }
}
