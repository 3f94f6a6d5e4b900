/*
 * Plays m_Url with a new platform MediaPlayer for each doPlay. The old player is released, and the
 * new one is wired to this view's callbacks and prepared asynchronously; onPrepared then seeks to
 * m_Offset, starts playback and reports onStart. m_IsVideoReadyToBePlayed gates play, pause,
 * seekTo and the position queries, so the player is used only after preparation. Errors,
 * deactivation and clean-up all go through releasePlayer, which drops the player and the ready
 * flag. The surface callbacks attach or detach the display as the surface comes and goes, and the
 * static init and deinit share one AudioManager for audio focus.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vnshared.ui.controls.VideoBase;

/**
 * Video view on the platform MediaPlayer: a player is prepared for each play and released on
 * clean-up. init takes the audio focus for the playing videos, deinit gives it back.
 */
public class VideoView extends VideoBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Static and shared by every instance: init sets it and deinit clears it, so calling deinit
     * twice does nothing the second time.
     */
    private static AudioManager s_AudioManager = null;

    protected MediaPlayer m_Player = null;

    public static void init(Context context) {
        s_AudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // No focus-change listener is passed, so losing focus to another app is not reported here.
        s_AudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void deinit() {
        if (s_AudioManager != null) {
            s_AudioManager.abandonAudioFocus(null);
            s_AudioManager = null;
        }
    }

    public VideoView(Context context) {
        super(context);
    }

    @Override
    protected void doPlay() {
        // Releasing first means a second play never leaves the earlier player running alongside
        // the new one.
        releasePlayer();
        showErrorStatus(null);
        showProgress(true);

        m_Player = new MediaPlayer();
        m_Player.setOnPreparedListener(this);
        m_Player.setOnCompletionListener(this);
        m_Player.setOnErrorListener(this);
        m_Player.setOnVideoSizeChangedListener(this);
        try {
            m_Player.setDataSource(m_Url);
            // If the surface does not exist yet, surfaceCreated attaches it to the player later.
            if (m_Holder != null)
                m_Player.setDisplay(m_Holder);
            m_Player.prepareAsync();
        } catch (Exception e) {
            CyneTorLog.e(TAG, "Cannot play " + m_Url + ": " + e);
            // A failure in setDataSource or prepareAsync takes the same path as a player error:
            // progress is hidden, the player is released, the listener is told and the error
            // status is shown.
            onError(m_Player, 0, 0);
        }
    }

    @Override
    protected void loadError() {
        showErrorStatus("Failed to play video\n");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        m_IsVideoReadyToBePlayed = true;
        showProgress(false);
        // An offset of 0 or less starts playback from the beginning.
        if (m_Offset > 0)
            mp.seekTo(m_Offset);
        mp.start();
        onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showProgress(false);
        releasePlayer();
        if (m_Listener != null)
            m_Listener.onError();
        loadError();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero dimensions are ignored, so an earlier known size is kept.
        if (width != 0 && height != 0) {
            m_IsVideoSizeKnown = true;
            m_VideoWidth = width;
            m_VideoHeight = height;
        }
    }

    @Override
    public void play() {
        super.play();
        // Before preparation only the base class records the request; onPrepared starts the player
        // itself.
        if (m_Player != null && m_IsVideoReadyToBePlayed)
            m_Player.start();
    }

    @Override
    public void pause() {
        super.pause();
        if (m_Player != null && m_IsVideoReadyToBePlayed)
            m_Player.pause();
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        if (m_Player != null && m_IsVideoReadyToBePlayed)
            m_Player.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        // Both queries report 0 until the player is prepared, and again after release.
        return m_Player != null && m_IsVideoReadyToBePlayed ? m_Player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return m_Player != null && m_IsVideoReadyToBePlayed ? m_Player.getDuration() : 0;
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        releasePlayer();
    }

    @Override
    public void doCleanUp() {
        super.doCleanUp();
        releasePlayer();
    }

    private void releasePlayer() {
        if (m_Player != null) {
            m_Player.release();
            m_Player = null;
        }
        // The flag is cleared even when there was no player, so the gated methods stay idle until
        // the next onPrepared.
        m_IsVideoReadyToBePlayed = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (m_Player != null)
            m_Player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached before the base class handles the destroyed surface, so the
        // player stops drawing to a surface that is going away.
        if (m_Player != null)
            m_Player.setDisplay(null);
        super.surfaceDestroyed(holder);
    }
}
