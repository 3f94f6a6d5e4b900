/*
 * Plays a single video URL through an ExoPlayer-based Player wrapper, building on the URL check
 * and start flow of VideoBase. Once VideoBase has validated the URL, it calls doPlay, which shows
 * the spinner, sets up the subtitle view and creates the player through preparePlayer. The render
 * surface comes from the SurfaceHolder callbacks, and whichever of player or surface arrives
 * second connects the two. Player callbacks drive the UI: the ready state hides the spinner and
 * picks a text track, the ended state reports completion, and errors show the error label. From
 * API 19, system caption settings are tracked through a CaptioningManager listener.
 */
package com.cynetor.vnshared.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.ApicFrame;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.player.EventLogger;
import com.cynetor.vncoreui.ui.controls.player.ExtractorRendererBuilder;
import com.cynetor.vncoreui.ui.controls.player.HlsRendererBuilder;
import com.cynetor.vncoreui.ui.controls.player.Player;

import java.util.List;

public class ExoVideoView extends VideoBase implements Player.Listener, Player.CaptionListener,
		Player.Id3MetadataListener, AudioCapabilitiesReceiver.Listener
{
	/**
	 * Created lazily by preparePlayer and set back to null on release, so every public control
	 * method checks it for null: it does not exist before validation succeeds or after cleanup.
	 */
	protected Player m_Player = null;
	/**
	 * Set true only when a new Player is built, so prepare() runs once per player instance.
	 */
	private boolean m_PlayerNeedsPrepare;
	/**
	 * Non-null exactly while registered with the CaptioningManager, which makes it the guard
	 * against a second registration.
	 */
	private CaptioningManager.CaptioningChangeListener m_CaptioningListener;
	/**
	 * Created by the first configureSubtitleView and kept as a child view across player rebuilds.
	 */
	protected SubtitleLayout m_SubTitles;

	private EventLogger m_EventLogger;
	
	@Override
	protected void doLayout(int width,int height)
	{
		// Subtitles fill the whole view; they were added after the video surface, so they sit
		// above it.
		super.doLayout(width, height);

		if ( m_SubTitles != null )
		{
			m_SubTitles.layout(0, 0, width, height);
		}
	}


	public ExoVideoView(Context context) {
		super(context);


		// CaptioningManager exists from API 19, so registration is skipped on older systems, which
		// then use default styling.
		if (Util.SDK_INT >= 19)
		{
			registerCaptionChangeHandler();
		}
	}

    @Override
    protected void loadError() {
    }

    @Override
    public void setBackground(boolean background) {
        // Before a player exists, this call has no effect.
        if (m_Player != null)
            m_Player.setBackgrounded(background);
    }

	@Override
	protected void doPlay()
	{
		// Called from VideoBase.setStart after the URL check passes.
		showProgress(true);
		if (Util.SDK_INT >= 19)
		{
			// Registration is repeated because doCleanUp unregisters before each new URL, and the
			// null guard makes a second call harmless.
			registerCaptionChangeHandler();
		}
		configureSubtitleView();
		// An existing player is reused and only brought out of background; a new one is built only
		// when none exists.
		if (m_Player == null) 
		{
			preparePlayer(true);
		} 
		else 
		{
			m_Player.setBackgrounded(false);
		}
	}

	/**
	 * Reads m_Url, which play() sets before validation and which must be non-null here.
	 */
	private Player.RendererBuilder getRendererBuilder()
	{
		String userAgent = Util.getUserAgent(getContext(), "ExoVideoView");

		// The extension runs from the last '.' to the end of the path, before any query or fragment,
		// so ".../live/index.m3u8?a=b" gives ".m3u8" and the HLS builder. Anything else, including a
		// path without a '.', uses the extractor builder.
		String path = m_Url.split("[?#]", 2)[0];
		int dot = path.lastIndexOf(".");
		String ext = dot >= 0 ? path.substring(dot) : "";
		if ( ext.equalsIgnoreCase(".m3u8") || ext.equalsIgnoreCase(".m3u"))
			return new HlsRendererBuilder(getContext(), userAgent, m_Url);
		else
			return new ExtractorRendererBuilder(getContext(), userAgent, Uri.parse(m_Url));
		  
	}

    /**
     * Listeners and the start position are set before prepare(). The surface is attached here only
     * if the holder already exists; otherwise surfaceCreated attaches it later.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (m_Player == null) 
        {
            m_Player = new Player(getRendererBuilder());
            m_Player.addListener(this);
            m_Player.setCaptionListener(this);
            m_Player.setMetadataListener(this);
            // For a fresh play this is the offset given to play(); after a rebuild it is the
            // position that releasePlayer saved.
            m_Player.seekTo(m_Offset);
            m_PlayerNeedsPrepare = true;

            m_EventLogger = new EventLogger();


            if ( m_EventLogger != null )
            {
	            m_EventLogger.startSession();
	            // The logger is added as an extra listener alongside this view, plus the info and
	            // internal error listeners.
	            m_Player.addListener(m_EventLogger);
	            m_Player.setInfoListener(m_EventLogger);
	            m_Player.setInternalErrorListener(m_EventLogger);
            }
        }
        if (m_PlayerNeedsPrepare)
        {
            m_Player.prepare();
            m_PlayerNeedsPrepare = false;
        }
        if ( m_Holder != null )
        	m_Player.setSurface(m_Holder.getSurface());
        // True from doPlay; a rebuild passes on the previous player's value.
        m_Player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Saves the position into m_Offset so the next preparePlayer resumes there: a position of
     * 95400 ms becomes seekTo(95400) on the new player.
     */
    private void releasePlayer() {
        if (m_Player != null) 
        {
            // The long position is cast to int, which holds milliseconds up to about 24 days.
            m_Offset = (int)m_Player.getCurrentPosition();
            m_Player.release();
            m_Player = null;
            
            if ( m_EventLogger != null )
            {
	            m_EventLogger.endSession();
	            m_EventLogger = null;	            
            }
        }
    }

    /**
     * Selects the first text track when captions are on (always on below API 19), and otherwise
     * disables text. This runs on the ready state and when the system caption toggle changes.
     */
    private void configureSubtitles() 
	{
        boolean subtitlesEnabled = true;
        if (Util.SDK_INT >= 19) 
        {
	        subtitlesEnabled = getUserCaptionEnabled();
	    }
        // Track type 2 is text; index -1 disables the track
        if (subtitlesEnabled) 
        {
            int textTrackCount = m_Player.getTrackCount(Player.TYPE_TEXT);
            // With no text tracks, control falls through and text is disabled.
            if (textTrackCount != 0) 
            {
                m_Player.setSelectedTrack(Player.TYPE_TEXT, 0);
                return ;
            }
        }
        
        m_Player.setSelectedTrack(Player.TYPE_TEXT, -1);
    }

	/**
	 * Takes style and scale from system settings on API 19+, and the default style with scale 1
	 * otherwise. It can run before any player exists.
	 */
	private void configureSubtitleView() 
	{
        CaptionStyleCompat captionStyle;
        float captionLineHeight;
        if (Util.SDK_INT >= 19) 
        {
	        captionStyle = getUserCaptionStyleV19();
	        captionLineHeight = getUserCaptionFontScaleV19();
        } 
        else 
        {
            captionStyle = CaptionStyleCompat.DEFAULT;
            captionLineHeight = 1.0f;
        }
        if ( m_SubTitles == null )
        {
        	m_SubTitles = new SubtitleLayout(getContext());
        	addView(m_SubTitles);
        }
        m_SubTitles.setStyle(captionStyle);
        // Size is a fraction of the layout's height scaled by the user setting: a scale of 1.5
        // gives 0.0533 × 1.5 ≈ 0.08.
        m_SubTitles.setFractionalTextSize(0.0533f * captionLineHeight);
	}

	/**
	 * Each of these helpers queries the system service on every call, and callers check SDK_INT
	 * before calling them.
	 */
	@TargetApi(19)
	private float getUserCaptionFontScaleV19() 
	{
	    CaptioningManager captioningManager =
	            (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	    return captioningManager.getFontScale();
	}

	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19() 
	{
	    CaptioningManager captioningManager =
	            (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	    return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
	}

	@TargetApi(19)
	private boolean getUserCaptionEnabled() 
	{
	    CaptioningManager captioningManager =
	            (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	    return captioningManager.isEnabled();
	}

	@TargetApi(19)
	private void registerCaptionChangeHandler() 
	{
	    if (m_CaptioningListener != null)
	        return;
	    CaptioningManager captioningManager =
	            (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	    m_CaptioningListener = new CaptioningManager.CaptioningChangeListener() {
	        @Override
	        public void onEnabledChanged(boolean enabled) {
	        	// Track selection needs a player, whereas style changes only touch the subtitle
	        	// view.
	        	if (m_Player != null)
	        		configureSubtitles();
	        }

	        @Override
	        public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
	        	configureSubtitleView();
	        }

	        @Override
	        public void onFontScaleChanged(float fontScale) {
	        	configureSubtitleView();
	        }

	    };
	    captioningManager.addCaptioningChangeListener(m_CaptioningListener);
	}

	@TargetApi(19)
	private void unregisterCaptionChangeHandler() 
	{
	    // A second call, or a call without prior registration, returns early.
	    if (m_CaptioningListener == null)
	        return;
	    CaptioningManager captioningManager =
	            (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	    captioningManager.removeCaptioningChangeListener(m_CaptioningListener);
	    m_CaptioningListener = null;
	}

	
    /**
     * Only two states act: ended and ready.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                // The base onComplete clears m_Playing, notifies the listener and sends the exit
                // analytics event.
                onComplete();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                // Text tracks are chosen here because this runs on each move into ready, so the
                // selection is reapplied every time.
                configureSubtitles();
                showProgress(false);
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override
    public void onError(Exception e) {
    	CyneTorLog.d(TAG, "onError called");
        
    	// The error label hides the video surface, and while a label is shown further errors keep
    	// the first text.
    	showProgress(false);
    	showErrorStatus("Failed to play video\n");
   }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) 
    {
        CyneTorLog.v(TAG, String.format("onVideoSizeChanged called %dx%d",width,height));
        // A zero dimension is logged and leaves m_IsVideoSizeKnown and the stored size unchanged.
        if ( width != 0 && height != 0 )
        {
	        m_IsVideoSizeKnown = true;
	        m_VideoWidth = width;
	        m_VideoHeight = height;

	        showProgress(false);
        }
        else
        	CyneTorLog.e(TAG, "invalid video width(" + width + ") or height(" + height +")");
    }

    @Override
    public void onCues(List<Cue> cues) 
    {
    	// The subtitle layout is created in doPlay before the player exists.
    	m_SubTitles.setCues(cues);
    }

    @Override
  public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (m_Player != null) {
            // Both flags are read first because releasePlayer nulls m_Player; the background flag
            // is applied again to the new player after preparePlayer.
            boolean backgrounded = m_Player.getBackgrounded();
            boolean playWhenReady = m_Player.getPlayWhenReady();
            releasePlayer();
            preparePlayer(playWhenReady);
            m_Player.setBackgrounded(backgrounded);
        }
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames)
    {
        // Frames are only logged by type, and no playback state changes.
        for (Id3Frame id3Frame : id3Frames)
        {
            if (id3Frame instanceof TxxxFrame)
            {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        txxxFrame.id, txxxFrame.description, txxxFrame.value));
            }
            else if (id3Frame instanceof PrivFrame)
            {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        privFrame.id, privFrame.owner));
            }
            else if (id3Frame instanceof GeobFrame)
            {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            }
            else if (id3Frame instanceof ApicFrame)
            {
                ApicFrame apicFrame = (ApicFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s",
                        apicFrame.id, apicFrame.mimeType, apicFrame.description));
            }
            else if (id3Frame instanceof TextInformationFrame)
            {
                TextInformationFrame textInformationFrame = (TextInformationFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s",
                        textInformationFrame.id, textInformationFrame.description));
            }
            else
            {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

	@Override
	public void play()
	{
		// The base class sends analytics and notifies the listener; any exception from the player
		// is swallowed, so this never throws.
		super.play();

		try
		{
        	if ( m_Player != null )
				m_Player.setPlayWhenReady(true);
    	} catch (Exception ex ) {}
	}

	@Override
	public void pause()
	{
		super.pause();

		try
		{
			if ( m_Player != null )
				m_Player.setPlayWhenReady(false);
		} catch ( Exception ex ) {}
	}
   
	@Override
	public void seekTo(int value)
	{
		// The base class records analytics with the old position before the player seeks.
		super.seekTo(value);

		try
		{
			if ( m_Player != null )
				m_Player.seekTo(value);
		} catch ( Exception ex ) {}
	}

	@Override
	public int getCurrentPosition()
	{
		try
		{
        	// Returns 0 when there is no player or the call throws.
        	if ( m_Player != null )
				return (int)m_Player.getCurrentPosition();
    	} catch (Exception ex ) {}

		return 0;
	}

	@Override
	public int getDuration()
	{
		try
		{
        	if ( m_Player != null )
				return (int)m_Player.getDuration();
    	} catch (Exception ex ) {}

		return 0;
	}

	@Override
	public void doCleanUp()
	{
		// Called by VideoBase.play(url, offset) before each new URL. Unlike releasePlayer, it
		// saves no position, and the base class has already reset m_Offset to -1.
		super.doCleanUp();

		if (Util.SDK_INT >= 19)
		{
			unregisterCaptionChangeHandler();
		}

		if ( m_Player != null )
		{
			m_Player.release();
			m_Player = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
        super.surfaceCreated(holder);
		m_Holder = holder;
		// Covers a player built before the surface existed.
		if ( m_Holder != null && m_Player != null )
	    	m_Player.setSurface(m_Holder.getSurface());
	}
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	CyneTorLog.d(TAG, "surfaceDestroyed called");
        if (m_Player != null) 
        {
            // Blocks until the player has stopped using the surface before the holder is dropped.
            m_Player.blockingClearSurface();
        }
    	m_Holder = null;
    }
}
