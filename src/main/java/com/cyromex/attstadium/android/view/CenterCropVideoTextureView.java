/*
 * Plays one video from a Uri into the view's SurfaceTexture with a MediaPlayer and scales the
 * texture so the video covers the whole view. setDataSource creates the player, and play installs
 * the listeners and prepares the player asynchronously, starting playback once it is prepared. The
 * Surface is attached in play when the texture already exists, or later in
 * onSurfaceTextureAvailable, so the two may come in either order. Video-size and view-size changes
 * both rerun updateTransform.
 */
package com.cyromex.attstadium.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video scaled to fill the view, cropping the overflow equally on both sides.
 */
public class CenterCropVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = CenterCropVideoTextureView.class.getSimpleName();

    public interface Listener {
        void onCompletion(MediaPlayer mp);
    }

    private MediaPlayer mMediaPlayer;
    /**
     * True only after setDataSource succeeded; play uses it to report completion at once instead
     * of preparing a player with no source.
     */
    private boolean mHasDataSource;
    private Listener mListener;
    private int mVideoWidth;
    private int mVideoHeight;
    private Surface mSurface;

    public CenterCropVideoTextureView(Context context) {
        this(context, null);
    }

    public CenterCropVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(Context context, Uri uri) {
        // Any previous player is released first, so only one MediaPlayer is held at a time.
        release();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, uri);
            mHasDataSource = true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + uri, e);
        }
    }

    public void setOnCompletionListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Prepares and starts the video; a video that can't be opened or played completes at once.
     */
    public void play() {
        if (!mHasDataSource) {
            notifyCompletion(mMediaPlayer);
            return;
        }
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTransform();
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // An error that the error listener does not handle ends in onCompletion.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompletion(mp);
            }
        });
        if (isAvailable()) {
            attachSurface(getSurfaceTexture());
        }
        mMediaPlayer.prepareAsync();
    }

    private void attachSurface(SurfaceTexture texture) {
        // Drops the previous Surface wrapper before wrapping the new texture, so repeated attaches
        // leave none unreleased.
        releaseSurface();
        mSurface = new Surface(texture);
        mMediaPlayer.setSurface(mSurface);
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void notifyCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onCompletion(mp);
        }
    }

    private void updateTransform() {
        // Sizes are zero before the video size is known or before layout; the size callbacks retry
        // later instead of producing infinite scales.
        if (mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scaleX = (float) getWidth() / mVideoWidth;
        float scaleY = (float) getHeight() / mVideoHeight;
        // The larger factor makes the video cover the view and overflow on one axis. Example: view
        // 1080x1920, video 1920x1080: scaleX 0.5625, scaleY 1.778, scale 1.778. The matrix then
        // scales x by 3.16 and y by 1, so the video is drawn about 3413 px wide, with about 1167
        // px cropped on each side.
        float scale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The texture is stretched to the view first; undo that and apply the common scale.
        matrix.setScale(scale / scaleX, scale / scaleY, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mHasDataSource = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without a player there is nothing to attach yet; play attaches the surface itself when
        // the texture is already available.
        if (mMediaPlayer != null) {
            attachSurface(surface);
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseSurface();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player as the view detaches; playing again needs a new setDataSource.
        release();
        super.onDetachedFromWindow();
    }
}
