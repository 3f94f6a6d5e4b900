/*
 * Wraps one MediaPlayer per loaded video and mirrors its life in MEDIA_STATE. load creates the
 * player and prepares it asynchronously. The player's callbacks move the state to READY,
 * REACHED_END or ERROR, while play, pause and unload set it directly. The seek position and play
 * flag given to load are kept until onPrepared acts on them.
 */
package com.cyromex.attstadium.android.vuforia;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one target's video with a MediaPlayer and tracks its state for the tap handling.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String LOGTAG = "VideoPlayerHelper";

    public enum MEDIA_STATE {
        REACHED_END, PAUSED, STOPPED, PLAYING, READY, NOT_READY, ERROR
    }

    private MediaPlayer mPlayer;
    private MEDIA_STATE mStatus = MEDIA_STATE.NOT_READY;
    private Activity mActivity;
    private int mSeekPosOnPrepared = -1;
    private boolean mPlayOnPrepared = false;

    public boolean init() {
        mStatus = MEDIA_STATE.NOT_READY;
        return true;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts preparing the video; it becomes READY (or PLAYING when playImmediately) once prepared.
     */
    public boolean load(String url, boolean loop, int seekPos, boolean playImmediately) {
        // Releases any earlier player and resets the state to NOT_READY, so a reload starts from
        // scratch.
        unload();
        mSeekPosOnPrepared = seekPos;
        mPlayOnPrepared = playImmediately;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(url);
            mPlayer.setLooping(loop);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(LOGTAG, "Could not load " + url, e);
            mStatus = MEDIA_STATE.ERROR;
            return false;
        }
        return true;
    }

    public boolean isPlayableOnTexture() {
        return mPlayer != null;
    }

    public MEDIA_STATE getStatus() {
        return mStatus;
    }

    /**
     * Plays from seekPos, or from the current position when seekPos is negative.
     */
    public boolean play(int seekPos) {
        // Refuses until prepared; READY, PAUSED, STOPPED, REACHED_END and PLAYING all let playback
        // start.
        if (mPlayer == null || mStatus == MEDIA_STATE.NOT_READY || mStatus == MEDIA_STATE.ERROR) {
            return false;
        }
        if (seekPos >= 0) {
            mPlayer.seekTo(seekPos);
        }
        mPlayer.start();
        mStatus = MEDIA_STATE.PLAYING;
        return true;
    }

    public boolean pause() {
        if (mPlayer == null || mStatus != MEDIA_STATE.PLAYING) {
            return false;
        }
        mPlayer.pause();
        mStatus = MEDIA_STATE.PAUSED;
        return true;
    }

    public int getCurrentPosition() {
        // Returns -1 before preparation, when the player has no meaningful position.
        return (mPlayer == null || mStatus == MEDIA_STATE.NOT_READY) ? -1 : mPlayer.getCurrentPosition();
    }

    public void unload() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mStatus = MEDIA_STATE.NOT_READY;
    }

    public void deinit() {
        unload();
        mActivity = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mStatus = MEDIA_STATE.READY;
        // With playImmediately, play seeks for any position of 0 or more. Without it, only a
        // position above 0 is sought, so 0 and -1 both leave the video at its start.
        if (mPlayOnPrepared) {
            play(mSeekPosOnPrepared);
        } else if (mSeekPosOnPrepared > 0) {
            mp.seekTo(mSeekPosOnPrepared);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mStatus = MEDIA_STATE.REACHED_END;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(LOGTAG, "Playback error " + what + "/" + extra);
        mStatus = MEDIA_STATE.ERROR;
        // Returning true marks the error as handled, so the MediaPlayer does not follow it with
        // onCompletion and the ERROR state stays.
        return true;
    }
}
