/*
 * Base video view that holds the render surface, a progress spinner and an error label, checks a
 * URL before playback and sends playback analytics. play(url, offset) cleans up, then sends a HEAD
 * request; checkResponse starts playback on 200 or 304 through setStart, which calls the doPlay
 * hook, and reports an error on any other code. play(feeds) chooses a URL from a feed list first.
 * play, pause, seekTo, onComplete, onDeactivate and onStart send analytics events with times in
 * seconds, taken from getCurrentPosition and getDuration, which return 0 here unless overridden.
 * create() always returns an ExoVideoView.
 */
package com.cynetor.vnshared.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.VideoView;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnshared.data.events.Events;

public class VideoBase extends BaseView implements SurfaceHolder.Callback
{
    /**
     * onPlayPause receives true when playback is paused and false when it plays.
     */
    public static interface Listener
    {
    	public void onPlayPause(boolean isPaused);
    	public void onError();
    	public void onComplete();
    }

	protected static final String TAG = "Video";
	/**
	 * init calls VideoView.init only from this API level, whereas deinit calls VideoView.deinit
	 * unconditionally.
	 */
	protected static final int MIN_NATIVE_VERSION = 14;

	/**
	 * Non-null exactly while the spinner is shown.
	 */
	public ProgressBar m_Progress = null;
	/**
	 * Non-null exactly while the error label is shown.
	 */
	public TextView m_ErrorStatus = null;
	protected Listener m_Listener;
	/**
	 * The pending URL check: the next play() cancels it, and checkResponse clears it.
	 */
	protected Http.StatusRequest m_ValidateRequest = null;
	protected Events.VideoFeeds m_Feeds = null;

	protected int m_VideoWidth;
	protected int m_VideoHeight;
	protected boolean m_IsVideoSizeKnown = false;
	protected boolean m_IsVideoReadyToBePlayed = false;
	protected String m_Url = null;
    /**
     * -1 means no offset; doCleanUp restores it.
     */
    protected int m_Offset = -1;
    protected int m_FeedIndex = 0;
    protected String m_PlayGuid = null;
    /**
     * elapsedRealtime at start, in ms; onStart sets it back to -1 after reporting the load time.
     */
    protected long m_StartedAt = -1;
    /**
     * Set by setStart and cleared by onComplete; onDeactivate reads it.
     */
    protected boolean m_Playing = false;

    /**
     * Non-null between surfaceCreated and surfaceDestroyed.
     */
    protected SurfaceHolder m_Holder = null;

    protected SurfaceView m_Video;
	
	public static VideoBase create(Context context)
	{
		return new ExoVideoView(context);
	}
	
	public static void init(Context context)
	{
		if (Build.VERSION.SDK_INT >= MIN_NATIVE_VERSION)
		{
			VideoView.init(context);
		}
	}
	
	public static void deinit()
	{
		VideoView.deinit();
	}
	
	public VideoBase(Context context) 
	{
		super(context);

		// The surface is added first, so it is the bottom child beneath the spinner, label and
		// subtitles.
		m_Video = new Surface(context);
		m_Video.getHolder().addCallback(this);
		addView(m_Video);
	}

	public void setListener(Listener listener) { m_Listener = listener; }
	
	public static class Surface extends SurfaceView
	{
		public Surface(Context context) { super(context); }

		// Exceptions thrown while drawing are swallowed
		@Override protected void dispatchDraw(Canvas canvas)
		{
			try
			{
				super.dispatchDraw(canvas);
			}
			catch ( Exception e )
			{
			}
		}
	}

	public void setBackground(boolean background)
    {
        //nothing to do here
    }

    protected void loadError()
    {
        // Intentionally empty
    }

    protected void doPlay()
	{
        // Intentionally empty
	}
	
	public void play(String url,int offset)
	{
		// Cleanup resets m_Url and m_Offset, so they must be assigned after it.
		doCleanUp();

		if ( m_ValidateRequest != null )
		{
			// A still-pending check for an earlier URL is cancelled so its response cannot start
			// playback.
			m_ValidateRequest.cancel();
			m_ValidateRequest = null;
		}
		
		m_Url = url;
		m_Offset = offset;

        if ( url != null )
            CyneTorLog.d(TAG, "Play: " + url);

		// A HEAD request is used because only the status code matters.
		m_ValidateRequest = new Http.StatusRequest(
									Request.Method.HEAD, 
									url, 
									null,
									null,
									new Response.Listener<Integer>()
									{
										@Override
										public void onResponse(Integer code)
										{
											checkResponse(code);
										}
									});
        int timeout = 2000;
        Requests.getInstance().getQueue().add(m_ValidateRequest, timeout, 0);
	}

	protected void checkResponse(int code)
	{
        m_ValidateRequest = null;
        // 200 and 304 count as playable; a 404, for example, calls onError and then loadError.
        if ( code == 200 || code == 304 )
        {
            setStart();
        }
        else
        {
            if ( m_Listener != null )
                m_Listener.onError();

            loadError();
        }
	}

