/*
 * Plays a video URL inside the VideoBase control through a Player wrapper, using HLS for .m3u8 and
 * .m3u paths and a plain extractor otherwise. doPlay creates and prepares the player on first use:
 * it seeks to m_Offset, attaches the surface from m_Holder when there is one, and starts playback.
 * releasePlayer saves the position back into m_Offset, so a rebuilt player resumes there. Player
 * callbacks drive the progress indicator, completion, the error status and the text-track choice.
 * From API 19, the system captioning settings, watched while the view is attached, shape the
 * subtitle overlay and decide whether a text track is selected. The play, pause, seek, position
 * and duration methods forward to the player when one exists and discard its exceptions.
 */
package com.cynetor.vncoreui.ui.controls;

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
import com.cynetor.vnshared.ui.controls.VideoBase;
import com.cynetor.vncoreui.ui.controls.player.EventLogger;
import com.cynetor.vncoreui.ui.controls.player.ExtractorRendererBuilder;
import com.cynetor.vncoreui.ui.controls.player.HlsRendererBuilder;
import com.cynetor.vncoreui.ui.controls.player.Player;

import java.util.List;

public class ExoVideoView extends VideoBase implements Player.Listener, Player.CaptionListener, Player.Id3MetadataListener, AudioCapabilitiesReceiver.Listener
{	
	/**
	 * Null until preparePlayer builds it, and null again after releasePlayer or doCleanUp.
	 */
	protected Player m_Player = null;
	/**
	 * Created lazily by configureSubtitleView and added as a child; doLayout stretches it over the
	 * whole view.
	 */
	protected SubtitleLayout m_SubTitles;

	private EventLogger m_EventLogger;
	/**
	 * Set when a new Player is built, so that preparePlayer calls prepare once for that instance.
	 */
	private boolean m_PlayerNeedsPrepare;
	/**
	 * Non-null only while a captioning listener is registered, so repeated register and unregister
	 * calls don't add or remove a listener twice.
	 */
	private CaptioningManager.CaptioningChangeListener m_CaptionChangeListener;

	public ExoVideoView(Context context)
	{
		super(context);
		
		// Registering here and again on attach does not add a second listener, because
		// registerCaptionChangeHandler returns early while one is held.
		if(Util.SDK_INT >= 19)
			registerCaptionChangeHandler();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if(Util.SDK_INT >= 19)
			registerCaptionChangeHandler();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Removing the listener on detach stops system caption changes from reaching this view;
		// reattaching registers a new one.
		if(Util.SDK_INT >= 19)
			unregisterCaptionChangeHandler();
	}
	
	@Override
	protected void doLayout(int width, int height)
	{
		super.doLayout(width, height);
		
		if(m_SubTitles != null)
			m_SubTitles.layout(0, 0, width, height);
	}
	
	/**
	 * Does nothing here; failures reported by the player arrive through onError instead.
	 */
	@Override
	protected void loadError()
	{
	}
	
	@Override
	public void setBackground(boolean value)
	{
		if(m_Player != null)
			m_Player.setBackgrounded(value);
	}
	
	@Override
	protected void doPlay()
	{
		// The progress indicator stays up until onStateChanged reports ready, onVideoSizeChanged
		// gets a nonzero size, or onError fires.
		showProgress(true);
		
		configureSubtitleView();
		
		// A repeated doPlay on an existing player only brings that player back to the foreground;
		// it is not rebuilt.
		if(m_Player == null)
			preparePlayer(true);
		else
			m_Player.setBackgrounded(false);
	}
	
	private Player.RendererBuilder getRendererBuilder()
	{
		String userAgent = Util.getUserAgent(getContext(), "ExoVideoView");

		// Takes everything from the last dot onward, ignoring any query string. The comparison
		// ignores case, so ".M3U8" also selects HLS.
		String path = m_Url.split("\\?")[0];
		// Example: "a/index.m3u8?t=1" becomes the path "a/index.m3u8" and the extension ".m3u8",
		// which selects HLS. With no dot, lastIndexOf returns -1, Math.max clamps it to 0, and the
		// whole path is compared, which falls through to the extractor.
		String extension = path.substring(Math.max(path.lastIndexOf("."), 0));

		if (extension.equalsIgnoreCase(".m3u8") || extension.equalsIgnoreCase(".m3u"))
		{
			return new HlsRendererBuilder(getContext(), userAgent, m_Url);
		}
		else
		{
			return new ExtractorRendererBuilder(getContext(), userAgent, Uri.parse(m_Url));
		}
	}

