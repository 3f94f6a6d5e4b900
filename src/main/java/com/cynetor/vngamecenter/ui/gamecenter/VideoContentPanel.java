/*
 * Hosts a video player inside a content panel, together with overlay controls, an optional volume
 * slider and a chooser for multi-camera feeds. The panel takes its source URL, live flag,
 * geo-block flag and title from a JSON object or from constructor arguments, then builds the video
 * view and a PlayerControls overlay once in create. On activate it either resumes from a saved
 * position or records the window flags, sets up orientation handling and tries to play, but only
 * after any venue check passes. onPause/onResume and closedCaptions share mPausedAt and misPaused,
 * so a position saved once is replayed on the next activate. Landscape orientation switches the
 * layout to full screen, hides the header and lets the controls fade out.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.GameCameraControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.OrientationClient;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.ui.controls.VideoBase;

import org.json.JSONObject;

public class VideoContentPanel extends ContentPanel implements VideoBase.Listener, OrientationClient
{
    /**
     * Player view: either the one passed to the constructor or one made by VideoBase.create; this
     * panel is its listener.
     */
    protected VideoBase video = null;

    /**
     * Stays null until showError runs; both layout methods size and place it only when it is set.
     */
    protected LinearLayout errorView;
    private String url;

    private boolean isLive;
    private boolean isGeoBlocked;
    private boolean showVolume = false;
    protected String title;
    private JSONObject params;

    protected PlayerControls controls;

    /**
     * Position saved when the panel goes to the background or opens captions; -1 means nothing is
     * saved. A value of 0 counts as nothing saved, because activate resumes only when it is above
     * 0.
     */
    protected int mPausedAt = -1;
    /**
     * Whether the user had paused before the panel went to the background, so that onResume does
     * not start playback on its own.
     */
    protected boolean misPaused = false;

    @SuppressWarnings("unused")
    public VideoContentPanel(Context context, Object data, VideoBase video)
    {
        super(context);

        // Any data other than a JSONObject leaves url, title and the flags at their defaults, and
        // the panel still builds its views.
        if(data instanceof JSONObject)
        {
            JSONObject params = (JSONObject)data;
            setParams(params);

            // check if we have the video url
            if(params.has("video_url"))
                setUrl(params.optString("video_url"));

            // set if it is live
            if(params.has("live"))
                setIsLive(params.optBoolean("live"));

            // A video_type is read after video_url, so when both keys are present the URL comes
            // from Game and replaces the one given in video_url.
            if(params.has("video_type"))
            {
                String videoType = params.optString("video_type");
                setUrl(Game.getInstance().getVideoUrl(videoType));
                if(videoType != null)
                {
                    // a video type always refers to a live stream
                    setIsLive(true);
                    setIsGeoBlocked(params.optBoolean("geo_blocked", true));
                }
            }

            if(params.has("show_volume"))
                setShowVolume(params.optBoolean("show_volume"));

            // This step sets the final geo-block value in every JSON case: an explicit geo_blocked
            // key wins, otherwise it follows isLive, so a video_type entry with no key ends up
            // blocked.
            if(params.has("geo_blocked"))
                setIsGeoBlocked(params.optBoolean("geo_blocked"));
            else
                setIsGeoBlocked(isLive); // live videos are geo blocked by default

            if(params.has("title"))
                setTitle(params.optString("title"));
        }

        // create reads isLive and showVolume at this point, so both must be set before it runs;
        // changing them later does not rebuild the controls.
        create(video);
    }

    public VideoContentPanel(Context context, String url, boolean isLive, boolean isGeoblocked)
    {
        this(context, url, isLive, false, isGeoblocked);
    }

    @SuppressWarnings("unused")
    public VideoContentPanel(Context context, String url, boolean isLive, boolean showVolume, boolean isGeoblocked)
    {
        super(context);

        setUrl(url);
        setIsLive(isLive);
        setShowVolume(showVolume);
        setIsGeoBlocked(isGeoblocked);

        create(null);
    }

    public VideoContentPanel(Context context, Object data)
    {
        this(context, data, null);
    }

    /**
     * Builds the black background, the header, the video view and the controls overlay, in that
     * order of adding, so the controls sit above the video.
     */
    private void create(VideoBase video)
    {
        m_BackgroundColor = 0xFF000000;

        setBackgroundColor(m_BackgroundColor);

        String title = (Utils.Str.lenght(getTitle()) > 0) ?
                getTitle() : UIConfigs.getConfigContentString("panel_title_video", "Video");

        m_HeaderBar = HeaderBar.create(this, title);

        if(video == null)
            this.video = VideoBase.create(getContext());
        else
            this.video = video;

        this.video.setListener(this);
        addView(this.video);

        // Live streams get no PlayerControlBar (no seek bar or play/pause), and the Done button
        // sends the panel its "back" action.
        controls = new PlayerControls(this, this.video, isLive, showVolume, doneClickListener);
        addView(controls);
    }

    @Override
    public void onPanelWillPop()
    {
        super.onPanelWillPop();
    }

    @Override
    protected void doLayout(int width, int height)
    {
        super.doLayout(width, height);

        // Landscape counts as full screen here, the same test that getWantsFullScreen and
        // updateContentOrientation use.
        if (m_Orientation == Configuration.ORIENTATION_LANDSCAPE)
            doLayoutFullScreen(width, height);

        else
            doLayoutDefault(width, height);
    }

    /**
     * Fits a 16:9 video into the area below the header and centres it. For example, 1080x1920 with
     * a 150px header gives H=1770, w=1080, h=1080*9/16=607, so the video starts at
     * t=150+(1770-607)/2=731.
     */
    protected void doLayoutDefault(int width, int height)
    {
        int L = 0;
        int T = 0;
        int W = width;
        int H = height;

        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        // Header bar across the top.
        m_HeaderBar.layout(L, T, L + W, T + headerBarHeight);
        T += headerBarHeight;
        // Clamped at zero so a header taller than the panel cannot give a negative height.
        H = Math.max(H - headerBarHeight, 0);

        int w = width;
        int h = w * 9 / 16;
        // When the full-width 16:9 height does not fit, the height becomes the limit and the width
        // is worked out from it instead.
        if (H < h)
        {
            h = H;
            w = h * 16 / 9;
        }

        int l = (width - w) / 2;
        int t = T + (H  - h) / 2;
        if (this.video !=  null)
            this.video.layout(l, t, l + w, t + h);

        // The controls cover the whole area below the header, not only the video rectangle, so
        // taps anywhere under the header reach them.
        controls.layout(L, T, L + W, T + H);

        if (errorView != null)
        {
            errorView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(H, MeasureSpec.EXACTLY));
            errorView.layout(L, T, L + width, T + H);
        }
    }

    /**
     * Same 16:9 fit as doLayoutDefault, but over the whole panel. A 2000x1080 panel first gives
     * h=1125, which is over 1080, so h=1080, w=1920 and l=40.
     */
    protected void doLayoutFullScreen(int width, int height)
    {
        int w = width;
        int h = w * 9 / 16;
        if (height < h)
        {
            h = height;
            w = h * 16 / 9;
        }

        int l = (width - w) / 2;
        int t = (height - h) / 2;

        if (this.video != null)
            this.video.layout(l, t, l + w, t + h);
        controls.layout(0, 0, width, height);

        if (errorView != null)
        {
            errorView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            errorView.layout(0, 0, width, height);
        }

        // Collapsing the header to a zero-size box keeps it from taking space here;
        // updateContentVisibility also sets it to GONE in landscape.
        m_HeaderBar.layout(0, 0, 0, 0);
    }

    @Override
    public void activate()
    {
        super.activate();

        // getTitle falls back to the configured "panel_title_video" text, so the header always
        // shows some title.
        m_HeaderBar.getTitleView().setText(getTitle());

        // resume if we were not complete...
        if(mPausedAt > 0)
        {
            this.video.restart(getUrl(), mPausedAt);
            mPausedAt = -1;
        }
        else
        {
            Activity activity = getActivity();
            int flags = 0;
            if(activity != null)
                flags = activity.getWindow().getAttributes().flags;

            // Window state as it was before this panel changed it; restoreOrientation later undoes
            // only the changes these values allow.
            systemBarVisible = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
            screenUnLocked = ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
            orientationEnabled = uiEnableOrientation();

            initOrientation();

            tryPlay();
        }
    }

    /**
     * Orientation setting recorded on activate and given back to uiEnableOrientation in
     * restoreOrientation.
     */
    private boolean orientationEnabled;

    @Override
    public void onPause()
    {
        super.onPause();

        // Runs only when no position is saved yet, so a position already recorded by
        // closedCaptions is kept instead of being overwritten.
        if (mPausedAt < 0)
        {
            // pause and record the time
            misPaused = controls.m_Bar != null ? controls.m_Bar.isPaused() : false;
            if(!misPaused)
                this.video.pause();

            mPausedAt = this.video.getCurrentPosition();

            // signal background
            this.video.setBackground(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.video.setBackground(false);
        // Restarts playback only if the user had not paused it before the panel was backgrounded.
        if (!misPaused)
            this.video.play();
    }

    @Override
    public void deactivate()
    {
        super.deactivate();

        // Stops and releases the player; a later activate has to start it again through restart or
        // tryPlay.
        this.video.onDeactivate();
        this.video.doCleanUp();

        // Turns orientation off first, then restoreOrientation sets it back to the value recorded
        // in activate when an activity is present.
        uiEnableOrientation(false);

        restoreOrientation();
    }

    /**
     * A geo-blocked video plays only when isGeoSatisfied holds; otherwise the restriction message
     * replaces the player.
     */
    protected void tryPlay()
    {
        if(isGeoBlocked())
        {
            if(isGeoSatisfied())
                playAllowed();
            else
                playNotAllowed();
        }
        else
            playAllowed();
    }

    protected void playAllowed()
    {
        // A missing URL shows an error instead of playing; hasUrlData and the null check here test
        // the same field.
        if(hasUrlData())
        {
            if(url != null)
                this.video.play(url);
        }
        else
            showError("No video url found");
    }

    /**
     * Builds a new full-size overlay with a centred, padded label and adds it above the video and
     * controls. Its colours come from the "error-back-color" and "error-font-color" params, white
     * and black when not given.
     */
    protected void showError(String message)
    {
        errorView = new LinearLayout(getContext());
        errorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        errorView.setOrientation(LinearLayout.VERTICAL);

        int bgColor = optColor("error-back-color", Color.WHITE);
        errorView.setBackgroundColor(bgColor);

        errorView.setGravity(Gravity.CENTER);

        addView(errorView);

        LinearLayout inner = new LinearLayout(getContext());
        inner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        inner.setOrientation(LinearLayout.VERTICAL);

        inner.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);
        errorView.addView(inner);

        int fontColor = optColor("error-font-color", Color.BLACK);
        com.cynetor.vncoreui.utils.Utils.Label.create(inner, message, 20, fontColor, 6, Gravity.CENTER, true);

        // Starts a new layout pass so that doLayoutDefault or doLayoutFullScreen sizes and places
        // the new overlay.
        doLayout();
    }

    /**
     * Detaches the overlay but leaves errorView set, so the layout methods still measure and place
     * it.
     */
    protected void hideError()
    {
        if(errorView != null)
        {
            removeView(errorView);
        }
    }

    /**
     * Releases the player before showing the message, so nothing keeps streaming behind the
     * overlay.
     */
    protected void playNotAllowed()
    {
        // stop the video ..
        if(this.video != null)
        {
            this.video.onDeactivate();
            this.video.doCleanUp();
        }

        String message = "We are unable to confirm that you are at the venue, this video is restricted to be played only at the venue.\n\n\n\n\nNote: Location Services need to be enabled or Bluetooth (v4) turned ON for restricted videos to play.";
        // Config text under "video_not_allowed" replaces the built-in message when a config is
        // loaded.
        UIConfig config = UIConfigs.getInstance().getConfig();
        if(config != null)
            message = config.getContentString("video_not_allowed", message);
        showError(message);
    }

    /**
     * Passes when the user is inside a known venue, when the core UI service has no Meridian
     * support, or when Meridian reports a location type other than UNKNOWN.
     */
    protected boolean isGeoSatisfied()
    {
        return (Venues.getInstance() != null && Venues.getInstance().getInsideVenue() != null)
                || !CoreUIModule.getInstance().getCoreUIService().hasMeridian
                || Meridian.getInstance().getLocationType() != Meridian.LocationType.UNKNOWN;
    }

    /**
     * Asks for full screen in landscape only, matching the layout choice in doLayout.
     */
    @Override
    public boolean getWantsFullScreen()
    {
        return (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * True when KEEP_SCREEN_ON was not set at activation, meaning this panel may add it and must
     * clear it again.
     */
    private boolean screenUnLocked;
    /**
     * True when FULLSCREEN was not set at activation; only then does the panel toggle that flag
     * and clear it on restore.
     */
    private boolean systemBarVisible;

    private View.OnClickListener doneClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            doAction("back", null);
        }
    };

    /**
     * Saves the pause state and position the same way onPause does, then hands off to the
     * "closed_captions" action. Because mPausedAt is now set, a following onPause keeps this
     * position and the next activate restarts from it.
     */
    protected void closedCaptions()
    {
        // pause and record the time
        misPaused = controls.m_Bar.isPaused();
        if(!misPaused)
            this.video.pause();

        mPausedAt = this.video.getCurrentPosition();

        // signal background
        this.video.setBackground(true);

        doAction("closed_captions", null);
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setIsLive(boolean isLive)
    {
        this.isLive = isLive;
    }

    public void setShowVolume(boolean showVolume)
    {
        this.showVolume = showVolume;
    }

    public void setIsGeoBlocked(boolean isGeoBlocked)
    {
        this.isGeoBlocked = isGeoBlocked;
    }

    public void setTitle(String titleStr)
    {
        this.title = titleStr;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Only a null URL counts as missing; an empty string still counts as URL data.
     */
    public boolean hasUrlData()
    {
        return this.url != null;
    }

    public boolean isLive()
    {
        return isLive;
    }

    public boolean isGeoBlocked()
    {
        return isGeoBlocked;
    }

    /**
     * Returns the stored title when it has any length, otherwise the configured
     * "panel_title_video" text, or "Video" when none is set.
     */
    public String getTitle()
    {
        return (Utils.Str.lenght(title) > 0) ?
                title : UIConfigs.getConfigContentString("panel_title_video", "Video");
    }

    public void setParams(JSONObject params)
    {
        this.params = params;
    }

    private JSONObject getParams()
    {
        return this.params;
    }

    /**
     * Runs after the base class has updated its orientation, so updateContentOrientation sees the
     * new m_Orientation.
     */
    @Override
    public void onOrientationChanged()
    {
        super.onOrientationChanged();

        updateContentOrientation();
    }

    /**
     * Keeps the screen on while the video is shown, but only when the activity did not already
     * have that flag, and turns orientation handling on.
     */
    private void initOrientation()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            if (screenUnLocked)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            uiEnableOrientation(true);
        }

        updateContentOrientation();
    }

    /**
     * Undoes the window changes made for playback: FULLSCREEN is cleared only if the bar was
     * visible at activation, and KEEP_SCREEN_ON only if this panel added it. Flags that were
     * present before are left in place.
     */
    @SuppressLint("NewApi")
    protected void restoreOrientation()
    {
        // make sure we have the activity first
        Activity activity = getActivity();
        if (activity != null)
        {
            int flags = 0;

            if (systemBarVisible)
                flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (screenUnLocked)
                flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            if (flags != 0)
                activity.getWindow().clearFlags(flags);

            // System UI visibility flags need API level 11 or later; older devices skip this step.
            if (11 <= Build.VERSION.SDK_INT)
                this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            uiEnableOrientation(orientationEnabled);
        }
    }

    /**
     * Applies the current orientation to the controls overlay, the window FULLSCREEN flag, the
     * system UI and the header. The window flag is changed only when the system bar was visible at
     * activation.
     */
    private void updateContentOrientation()
    {
        boolean isFullscreen = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);

        controls.setFullscreen(isFullscreen);

        Activity activity = getActivity();
        if (systemBarVisible && activity != null)
        {
            if (isFullscreen)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            else
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (11 <= Build.VERSION.SDK_INT)
            this.setSystemUiVisibility(isFullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);

        updateContentVisibility();
    }

    protected void updateContentVisibility()
    {
        boolean isFullscreen = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
        m_HeaderBar.setVisibility(isFullscreen ? GONE : VISIBLE);
    }

    /**
     * Reads a colour from the panel params through WidgetHelper2 and parses it with the given
     * default; with no params the default is returned directly.
     */
    private int optColor(String key, int defaultColor)
    {
        int result = defaultColor;
        if(getParams() != null)
        {
            String color = (String)WidgetHelper2.getWidgetPropertyData(getParams().opt(key));
            result =  com.cynetor.vncoreui.utils.Utils.Colors.optColor(color, defaultColor);
        }
        return result;
    }

    /*
	 * PlayerVolumeBar
	 */

    public static class PlayerVolumeBar extends BaseView implements SeekBar.OnSeekBarChangeListener
    {
        protected VideoContentPanel m_Panel;
        protected VideoBase m_Video;
        protected SeekBar m_Seek;
        protected AudioManager m_AudioManager;

        public PlayerVolumeBar(VideoContentPanel panel, VideoBase video)
        {
            super(panel.getContext());

            setBackgroundColor(0xCC2E3326);

            m_AudioManager = (AudioManager) panel.getContext().getSystemService(Context.AUDIO_SERVICE);

            m_Panel = panel;
            m_Video = video;

            m_Seek = new SeekBar(panel.getContext());
            addView(m_Seek);

            ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
            thumb.getPaint().setColor(0xffffffff);
            thumb.setIntrinsicHeight(Screen.ddpX(30));
            thumb.setIntrinsicWidth(Screen.ddpX(30));

            m_Seek.setThumb(thumb);
            // The slider range equals the device volume steps for STREAM_MUSIC, so progress maps
            // one to one onto volume levels.
            m_Seek.setMax(m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            m_Seek.setOnSeekBarChangeListener(this);
            // The progress is set after the listener is attached, but fromUser is false for this
            // call, so the current volume is not written back.
            m_Seek.setProgress(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        @Override
        protected void doLayout(int width, int height)
        {
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            // Leaves a gap one bar-height wide on each side and centres the seek bar vertically. A
            // 1000x60 bar gives a seek bar from x=60 to x=940.
            int L = height;
            int T = 0;
            int W = width - height * 2;
            int H = height;

            m_Seek.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY), 0);

            int h = m_Seek.getMeasuredHeight();
            int t = (H - h) / 2;
            m_Seek.layout(L,  T + t,  L + W,  T + t + h);
        }

        // SeekBar.OnSeekBarChangeListener

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags change the volume; progress set from code is ignored.
            if (fromUser)
                m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    }

    /*
	 * PlayerControlBar
	 */

    public static class PlayerControlBar extends BaseView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
    {
        VideoContentPanel m_Panel;
        protected VideoBase m_Video;
        protected SeekBar m_Seek;
        protected ImageView m_PlayPause;
        protected TextView m_Time;
        protected TextView m_Duration;
        protected TextView m_Captions;

        /**
         * Mirrors the player state through onPlayPause; a click only asks the player to change,
         * and the icon follows when the player reports back.
         */
        protected boolean m_IsPaused = true;
        /**
         * Last duration and position shown, in whole seconds, so the labels are redrawn only when
         * the second changes.
         */
        protected long m_Length = -1;
        protected long m_Position = -1;

        public PlayerControlBar(VideoContentPanel panel, VideoBase video)
        {
            super(panel.getContext());

            setBackgroundColor(0xCC2E3326);

            m_Panel = panel;
            m_Video = video;

            m_Seek = new SeekBar(panel.getContext());
            addView(m_Seek);

            ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
            thumb.getPaint().setColor(0xffffffff);
            thumb.setIntrinsicHeight(Screen.ddpX(30));
            thumb.setIntrinsicWidth(Screen.ddpX(30));

            m_Seek.setThumb(thumb);
            // A fixed 10000 scale gives 0.01% steps whatever the video length.
            m_Seek.setMax(10000);
            m_Seek.setOnSeekBarChangeListener(this);

            m_PlayPause = new ImageView(panel.getContext());
            int resourceId = m_IsPaused? R.drawable.ic_play_dark : R.drawable.ic_pause_dark;
            Bitmap image = com.cynetor.vncoreui.utils.Utils.Image.decodeBitmapFromResource(getResources(), resourceId);
            if (image != null)
                m_PlayPause.setImageBitmap(image);

            addView(m_PlayPause);

            m_Time = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, Color.WHITE, 6, Gravity.CENTER);
            m_Duration = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, Color.WHITE, 6, Gravity.CENTER);

            m_PlayPause.setOnClickListener(this);

            // The captions button exists only when the loaded config enables closed captions;
            // layout and clicks check for it being null.
            boolean hasCaptions = UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null &&
                    UIConfigs.getInstance().getConfig().isHasClosedCaptions();
            if(hasCaptions)
            {
                // Shows a glyph from the FontAwesome font set on the next line, and uses no
                // padding so it fits the square cell.
                m_Captions = com.cynetor.vncoreui.utils.Utils.Label.create(this, "\uf20a", 24, Color.WHITE, 0, Gravity.CENTER);
                m_Captions.setOnClickListener(this);
                com.cynetor.vncoreui.utils.Utils.Label.setFontFamily(m_Captions, "FontAwesome", null);
            }
            else
                m_Captions = null;
        }

        /**
         * Lays out right-aligned parts first, then left-aligned ones, and gives the seek bar the
         * space in between. For width 1000, height 100, durw 120 and captions on, the seek bar
         * starts at 220 and gets W=1000-120-220-100=560.
         */
        @Override
        protected void doLayout(int width, int height)
        {
            int pp = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            int L = width;
            int T = 0;

            m_PlayPause.measure(pp, pp);
            m_Time.measure(0, pp);
            m_Duration.measure(0, pp);

            if (m_Captions != null)
                m_Captions.measure(pp, pp);

            // Both time labels share one width, at least one bar-height, so the seek bar does not
            // shift as the text gets longer.
            int durw = Math.max(m_Time.getMeasuredWidth(), Math.max(m_Duration.getMeasuredWidth(), height));
            if (m_Captions != null)
            {
                L -= height;
                m_Captions.layout(L,  T,  L + height,  T + height);
            }
            L -= durw;
            m_Duration.layout(L, T, L + durw, T + height);

            L = 0;
            m_PlayPause.layout(L, T, L + height, T + height);
            L += height;

            m_Time.layout(L, T, L + durw, T + height);
            L += durw;

            int W = width - durw - L - (m_Captions != null ? height : 0);

            m_Seek.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY), 0);

            int h = m_Seek.getMeasuredHeight();
            int t = (height - h) / 2;
            m_Seek.layout(L,  T + t,  L + W,  T + t + h);
        }

        // OnClickListener

        @Override
        public void onClick(View v)
        {
            // The ImageView is the play/pause icon and the only TextView with a click listener is
            // the captions label, so the view class is enough to tell them apart.
            if (v instanceof ImageView)
            {
                if (m_IsPaused)
                    m_Video.play();
                else
                    m_Video.pause();
            }
            else if (v instanceof TextView)
                m_Panel.closedCaptions();
        }

        // SeekBar.OnSeekBarChangeListener

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                // Works in long to avoid overflow before dividing: progress 2500 on a 600000 ms
                // video seeks to 150000 ms.
                long seekDur = ((long) progress * m_Video.getDuration()) / 10000L;
                m_Video.seekTo((int) seekDur);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        public boolean isPaused()
        {
            return m_IsPaused;
        }

        public boolean isPlaying()
        {
            return !m_IsPaused;
        }

        public void pause()
        {
            if (!m_IsPaused)
                m_Video.pause();
        }

        public void play()
        {
            if (m_IsPaused)
                m_Video.play();
        }

        public void onPlayPause(boolean isPaused)
        {
            if (m_IsPaused != isPaused)
            {
                m_IsPaused = isPaused;

                int resourceId = m_IsPaused ? R.drawable.ic_play_dark : R.drawable.ic_pause_dark;
                Bitmap image = com.cynetor.vncoreui.utils.Utils.Image.decodeBitmapFromResource(getResources(), resourceId);
                if (image != null)
                    m_PlayPause.setImageBitmap(image);
            }
        }

        /**
         * Called every 100 ms by PlayerControls.run. It refreshes the labels only when the
         * whole-second value changes and works the seek bar position out from the player time.
         */
        public void processPosition()
        {
            if (m_Video != null)
            {
                // check our current play position
                long dur = m_Video.getDuration(); // millis
                long pos = m_Video.getCurrentPosition(); // millis

                // check if we need to update the duration
                long len = dur / 1000;
                if (m_Length != len)
                {
                    m_Length = len;
                    m_Duration.setText(getTimeString(dur));
                }

                // check if we need to update the position
                len = pos / 1000;
                if (m_Position != len)
                {
                    m_Position = len;
                    m_Time.setText(getTimeString(pos));
                }

                // see if we need to show the play button
                if (pos > 0 && m_PlayPause.getVisibility() == GONE)
                    m_PlayPause.setVisibility(VISIBLE);

                // check if we have a valid duration before we set the seek bar
                int seekPos = 0;
                if (dur > 0)
                {
                    // Scales the position onto 0..10000: 90000 ms of a 600000 ms video gives 1500.
                    // The dur > 0 check keeps this safe from dividing by zero.
                    seekPos = (int) ((pos * 10000) / dur);

                    // check if we need to show the seek bar
                    if (m_Seek.getVisibility() == GONE)
                        m_Seek.setVisibility(VISIBLE);
                }
                else
                    seekPos = 0;
                m_Seek.setProgress(seekPos);
            }
        }

        /**
         * Formats milliseconds as m:ss, or h:mm:ss from one hour up: 65000 gives "1:05" and
         * 3725000 gives "1:02:05". Zero or negative input gives an empty string.
         */
        @SuppressLint("DefaultLocale")
        protected static String getTimeString(long ms)
        {
            String result = "";
            if (ms > 0)
            {
                long sec = ms / 1000;
                if (sec >= 3600)
                    result = String.format("%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
                else
                    result = String.format("%d:%02d", sec / 60, sec % 60);
            }
            return result;
        }
    }

    /*
	 * MultiCameraChooser
	 */

    private static class MultiCameraChooser extends View
    {
        protected PlayerControls m_Controls;

        public MultiCameraChooser(Context context, PlayerControls controls)
        {
            super(context);

            m_Controls = controls;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            VideoBase video = m_Controls.getVideo();
            // Reacts only to the first touch of a gesture, and only when the player has feeds.
            if (event.getAction() == MotionEvent.ACTION_DOWN && video.getFeeds() != null)
            {
                int id = -1;
                Events.VideoFeeds feeds = video.getFeeds();

                // get the currently selected feed

                int feedIndex = video.getFeedIndex();
                // An out-of-range feed index means no current feed, so the tap is ignored.
                if (feedIndex >= 0 && feedIndex < feeds.size())
                {
                    Events.VideoFeed feed = feeds.get(feedIndex);

                    // get the id from our x, y.

                    String fid = null;

                    Events.VideoLinks links = feed.getVideoLinks();
                    int cnt = links.size();
                    if (cnt > 0)
                    {
                        // the links are laid out as an n-by-n grid,
                        // n being the smallest value (at least 2) with n * n >= cnt

                        int n = 2;
                        while (n * n < cnt)
                            n += 1;

                        // get the box we are pointing to
                        int c = (int) Math.min((event.getX() / (getWidth() / n)), (n-1));
                        int r = (int) Math.min((event.getY() / (getHeight() / n)), (n-1));
                        id = c + (n * r);

                        // Cells after the last link, such as cells 5 to 8 in a 3x3 grid with 5
                        // links, select nothing.
                        if (id < cnt)
                            fid = links.get(id).getGuid();
                    }

                    // yes, were going to loop again
                    // but we want the actual feed id not the video link id

                    id = -1;
                    if (fid != null)
                    {
                        int i = 0;
                        for (Events.VideoFeed vf : feeds)
                        {
                            // The guid is compared without regard to case to find the position of
                            // that feed in the feed list.
                            if (Utils.Str.equalsIgnoringCase(vf.getGuid(), fid))
                            {
                                id = i;
                                break;
                            }
                            i += 1;
                        }
                    }

                    if (id >= 0)
                        m_Controls.cameraSelected(id, false);
                }
            }

            return super.onTouchEvent(event);
        }
    }

    /*
	 * PlayerControls
	 */

    public static class PlayerControls extends BaseView implements View.OnClickListener, Animation.AnimationListener, Runnable
    {
        protected boolean m_isLive;

        protected BaseView m_Content;
        protected MultiCameraChooser m_MultiCameraChooser;
        protected TextView m_Done;
        protected RoundedRectControl m_DoneBack;
        protected GameCameraControl[] m_Cameras;
        protected PlayerControlBar m_Bar;
        protected PlayerVolumeBar m_Volume;
        protected VideoBase m_Video;

        protected boolean m_IsFullScreen;
        protected AlphaAnimation m_Animation;
        /**
         * Time on the elapsedRealtime clock after which run may fade the overlay out; each
         * full-screen tap moves it forward again.
         */
        protected long m_NextFade;

        public VideoBase getVideo()
        {
            return m_Video;
        }

        public PlayerControls(VideoContentPanel panel, VideoBase video, boolean isLive, boolean showVolume, View.OnClickListener onClickListener)
        {
            super(panel.getContext());

            m_Video = video;
            m_isLive = isLive;

            addView(m_Content = new BaseView(panel.getContext()));
            m_Content.setOnClickListener(this);

            m_MultiCameraChooser = new MultiCameraChooser(panel.getContext(), this);
            m_Content.addView(m_MultiCameraChooser);

            m_DoneBack = RoundedRectControl.create(m_Content,
                    5,
                    0xff2996c7,  // #2996c7
                    0xff0d87bf); // #0d87bf

            m_DoneBack.setOnClickListener(onClickListener);
            m_Done = com.cynetor.vncoreui.utils.Utils.Label.create(m_Content, "Done", 24, Color.WHITE, 6, Gravity.LEFT);

            setIsMulti(false);

            // Live streams get no control bar, so m_Bar stays null and every user of it checks for
            // that.
            if (!isLive)
               m_Content.addView(m_Bar = new PlayerControlBar(panel, video));

            m_IsFullScreen = false;

            if (showVolume)
                m_Content.addView(m_Volume = new PlayerVolumeBar(panel, video));

            m_Animation = null;

            m_Content.setOnClickListener(this);
            setOnClickListener(this);

            m_NextFade = SystemClock.elapsedRealtime() + 5000;

            // Starts the refresh loop right away; it runs for as long as the view keeps its posted
            // callbacks.
            start();
        }

        public void setFullscreen(boolean fullScreen)
        {
            m_IsFullScreen = fullScreen;

            // Leaving full screen while the overlay is hidden fades it back in, because outside
            // full screen nothing hides it again.
            if (!m_IsFullScreen && m_Content.getVisibility() != VISIBLE)
                toggle();
        }

        @Override
        protected void doLayout(int width, int height)
        {
            // fill the whole area
            m_Content.layout(0, 0, width, height);

            // Bar height is one seventh of the shorter side. Outside full screen the bars are
            // raised by a third of that: a 1080x1770 area gives s=154, so the bar spans
            // y=1565..1719.
            int s = Math.min(width, height) / 7;

            if (m_Bar != null)
            {
                if (m_IsFullScreen)
                    m_Bar.layout(0, height - s, width, height);
                else
                    m_Bar.layout(0, height - s  - s / 3, width, height - s / 3);
            }

            if (m_Volume != null)
            {
                if (m_IsFullScreen)
                    m_Volume.layout(0, height - s / 2, width, height);
                else
                    m_Volume.layout(0, height - s / 2 - s / 3, width, height - s / 3);
            }

            if (m_MultiCameraChooser.getVisibility() == VISIBLE)
            {
                // Outside full screen the chooser box is moved up by 70 scaled pixels from the
                // video rectangle.
                int adj = Screen.ddpY(70);

                int l, t, r, b;
                l = m_Video.getLeft();
                t = m_IsFullScreen ? m_Video.getTop() : m_Video.getTop() - adj;

                r = m_Video.getRight();
                b = m_IsFullScreen ? m_Video.getBottom() : m_Video.getBottom() - adj;

                m_MultiCameraChooser.layout(l, t,  r, b);
            }

            m_Done.measure(0, 0);

            int m = m_Done.getMeasuredHeight();

            // The rounded back box is the label size plus one label height, so the text has half a
            // label height of margin on every side.
            m_DoneBack.measure(MeasureSpec.makeMeasureSpec(m_Done.getMeasuredWidth() + m, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_Done.getMeasuredHeight() + m, MeasureSpec.EXACTLY));

            // put the back button at the top/left ...

            int l, t;
            int w, h;

            t = l = m_DoneBack.getMeasuredHeight() / 2;
            int tDone = t;

            m_DoneBack.layout(l, t, l + m_DoneBack.getMeasuredWidth(), t + m_DoneBack.getMeasuredHeight());
            l += m / 2;
            t += m / 2;
            m_Done.layout(l, t, l + m_Done.getMeasuredWidth(), t + m_Done.getMeasuredHeight());

            // layout camera buttons to the right of back button ...

            if (m_Cameras != null)
            {
                t = tDone;
                // Camera buttons start half a Done width to the right of the Done label, level
                // with the top of its box.
                l += m_Done.getWidth() * 3 / 2;

                int lCam = l;
                for (GameCameraControl cam : m_Cameras)
                {
                    cam.measure(0, 0);
                    w = cam.getMeasuredWidth();
                    h = cam.getMeasuredHeight();
                    cam.layout(l, t, l + w, t + h);
                    l += w * 11 / 10;
                    if (l + (w * 11 / 10) > width)
                    {
                        l = lCam;
                        t += h * 11 / 10;
                    }
                }
            }
        }

        public void setIsMulti(boolean isMulti)
        {
            m_MultiCameraChooser.setVisibility(isMulti ? VISIBLE : GONE);
        }

        /**
         * Rebuilds the buttons only when the count changes; with the same count the selected
         * argument is ignored, so selection then changes through updateSelectedCamera. It reads
         * names from the player feeds, which must hold at least cnt entries.
         */
        public void setCameras(int cnt, int selected)
        {
            if (m_Cameras == null || m_Cameras.length != cnt)
            {
                // remove any old items
                if (m_Cameras != null)
                {
                    for (GameCameraControl cam : m_Cameras)
                        m_Content.removeView(cam);
                    m_Cameras = null;
                }

                // add any new items
                if (cnt > 0)
                {
                    m_Cameras = new GameCameraControl[cnt];
                    for (int i = 0; i < cnt; i++)
                    {
                        Events.VideoFeed feed = m_Video.getFeeds().get(i);
                        GameCameraControl cam = new GameCameraControl(getContext(), feed.getName());
                        cam.setCamera(i + 1);
                        cam.setSelected(i == selected);
                        cam.setOnClickListener(this);
                        m_Content.addView(cam);
                        m_Cameras[i] = cam;
                    }
                }

                // Lays the overlay out again at once so the new buttons get positions.
                doLayout();
            }
        }

        public void setDoneButton(int visibility)
        {
            m_Done.setVisibility(visibility);
            m_DoneBack.setVisibility(visibility);
        }

        /**
         * Fades the overlay in from GONE or out from visible over one second. The visibility
         * itself flips in onAnimationEnd, and a call made while a fade is running is ignored.
         */
        public void toggle()
        {
            if (m_Animation == null)
            {
                if (m_Content.getVisibility() == GONE)
                    m_Animation = new AlphaAnimation(0, 1);
                else
                    m_Animation = new AlphaAnimation(1, 0);

                m_Animation.setAnimationListener(this);
                m_Animation.setDuration(1000);
                m_Content.startAnimation(m_Animation);
            }
        }

        // OnClickListener

        @Override
        public void onClick(View v)
        {
            // A tap on a camera button that is not already selected switches to that feed from its
            // start.
            if (v instanceof GameCameraControl)
            {
                GameCameraControl cam = (GameCameraControl)v;
                for (int i = 0; i < m_Cameras.length; i++)
                {
                    if (m_Cameras[i] == cam  && !cam.getSelected())
                    {
                        cameraSelected(i, true);
                        break;
                    }
                }
            }
            else if (m_IsFullScreen)
            {
                m_NextFade = SystemClock.elapsedRealtime() + 5000;
                toggle();
            }
        }

        // camera selection

        private void cameraSelected(int id, boolean playFromStart)
        {
            updateSelectedCamera(id);

            Events.VideoFeeds feeds = m_Video.getFeeds();
            Events.VideoFeed feed = feeds.get(id);
            if (feed != null)
            {
                Settings.getInstance().setDefaultCamera(id);

                setIsMulti(feed.isMulti());
                m_Video.setFeedIndex(id);
                m_Video.play(feed.getVideoUrl(), playFromStart ? 0 : m_Video.getCurrentPosition());
            }
        }

        private void updateSelectedCamera(int id)
        {
            if (m_Cameras != null)
            {
                for (int i = 0; i < m_Cameras.length; i++)
                {
                    GameCameraControl cam = m_Cameras[i];
                    cam.setSelected(i == id);
                }
            }
        }

        // Runnable Interface

        public void start()
        {
            stop();
            run();
        }
        public void stop()
        {
            removeCallbacks(this);
        }

        @Override
        public void run()
        {
            // call this every 1/10th of second
            postDelayed(this, 100);

            if (m_Bar != null)
                m_Bar.processPosition();

            // fade us out
            if (m_IsFullScreen && m_NextFade < SystemClock.elapsedRealtime() && m_Content.getVisibility() == VISIBLE)
                toggle();
        }


        //Animation.AnimationListener Interface

        @Override
        @SuppressLint("NewApi")
        public void onAnimationEnd(Animation animation)
        {
            // Clearing the animation allows the next toggle, and the visibility change makes the
            // fade result last once the animation ends.
            m_Animation = null;
            m_Content.setVisibility(m_Content.getVisibility() == GONE ? VISIBLE : GONE);
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }


    /**
     * Forwards the state to the control bar so its icon matches; live panels have no bar, so
     * nothing happens.
     */
    @Override
    public void onPlayPause(boolean isPaused)
    {
        if (controls != null && controls.m_Bar != null)
            controls.m_Bar.onPlayPause(isPaused);
    }

    /**
     * Leaves the panel through the same "back" action as the Done button once playback finishes.
     */
    @Override
    public void onComplete()
    {
        doAction("back", null);
    }

    /**
     * Releases the player and shows the "video_no_server" text from config, or a built-in message
     * when no config or entry is found.
     */
    @Override
    public void onError()
    {
        // stop the video ..
        if(this.video != null)
        {
            this.video.onDeactivate();
            this.video.doCleanUp();
        }

        UIConfig config = UIConfigs.getInstance().getConfig();
        String errorMessage = config != null ? config.getContentString("video_no_server") : null;

        String message = "We are unable to reach the video server to play the video.";
        showError(errorMessage == null ? message : errorMessage);
    }
}