    private void setStart()
    {
        // The timestamp is taken before doPlay, so the load time onStart reports includes player
        // setup.
        m_Playing = true;
        m_StartedAt = SystemClock.elapsedRealtime();

        if ( m_Listener != null )
            m_Listener.onPlayPause(false);

        doPlay();
    }

    /**
     * Skips both cleanup and the URL check.
     */
    public void restart(String url,int offset)
    {
        m_Url = url;
        m_Offset = offset;
        setStart();
    }

	public void play(String url)
	{
		play(url, 0);
	}

	public void play(Events.VideoFeeds feeds)
	{
		m_Feeds = feeds;

        String url = null;

        int camera = Settings.getInstance().getDefaultCamera();
        // A default camera of -1, or one past the last feed, skips this step.
        if ( camera > -1 && camera < m_Feeds.size() )
        {
            Events.VideoFeed feed = m_Feeds.get(camera);
            m_FeedIndex = camera;
            url = feed.getVideoUrl();
        }

        if ( url == null )
        {
            // The loop does not stop at a match, so the last feed with links wins: for feeds [no
            // links, links, links] it picks index 2.
            for ( int i=0; i < m_Feeds.size(); i++ )
            {
                Events.VideoFeed feed = m_Feeds.get(i);

                if (feed.getVideoLinks() != null && feed.getVideoLinks().size() > 0)
                {
                    m_FeedIndex = i;
                    url = feed.getVideoUrl();
                }
            }
        }

        if ( url == null )
        {
            m_FeedIndex = 0;
            // As a last resort feed 0 is used; if no URL results, nothing is played.
            url = m_Feeds.size()>0 && m_Feeds.get(0)!=null ? m_Feeds.get(0).getVideoUrl() : null;
        }

        if (url != null )
            play(url,0);
	}
	
	public Events.VideoFeeds getFeeds()
	{
		return m_Feeds;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		CyneTorLog.d(TAG, "surfaceCreated called");
		m_Holder = holder;
		// Stores the holder for subclasses, which attach it to their player.
		m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
    	CyneTorLog.d(TAG, "surfaceChanged called");
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	CyneTorLog.d(TAG, "surfaceDestroyed called");
    	m_Holder = null;
    }
    
    public SurfaceView getSurfaceView() 
    {
    	return m_Video;
    }