	private void preparePlayer(boolean playWhenReady)
	{
		if (m_Player == null)
		{
			m_Player = new Player(getRendererBuilder());
			m_Player.addListener(this);
			m_Player.setCaptionListener(this);
			m_Player.setMetadataListener(this);
			// Seeking before prepare makes the new player start at m_Offset, which releasePlayer
			// fills from the old player's position.
			m_Player.seekTo(m_Offset);

			m_PlayerNeedsPrepare = true;

			m_EventLogger = new EventLogger();
			
			if(m_EventLogger != null)
			{
				m_EventLogger.startSession();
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

		// The surface may not exist yet; in that case surfaceCreated attaches it later.
		if (m_Holder != null)
			m_Player.setSurface(m_Holder.getSurface());

		m_Player.setPlayWhenReady(playWhenReady);
	}

	private void releasePlayer()
	{
		if (m_Player != null)
		{
			// Saved before release so the next preparePlayer seeks back to the same point. The
			// cast to int truncates positions beyond the int range.
			m_Offset = (int)m_Player.getCurrentPosition();
			m_Player.release();
			m_Player = null;
			
			if(m_EventLogger != null)
			{
				m_EventLogger.endSession();
				m_EventLogger = null;
			}
		}
	}

	// Text track (2) selection follows the user's caption setting
	private void configureSubtitles()
	{
		boolean subtitlesEnabled = true; 
		
		if(Util.SDK_INT >= 19)
			subtitlesEnabled = getUserCaptionEnabled();
		
		// With captions on, the first text track (index 0) is chosen. When captions are off or the
		// stream has no text track, index -1 turns text rendering off.
		if(subtitlesEnabled)
		{
			int trackCount = m_Player.getTrackCount(Player.TYPE_TEXT);
			
			if (trackCount != 0)
			{
				m_Player.setSelectedTrack(Player.TYPE_TEXT, 0);
				return;
			}
		}
		
		m_Player.setSelectedTrack(Player.TYPE_TEXT, -1);
	}
	
	private void configureSubtitleView()
	{
		CaptionStyleCompat captionStyle;
		float captionScale;
		
		if(Util.SDK_INT >= 19)
		{
			captionStyle = getUserCaptionStyleV19();
			captionScale = getUserCaptionFontScaleV19();
		}
		else
		{
			captionStyle = CaptionStyleCompat.DEFAULT;
			captionScale = 1.0f;
		}
		
		if(m_SubTitles == null)
		{
			m_SubTitles = new SubtitleLayout(getContext());
			addView(m_SubTitles);
		}
		
		m_SubTitles.setStyle(captionStyle);
		// The base fraction of the subtitle layout's height is multiplied by the user's scale; for
		// example, a scale of 1.5 gives about 0.08.
		m_SubTitles.setFractionalTextSize(0.0533f * captionScale);
	}
	
	@TargetApi(19)
	private float getUserCaptionFontScaleV19()
	{
		CaptioningManager captioningManager = (CaptioningManager)getContext().getSystemService(Context.CAPTIONING_SERVICE);
		return captioningManager.getFontScale();
	}

	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19()
	{
		CaptioningManager captioningManager = (CaptioningManager)getContext().getSystemService(Context.CAPTIONING_SERVICE);
		return(CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle()));
	}
	
	@TargetApi(19)
	private boolean getUserCaptionEnabled()
	{
		CaptioningManager captioningManager = (CaptioningManager)getContext().getSystemService(Context.CAPTIONING_SERVICE);
		return(captioningManager.isEnabled());
	}
	
	@TargetApi(19)
	private void registerCaptionChangeHandler()
	{
		if(m_CaptionChangeListener != null)
			return;
		CaptioningManager captioningManager = (CaptioningManager)getContext().getSystemService(Context.CAPTIONING_SERVICE);
		// An enabled change re-picks the text track only when a player exists. Style and scale
		// changes restyle the overlay, which also creates it if it doesn't exist yet.
		m_CaptionChangeListener = new CaptioningManager.CaptioningChangeListener()
		{
			@Override
			public void onEnabledChanged(boolean enabled)
			{
				if(m_Player != null)
					configureSubtitles();
			}

			@Override
			public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle)
			{
				configureSubtitleView();
			}

			@Override
			public void onFontScaleChanged(float fontScale)
			{
				configureSubtitleView();
			}
		};
		captioningManager.addCaptioningChangeListener(m_CaptionChangeListener);
	}
	
	@TargetApi(19)
	private void unregisterCaptionChangeHandler()
	{
		if(m_CaptionChangeListener == null)
			return;
		CaptioningManager captioningManager = (CaptioningManager)getContext().getSystemService(Context.CAPTIONING_SERVICE);
		captioningManager.removeCaptioningChangeListener(m_CaptionChangeListener);
		m_CaptionChangeListener = null;
	}

