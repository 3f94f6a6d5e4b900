/*
 * prepare releases any old MediaPlayer, creates and wires a new one, attaches the surface unless
 * backgrounded, moves to preparing and asks the RendererBuilder for the stream. onPrepared marks
 * the player prepared, applies a pending seek and the stored play-when-ready, and reports ready.
 * After that, buffering infos, completion and errors move the state, and each setState goes to
 * every Listener together with playWhenReady. Calls that need a prepared player check m_Prepared
 * first, so seeks and play requests made earlier are stored and applied in onPrepared. Text and
 * subtitle tracks are counted as TYPE_TEXT, and timed text reaches the caption listener as Cue
 * lists.
 */
package com.cynetor.vncoreui.ui.controls.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback wrapper of the video views, on the platform media player. A RendererBuilder gives it
 * the stream; states are ExoPlayer's (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended) and
 * track type 2 is text.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnTimedTextListener {

    public static final int TYPE_TEXT = 2;

    public interface RendererBuilder {
        void buildRenderers(Player player);
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    public interface InternalErrorListener {
        void onInternalError(Exception e);
    }

    private final RendererBuilder m_RendererBuilder;
    /**
     * A CopyOnWriteArrayList lets a listener be added while the loops below are notifying, without
     * a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> m_Listeners = new CopyOnWriteArrayList<Listener>();
    private CaptionListener m_CaptionListener;
    private Id3MetadataListener m_MetadataListener;
    private InfoListener m_InfoListener;
    private InternalErrorListener m_InternalErrorListener;

    private MediaPlayer m_MediaPlayer;
    private Surface m_Surface;
    private int m_State = ExoPlayer.STATE_IDLE;
    private boolean m_Prepared;
    private boolean m_PlayWhenReady;
    private boolean m_Backgrounded;
    /**
     * -1 means no seek is waiting for preparation.
     */
    private long m_PendingPosition = -1;

    public Player(RendererBuilder rendererBuilder) {
        m_RendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        m_Listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        m_CaptionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        m_MetadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        m_InfoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        m_InternalErrorListener = listener;
    }

    /**
     * Asks the builder for the stream; the builder answers with setDataSource.
     */
    public void prepare() {
        // Releasing first also cancels the builder and resets the state to idle before the new
        // player exists.
        release();
        m_MediaPlayer = new MediaPlayer();
        m_MediaPlayer.setOnPreparedListener(this);
        m_MediaPlayer.setOnCompletionListener(this);
        m_MediaPlayer.setOnErrorListener(this);
        m_MediaPlayer.setOnInfoListener(this);
        m_MediaPlayer.setOnVideoSizeChangedListener(this);
        m_MediaPlayer.setOnTimedTextListener(this);
        // While backgrounded the surface is withheld here; setBackgrounded(false) attaches it
        // later.
        if (m_Surface != null && !m_Backgrounded)
            m_MediaPlayer.setSurface(m_Surface);
        setState(ExoPlayer.STATE_PREPARING);
        m_RendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builders with the stream to play.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        // A builder answering after release finds no player, and the call is ignored.
        if (m_MediaPlayer == null)
            return;
        try {
            m_MediaPlayer.setDataSource(context, uri, headers);
            m_MediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure here is reported as an error and the state drops to idle, but the
            // MediaPlayer object is kept until the next release.
            onRenderersError(e);
        }
    }

    void onRenderersError(Exception e) {
        if (m_InternalErrorListener != null)
            m_InternalErrorListener.onInternalError(e);
        for (Listener listener : m_Listeners)
            listener.onError(e);
        // The internal error listener is told first, then every Listener, and only then is the
        // idle state notified.
        setState(ExoPlayer.STATE_IDLE);
    }

    public void release() {
        m_RendererBuilder.cancel();
        if (m_MediaPlayer != null) {
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        m_Prepared = false;
        // The state is reset directly, so listeners are not told about this return to idle.
        m_State = ExoPlayer.STATE_IDLE;
    }

    public void setSurface(Surface surface) {
        m_Surface = surface;
        if (m_MediaPlayer != null && !m_Backgrounded)
            m_MediaPlayer.setSurface(surface);
    }

    public void blockingClearSurface() {
        m_Surface = null;
        // Unlike setSurface, this detaches the player's surface even while backgrounded.
        if (m_MediaPlayer != null)
            m_MediaPlayer.setSurface(null);
    }

    /**
     * In the background the sound goes on but no picture is drawn.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (m_Backgrounded == backgrounded)
            return;
        m_Backgrounded = backgrounded;
        if (m_MediaPlayer != null)
            m_MediaPlayer.setSurface(backgrounded ? null : m_Surface);
    }

    public boolean getBackgrounded() {
        return m_Backgrounded;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        m_PlayWhenReady = playWhenReady;
        if (m_Prepared) {
            // Start is called whenever playback is wanted, while pause is called only if the
            // player is actually playing.
            if (playWhenReady)
                m_MediaPlayer.start();
            else if (m_MediaPlayer.isPlaying())
                m_MediaPlayer.pause();
        }
        // Listeners are notified even though the state is unchanged, so they see the new
        // playWhenReady value.
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return m_PlayWhenReady;
    }

    /**
     * A position before preparation is applied once the stream is ready; negative means none.
     */
    public void seekTo(long positionMs) {
        if (m_Prepared)
            m_MediaPlayer.seekTo((int) positionMs);
        else
            m_PendingPosition = positionMs;
    }

    public long getCurrentPosition() {
        // Before preparation this reports the pending seek, or 0 when that is -1.
        return m_Prepared ? m_MediaPlayer.getCurrentPosition() : Math.max(m_PendingPosition, 0);
    }

    public long getDuration() {
        return m_Prepared ? m_MediaPlayer.getDuration() : 0;
    }

    public int getTrackCount(int type) {
        return type == TYPE_TEXT ? textTracks().size() : 0;
    }

    /**
     * Index -1 switches the text track off.
     */
    public void setSelectedTrack(int type, int index) {
        if (type != TYPE_TEXT || !m_Prepared)
            return;
        List<Integer> tracks = textTracks();
        // The index counts among text tracks, not player tracks. With text tracks at player
        // indices [2, 5], index 1 selects 5 and deselects 2. Index -1 or 2 selects nothing, so
        // both are deselected and an empty cue list clears the captions.
        int selected = index >= 0 && index < tracks.size() ? tracks.get(index) : -1;
        for (int track : tracks)
            if (track != selected)
                deselect(track);
        if (selected >= 0)
            m_MediaPlayer.selectTrack(selected);
        else if (m_CaptionListener != null)
            m_CaptionListener.onCues(Collections.<Cue>emptyList());
    }

    private void deselect(int track) {
        try {
            m_MediaPlayer.deselectTrack(track);
        } catch (Exception e) {
            // a track that is not selected cannot be deselected
        }
    }

    private List<Integer> textTracks() {
        List<Integer> result = new ArrayList<Integer>();
        if (m_Prepared) {
            MediaPlayer.TrackInfo[] infos = m_MediaPlayer.getTrackInfo();
            // getTrackInfo returning null yields no text tracks instead of an exception.
            for (int i = 0; infos != null && i < infos.length; i++) {
                int trackType = infos[i].getTrackType();
                if (trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT || trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                    result.add(i);
            }
        }
        return result;
    }

    private void setState(int state) {
        m_State = state;
        notifyState();
    }

    private void notifyState() {
        for (Listener listener : m_Listeners)
            listener.onStateChanged(m_PlayWhenReady, m_State);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        m_Prepared = true;
        // A pending position of 0 or less is not sought, since playback starts at 0 anyway.
        if (m_PendingPosition > 0)
            mp.seekTo((int) m_PendingPosition);
        m_PendingPosition = -1;
        if (m_PlayWhenReady)
            mp.start();
        // Ready is reported after start, so listeners get ready together with the playWhenReady
        // that was applied.
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clearing m_Prepared first stops the guarded calls from using the failed player.
        m_Prepared = false;
        onRenderersError(new Exception("Media player error " + what + "/" + extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (m_InfoListener != null)
            m_InfoListener.onInfo(what, extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            setState(ExoPlayer.STATE_BUFFERING);
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            setState(ExoPlayer.STATE_READY);
        // Returning false leaves the info unmarked as handled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : m_Listeners)
            listener.onVideoSizeChanged(width, height, 0, 1f);
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (m_CaptionListener != null) {
            List<Cue> cues = new ArrayList<Cue>();
            // A null text or null content becomes an empty list, which tells the caption listener
            // to show nothing.
            if (text != null && text.getText() != null)
                cues.add(new Cue(text.getText()));
            m_CaptionListener.onCues(cues);
        }
    }
}