	protected void showProgress(boolean show)
	{
		// Calls are idempotent; adding the spinner triggers a new layout so that it gets a
		// position.
		if ( show && m_Progress == null )
		{
			addView( m_Progress = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleSmall) );
			doLayout();
		}
		else if (!show && m_Progress != null )
		{
			removeView(m_Progress);
			m_Progress = null;
		}
	}
    
    protected void showErrorStatus(String status)
	{
		// A non-null status hides the video surface and shows the label once; null removes the
		// label and shows the surface again.
		if ( status != null && m_ErrorStatus == null )
		{
			m_Video.setVisibility(GONE);

			// Text size is 28 on tablets and 22 otherwise.
			int textSize = Screen.isTablet() ? 28 : 22;

			m_ErrorStatus = Utils.Label.create(
					this,
					status,
					textSize,
					0xfff0f0f0,
					20,
					Gravity.CENTER,
					true);
			doLayout();
		}
		else if ( status == null && m_ErrorStatus != null )
		{
			m_Video.setVisibility(VISIBLE);
			removeView(m_ErrorStatus);
			m_ErrorStatus = null;
		}
	}
	
	public void doCleanUp()
	{
		// Subclasses extend this and call it before releasing their own resources.
		m_VideoWidth = 0;
		m_VideoHeight = 0;
		m_IsVideoReadyToBePlayed = false;
		m_IsVideoSizeKnown = false;
		m_Url = null;
		m_Offset = -1;
	}

	@Override
	protected void doLayout(int width,int height)
	{
		m_Video.layout(0, 0, width , height);

		if ( m_Progress != null )
		{
			// Zero specs are UNSPECIFIED, which gives the spinner's natural size; it is then drawn
			// at double that and centred. In a 1280×720 view, a 48×48 spinner becomes 96×96 at
			// (592, 312).
			m_Progress.measure(0, 0);
			int progressWidth = m_Progress.getMeasuredWidth()*2;
			int progressHeight = m_Progress.getMeasuredHeight()*2;

			int progressLeft = (width - progressWidth)/2;
			int progressTop = (height - progressHeight)/2;

			m_Progress.layout(progressLeft, progressTop, progressLeft+progressWidth, progressTop+progressHeight);
		}

		if ( m_ErrorStatus != null )
		{
			// The label is limited to 80% in each direction, at most 1024×576 in a 1280×720 view,
			// and then centred.
			int w = width * 4/5;
			int h = height * 4/5;

			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,MeasureSpec.AT_MOST);
			m_ErrorStatus.measure(widthMeasureSpec, heightMeasureSpec);

			int textWidth = m_ErrorStatus.getMeasuredWidth();
			int textHeight = m_ErrorStatus.getMeasuredHeight();

			int textLeft = (width - textWidth)/2;
			int textTop = (height - textHeight)/2;

			m_ErrorStatus.layout(textLeft, textTop, textLeft+textWidth, textTop+textHeight);
		}
	}

    public void setFeedIndex(int index)
    {
        m_FeedIndex = index;
    }

    public int getFeedIndex()
    {
        return m_FeedIndex;
    }

    public void setPlayGuid(String guid)
    {
        m_PlayGuid = guid;
    }

    public void play()
    {
        // Sends analytics and then notifies the listener; subclasses call this before acting on
        // their player.
        VideoPlayPause(true);

        if ( m_Listener != null )
            m_Listener.onPlayPause(false);
    }
    public void pause()
    {
        VideoPlayPause(false);

        if ( m_Listener != null )
            m_Listener.onPlayPause(true);
    }

    public void seekTo(int value)
    {
        if ( m_Listener != null )
            m_Listener.onPlayPause(false);

		// Positions are converted from ms to seconds: seeking to 30000 reports 30.0, and the old
		// position is read before the subclass seeks.
		Analytics.getInstance().send(
				Analytics.Categories.GAME_CENTER,
				Analytics.Actions.VIDEO_SKIPPED,
				new Analytics.Property(Analytics.Properties.VIDEO_GUID, m_PlayGuid),
				new Analytics.Property(Analytics.Properties.VIDEO_FEED_INDEX, m_FeedIndex),
				new Analytics.Property(Analytics.Properties.VIDEO_POSITION, value / 1000.0),
				new Analytics.Property(Analytics.Properties.VIDEO_DURATION, getDuration() / 1000.0),
				new Analytics.Property(Analytics.Properties.VIDEO_OLD_POSITION, getCurrentPosition() / 1000.0));
    }

    public int getCurrentPosition()
    {
        // Returns 0 here, so analytics report 0 unless a subclass overrides it.
        return 0;
    }

    public int getDuration()
    {
        return 0;
    }

    protected void VideoPlayPause(boolean play)
    {
      Analytics.getInstance().send(
             Analytics.Categories.GAME_CENTER,
             Analytics.Actions.VIDEO_PLAY_PAUSE,
              new Analytics.Property(Analytics.Properties.VIDEO_GUID, m_PlayGuid),
              new Analytics.Property(Analytics.Properties.VIDEO_FEED_INDEX, m_FeedIndex),
              new Analytics.Property(Analytics.Properties.VIDEO_POSITION, getCurrentPosition() / 1000.0),
              new Analytics.Property(Analytics.Properties.VIDEO_DURATION, getDuration() / 1000.0),
              new Analytics.Property(Analytics.Properties.VIDEO_ACTION, play ? "Play" : "Pause"));
    }
    protected void VideoExit()
    {
      Analytics.getInstance().send(
              Analytics.Categories.GAME_CENTER,
              Analytics.Actions.VIDEO_EXIT,
              new Analytics.Property(Analytics.Properties.VIDEO_GUID, m_PlayGuid),
              new Analytics.Property(Analytics.Properties.VIDEO_FEED_INDEX, m_FeedIndex),
              new Analytics.Property(Analytics.Properties.VIDEO_POSITION, getCurrentPosition() / 1000.0),
            new Analytics.Property(Analytics.Properties.VIDEO_DURATION, getDuration() / 1000.0));
    }

    public void onDeactivate()
    {
        // The exit event is sent only while playback is marked as playing.
        if (m_Playing)
        {
            VideoExit();
        }
    }

    protected void onComplete()
    {
        // Clearing the flag stops a later onDeactivate from sending a second exit event.
        m_Playing = false;
        if ( m_Listener != null )
            m_Listener.onComplete();

        VideoExit();
    }

    protected void onStart()
    {
        // Reports the load time once, since m_StartedAt goes back to -1: a start at 10000 ms with
        // this call at 12500 ms reports 2.5 s.
        if (m_StartedAt >= 0)
        {
            long duration = SystemClock.elapsedRealtime() - m_StartedAt;
            m_StartedAt = -1;
            Analytics.getInstance().send(
                    Analytics.Categories.GAME_CENTER,
                    Analytics.Actions.VIDEO_STARTED_PLAYING,
                    new Analytics.Property(Analytics.Properties.VIDEO_FEED_INDEX, m_FeedIndex),
                    new Analytics.Property(Analytics.Properties.VIDEO_GUID, m_PlayGuid),
                    new Analytics.Property(Analytics.Properties.VIDEO_DURATION, getDuration() / 1000.0),
                    new Analytics.Property(Analytics.Properties.VIDEO_LOAD_TIME, duration / 1000.0));

        }
    }

}