	// Player.Listener

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState)
	{
		String text = "playWhenReady=" + playWhenReady + ", playbackState=";
		
		switch (playbackState)
		{
			case ExoPlayer.STATE_BUFFERING:
				text += "buffering";
				break;
			// Playback reaching its end is reported to VideoBase through onComplete.
			case ExoPlayer.STATE_ENDED:
				text += "ended";

				onComplete();
				break;
				
			case ExoPlayer.STATE_IDLE:
				text += "idle";
				break;
				
			case ExoPlayer.STATE_PREPARING:
				text += "preparing";
				break;
				
			// Track counts are known once the player is ready, so the text track is chosen at this
			// point; the progress indicator is then hidden.
			case ExoPlayer.STATE_READY:
				text += "ready";
				
				configureSubtitles();
				
				showProgress(false);
				break;
				
			default:
				text += "unknown";
				break;
		}
	}

	@Override
	public void onError(Exception e)
	{
		CyneTorLog.d("Video", "onError called");
		
		showProgress(false);
		showErrorStatus("Failed to play video\n");
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio)
	{
		CyneTorLog.v("Video", String.format("onVideoSizeChanged called %dx%d", width, height));
		
		// A zero dimension is logged and ignored, which keeps any size that was already known.
		if((width != 0) && (height != 0))
		{
			m_IsVideoSizeKnown = true;
			m_VideoWidth = width;
			m_VideoHeight = height;

			showProgress(false);
		}
		else
		{
			CyneTorLog.e("Video", "invalid video width(" + width + ") or height(" + height + ")");
		}
	}

	// Player.CaptionListener

	@Override
	public void onCues(List<Cue> cues)
	{
		m_SubTitles.setCues(cues);
	}
	
	// AudioCapabilitiesReceiver.Listener
	
	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities)
	{
		if (m_Player != null)
		{
			// Reading backgrounded and playWhenReady before the rebuild lets the new player
			// continue in the same state. releasePlayer stores the position, and preparePlayer
			// seeks back to it.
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
		// Each frame is only logged, with the fields chosen by its concrete type; a type not
		// listed here logs just its id.
		for(Id3Frame id3Frame : id3Frames)
		{
			if (id3Frame instanceof TxxxFrame)
			{
				TxxxFrame txxxFrame = (TxxxFrame)id3Frame;
				Log.i("Video", String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id, txxxFrame.description, txxxFrame.value));
			}
			else if (id3Frame instanceof PrivFrame)
			{
				PrivFrame privFrame = (PrivFrame)id3Frame;
				Log.i("Video", String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
			}
			else if (id3Frame instanceof GeobFrame)
			{
				GeobFrame geobFrame = (GeobFrame)id3Frame;
				Log.i("Video", String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s", geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
			}
			else if (id3Frame instanceof ApicFrame)
			{
				ApicFrame apicFrame = (ApicFrame)id3Frame;
				Log.i("Video", String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s", apicFrame.id, apicFrame.mimeType, apicFrame.description));
			}
			else if (id3Frame instanceof TextInformationFrame)
			{
				TextInformationFrame textInformationFrame = (TextInformationFrame)id3Frame;
				Log.i("Video", String.format("ID3 TimedMetadata %s: description=%s", textInformationFrame.id, textInformationFrame.description));
			}
			else
			{
				Log.i("Video", String.format("ID3 TimedMetadata %s", id3Frame.id));
			}
		}
	}

	// ExoPlayer Extensions
	
	@Override
	public void play()
	{
		super.play();
		
		// super.play runs first, so the base state updates even when no player exists yet.
		// Exceptions from the player are discarded.
		try
		{
			if(m_Player != null)
				m_Player.setPlayWhenReady(true);
		}
		catch(Exception ex)
		{
		}
	}
	
	@Override
	public void pause()
	{
		super.pause();

		try
		{
			if(m_Player != null)
				m_Player.setPlayWhenReady(false);
		}
		catch(Exception ex)
		{
		}
	}
	
	@Override
	public void seekTo(int position)
	{
		super.seekTo(position);
		
		try
		{
			if(m_Player != null)
				m_Player.seekTo(position);
		}
		catch(Exception ex)
		{
		}
	}
	
	@Override
	public int getCurrentPosition()
	{
		// Returns 0 when there is no player or when the call throws.
		int position = 0; try { if(m_Player != null) position = (int)m_Player.getCurrentPosition(); } catch(Exception ex) {}
		return(position);
	}
	
	@Override
	public int getDuration()
	{
		int duration = 0; try { if(m_Player != null) duration = (int)m_Player.getDuration(); } catch(Exception ex) {}
		return(duration);
	}

	@Override
	public void doCleanUp()
	{
		super.doCleanUp();
		
		// Unlike releasePlayer, this neither saves the position into m_Offset nor ends the
		// event-logger session.
		if(m_Player != null)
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
			
		if(m_Holder != null)
		{
			if(m_Player != null)
				m_Player.setSurface(m_Holder.getSurface());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		CyneTorLog.d("Video", "surfaceDestroyed called");
		
		// Detaches the player from the surface before the holder reference is dropped; a later
		// surfaceCreated attaches the new surface.
		if(m_Player != null)
			m_Player.blockingClearSurface();
		
		m_Holder = null;
	}
}
