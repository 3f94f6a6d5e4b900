/*
 * Plays one video from a URL inside a black panel with a header bar, a 16:9 video area fitted and
 * centred in the space below the header, and overlay controls drawn on top. The panel's settings
 * come either from a JSON params object or from explicit constructor arguments, and then create()
 * builds the header, the player and the controls. activate() starts playback, after an optional
 * venue check, or restarts from a saved position. onPause and onResume save and resume playback,
 * and deactivate releases the player and restores the window flags and orientation setting
 * captured at activation. Landscape orientation means full screen: the header is hidden, the
 * system bars are dimmed, and the nested PlayerControls fades its overlay after 5 seconds while a
 * 100 ms self-reposting loop refreshes the time labels and seek bar.
 */
package com.cynetor.vncoreui.ui.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.GameCameraControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vnshared.ui.controls.VideoBase;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.OrientationClient;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.venues.Venues;

import org.json.JSONObject;

/**
 * The player calls back through VideoBase.Listener (onPlayPause, onComplete, onError).
 * OrientationClient delivers onOrientationChanged, which switches between the default and
 * full-screen layouts.
 */
public class VideoContentPanel extends ContentPanel implements VideoBase.Listener, OrientationClient {

    /**
     * Period of PlayerControls.run. Each tick refreshes the position display and checks the fade
     * deadline, so the time labels can change at most ten times a second.
     */
    private static final int REFRESH_INTERVAL_MS = 100;

    // Content
    protected VideoBase video = null;
    /**
     * Raw title from params or a setter. getTitle() substitutes the configured "panel_title_video"
     * string, or "Video", when this is empty.
     */
    protected String title;
    protected PlayerControls controls;
    /**
     * Stays null until showError builds an overlay. Both layout methods place it only when it is
     * non-null, and it then covers the video area.
     */
    protected LinearLayout errorView;

    /**
     * Kept only so optColor can read the error colours. It stays null when the panel was built
     * from explicit arguments, and the defaults are then used.
     */
    private JSONObject params;
    private String url;
    private boolean isLive;
    private boolean isGeoBlocked;
    private boolean showVolume = false;

    // Playback
    protected int mPausedAt = -1;
    /**
     * mPausedAt is -1 when no position is saved. onPause and closedCaptions store the player
     * position in it, and activate restarts from it when it is above zero. misPaused records
     * whether the control bar showed paused at that moment, so onResume does not start a video the
     * user had paused.
     */
    protected boolean misPaused = false;

    // Orientation change
    private boolean systemBarVisible;
    /**
     * All three are captured in activate before initOrientation changes anything.
     * restoreOrientation can then clear only the flags this panel could have added, and put back
     * the caller's orientation setting.
     */
    private boolean screenUnLocked;
    private boolean orientationEnabled;

    /**
     * Passing a null player makes create() build a fresh one through VideoBase.create.
     */
    public VideoContentPanel(Context context, Object params)
    {
        this(context, params, null);
    }

    /**
     * Every key is optional. A params object that is not a JSONObject leaves url null, so a later
     * playAllowed shows the "No video url found" overlay.
     */
    public VideoContentPanel(Context context, Object params, VideoBase player)
    {
        super(context);

        // Check for the params dict...
        if(params instanceof JSONObject) {
            JSONObject jsonParams = (JSONObject) params;

            // Set our params
            setParams(jsonParams);

            if(jsonParams.has("video_url")) {
                setUrl(jsonParams.optString("video_url"));
            }

            if(jsonParams.has("live")) {
                setIsLive(jsonParams.optBoolean("live"));
            }

            if(jsonParams.has("show_volume")) {
                setShowVolume(jsonParams.optBoolean("show_volume"));
            }

            if(jsonParams.has("geo_blocked")) {
                setIsGeoBlocked(jsonParams.optBoolean("geo_blocked"));
            } else {
                // Without an explicit "geo_blocked" key, the live flag decides. For example,
                // {"live": true} gives a geo-blocked panel and {} gives an unrestricted one. This
                // relies on "live" being read above first.
                setIsGeoBlocked(isLive);
            }

            if(jsonParams.has("title")) {
                setTitle(jsonParams.optString("title"));
            }
        }

        // Runs last because create passes isLive and showVolume to PlayerControls and reads the
        // title for the header. Setting them afterwards would not change the already-built
        // controls.
        create(player);
    }

    public VideoContentPanel(Context context, String url, boolean isLive, boolean isGeoBlocked)
    {
        // The volume bar is off in this form.
        this(context, url, isLive, false, isGeoBlocked);
    }

    public VideoContentPanel(Context context, String url, boolean isLive, boolean showVolume, boolean isGeoBlocked)
    {
        super(context);

        setUrl(url);
        setIsLive(isLive);
        setShowVolume(showVolume);
        setIsGeoBlocked(isGeoBlocked);

        create(null);
    }

    /**
     * Called exactly once from each constructor. The base class is set up by then, and the field
     * initialiser for doneClickListener has already run, so the listener handed to PlayerControls
     * is non-null.
     */
    private void create(VideoBase player) {
        m_BackgroundColor = 0xFF000000;
        setBackgroundColor(0xFF000000);

        // Set our title
        String headerTitle;
        if(Utils.Str.lenght(getTitle()) > 0) {
            headerTitle = getTitle();
        } else {
            headerTitle = UIConfigs.getConfigContentString("panel_title_video", "Video");
        }

        // Header bar
        m_HeaderBar = HeaderBar.create(this, headerTitle);

        // Video
        if(player == null) {
            video = VideoBase.create(getContext());
        } else {
            video = player;
        }
        // Registers this panel for play/pause, completion and error callbacks. Without it the
        // control bar's icon would not follow the player state.
        video.setListener(this);
        addView(video);

        // Controls
        controls = new PlayerControls(this, video, isLive, showVolume, doneClickListener);
        // Added after the video, so in a ViewGroup's default child drawing order the controls draw
        // over it.
        addView(controls);
    }

    @Override
    public void onPanelWillPop() {
        super.onPanelWillPop();
    }

    @Override
    protected void doLayout(int width, int height)
    {
        super.doLayout(width, height);

        // The orientation alone picks the layout. getWantsFullScreen and updateContentOrientation
        // use the same test, so the layout, the window flags and the control fading stay
        // consistent.
        if (m_Orientation == Configuration.ORIENTATION_LANDSCAPE)
            doLayoutFullScreen(width, height);
        else
            doLayoutDefault(width, height);
    }

    /**
     * Places the header at the top, then fits a 16:9 rectangle into the remaining area. For
     * example, at 1080x1920 with a 150 px header, h is 1770 and the content height is 1080*9/16 =
     * 607. That fits, so the video spans x 0..1080 and starts at y = 150 + (1770-607)/2 = 731.
     */
    protected void doLayoutDefault(int width, int height)
    {
        int x, y, w, h;

        // Position header
        x = 0;
        y = 0;
        w = width;
        h = height;

        // Header bar
        int header_height = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x,
            y,
            x + w,
            y + header_height);

        y += header_height;
        // Clamped at zero so a header taller than the panel cannot give a negative area.
        h = Math.max(h - header_height, 0);

        // Center video content
        int content_width = width;
        int content_height = width * 9 / 16;
        // When the area is too short, height limits the size and the width is derived from it. For
        // example, with a width of 1080 and h of 500, the video becomes 888x500 at x =
        // (1080-888)/2 = 96.
        if (h < content_height) {
            content_height = h;
            content_width = content_height * 16 / 9;
        } // if

        int content_x = (width - content_width) / 2;
        int content_y = y + (h - content_height) / 2;

        if(video != null) {
            video.layout(
                    content_x,
                    content_y,
                    content_x + content_width,
                    content_y + content_height);
        }

        // Controls
        controls.layout(x, y, x + w, y + h);

        if(errorView != null) {
            // Measured with EXACTLY specs so the overlay and its centred message fill the whole
            // area below the header, hiding the video.
            errorView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            errorView.layout(x, y, x + width, y + h);
        }
    }

    /**
     * Same 16:9 fit against the whole panel, with no header. At 2340x1080 the width-derived height
     * of 1316 is too tall, so the video becomes 1920x1080 at x = 210.
     */
    protected void doLayoutFullScreen(int width, int height)
    {
        // Center video content
        int content_width = width;
        int content_height = width * 9 / 16;

        if (height < content_height) {
            content_height = height;
            content_width = content_height * 16 / 9;
        } // if

        int content_x = (width - content_width) / 2;
        int content_y = (height - content_height) / 2;

        if(video != null) {
            video.layout(
                    content_x,
                    content_y,
                    content_x + content_width,
                    content_y + content_height);
        }

        // Controls
        controls.layout(0, 0, width, height);

        if(errorView != null) {
            errorView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            errorView.layout(0, 0, width, height);
        }

        // A zero-size rectangle so the header takes no space. updateContentVisibility also sets it
        // GONE.
        m_HeaderBar.layout(0, 0, 0, 0);
    }

    @Override
    public void activate()
    {
        super.activate();

        // Update the header/title
        m_HeaderBar.getTitleView().setText(getTitle());

        // A saved position above zero means the panel is coming back after onPause or
        // closedCaptions. That path replays from the position without recapturing window flags or
        // repeating the venue check. Resetting to -1 lets the next onPause save again.
        if (mPausedAt > 0)
        {
            video.restart(this.getUrl(), mPausedAt);
            mPausedAt = -1;
        } // if
        else
        {
            // Flags are read before initOrientation adds any. With no activity, flags is 0, so
            // both systemBarVisible and screenUnLocked become true.
            Activity activity = getActivity();
            int flags = 0;
            if (activity != null)
                flags = activity.getWindow().getAttributes().flags;

            // Remember state of flags
            systemBarVisible = ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
            screenUnLocked = ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
            // The no-argument form reads the current setting, which restoreOrientation hands back
            // when the panel deactivates.
            orientationEnabled = uiEnableOrientation();

            // Apply orientation settings
            initOrientation();

            // Try to play if allowed
            tryPlay();
        } // else
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause
        if (mPausedAt < 0)
        {
            this.misPaused = controls.m_Bar == null ? false : controls.m_Bar.isPaused();
            if (!this.misPaused)
                video.pause();
            mPausedAt = video.getCurrentPosition();
            video.setBackground(true);
        } // if
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves background mode before any play call. The saved mPausedAt is left for activate to
        // consume.
        video.setBackground(false);
        if (!this.misPaused) {
            video.play();
        }
    }

    @Override
    public void deactivate()
    {
        // The player is stopped and cleaned up first. Orientation is then forced off and restored,
        // and restoreOrientation finally reapplies the setting saved in activate.
        super.deactivate();
        video.onDeactivate();
        video.doCleanUp();

        uiEnableOrientation(false);
        restoreOrientation();
    }

    protected void tryPlay() {
        // Only geo-blocked videos consult the venue check. Everything else goes straight to
        // playAllowed.
        if(isGeoBlocked()){
            if(isGeoSatisfied()) {
                playAllowed();
            } else {
                playNotAllowed();
            }
        } else {
            playAllowed();
        }
    }

    protected void playAllowed() {
        // A null URL shows an error overlay instead of calling the player.
        if(hasUrlData()) {
            if (url != null)
                video.play(this.url);
        }else {
            showError("No video url found");
        }
    }

    /**
     * Builds a full-panel vertical LinearLayout, centred, holding a padded message label. Its
     * colours come from the "error-back-color" and "error-font-color" params entries, or default
     * to white background and black text. doLayout() is called so the new overlay is measured and
     * placed immediately rather than on the next layout pass.
     */
    protected void showError(String message) {
        errorView = new LinearLayout(getContext());
        errorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        errorView.setOrientation(LinearLayout.VERTICAL);
        int back_color = optColor("error-back-color", 0xffffffff);
        errorView.setBackgroundColor(back_color);
        errorView.setGravity(Gravity.CENTER);

        addView(errorView);

        LinearLayout msgLayout = new LinearLayout(getContext());
        msgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        msgLayout.setOrientation(LinearLayout.VERTICAL);
        msgLayout.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

        errorView.addView(msgLayout);

        int label_color = optColor("error-font-color", 0xff000000);

        com.cynetor.vncoreui.utils.Utils.Label.create(
                msgLayout,
                message,
                20,
                label_color,
                6,
                Gravity.CENTER,
                true);

        doLayout();
    }

    protected void playNotAllowed() {
        // The player is released before the message appears, so nothing keeps playing behind the
        // overlay.
        if(video != null) {
            video.onDeactivate();
            video.doCleanUp();
        }

        String message = "We are unable to confirm that you are at the venue, this video is restricted to be played only at the venue.\n\n\n\n\nNote: Location Services need to be enabled or Bluetooth (v4) turned ON for restricted videos to play.";
        showError(message);
    }

    protected boolean isGeoSatisfied() {
        // Passes when any one holds: the venue registry reports a current venue, the UI service
        // has no Meridian support, or Meridian's location type is known. Meridian.getInstance() is
        // consulted only when hasMeridian is true, because of short-circuit evaluation.
        return (Venues.getInstance() != null && Venues.getInstance().getInsideVenue() != null) ||
                !CoreUIModule.getInstance().getCoreUIService().hasMeridian ||
                Meridian.getInstance().getLocationType() != Meridian.LocationType.UNKNOWN;
    }

    @Override
    public boolean getWantsFullScreen()
    {
        return (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    protected void closedCaptions() {
        // Saves the position the same way onPause does, before handing off through the
        // "closed_captions" action. Because mPausedAt is now set, the following onPause skips its
        // own save. This is reached only from the control bar's captions label, so m_Bar exists
        // here.
        this.misPaused = controls.m_Bar.isPaused();
        if (!this.misPaused)
            video.pause();
        mPausedAt = video.getCurrentPosition();
        video.setBackground(true);
        doAction("closed_captions", null);
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // "back" is also the action taken when the video completes.
            doAction("back", null);
        } // onClick

    };

    // Setters --------------------------------------------------------------------

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public void setIsGeoBlocked(boolean isGeoBlocked) {
        this.isGeoBlocked = isGeoBlocked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Getters --------------------------------------------------------------------

    public String getUrl() {
        return url;
    }

    public boolean hasUrlData() {
        return url != null;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isGeoBlocked() {
        return isGeoBlocked;
    }

    public String getTitle() {
        // Same fallback as create uses for the header text. activate writes this value into the
        // header each time.
        return Utils.Str.lenght(title) > 0 ?
                title :
                UIConfigs.getConfigContentString("panel_title_video", "Video");
    }

    private void setParams(JSONObject params) {
        this.params = params;
    }

    private JSONObject getParams() {
        return this.params;
    }

    @Override
    public void onOrientationChanged()
    {
        super.onOrientationChanged();
        // After the base handling, reapplies full-screen flags, control fading and header
        // visibility for the new orientation.
        updateContentOrientation();
    }


    @Override
    public void onPlayPause(boolean isPaused) {
        // Forwarding keeps the bar's icon and its m_IsPaused flag in step with the actual player
        // state. Live panels have no bar, so the callback is dropped.
        if(this.controls != null && this.controls.m_Bar != null) {
            controls.m_Bar.onPlayPause(isPaused);
        }
    }

    @Override
    public void onComplete() {
        // Video has come to an end.
        doAction("back", null);
    }

    @Override
    public void onError() {
        // Video has not been played.
        if(video != null) {
            // The player is released before the overlay is shown.
            video.onDeactivate();
            video.doCleanUp();
        }

        String server_error = null;
        UIConfig config = UIConfigs.getInstance().getConfig();
        if(config != null){
            // A config value for "video_no_server" overrides the built-in message.
            server_error = config.getContentString("video_no_server");
        }

        if(server_error == null){
            server_error = "We are unable to reach the video server to play the video.";
        }

        showError(server_error);
    }

    /**
     * Read a color from the params widget data, or use the fallback
     */
    private int optColor(String colorWidgetKey, int fallback)
    {
        if (getParams() != null) {
            // The raw params entry is unwrapped by WidgetHelper2 and cast to String.
            // Colors.optColor then parses it, with the given fallback as its default.
            String colorData = (String) WidgetHelper2.getWidgetPropertyData(getParams().opt(colorWidgetKey));
            fallback = com.cynetor.vncoreui.utils.Utils.Colors.optColor(colorData, fallback);
        }
        return fallback;
    }

    /**
     * Initialize orientation
     */
    private void initOrientation()
    {
        // FLAG_KEEP_SCREEN_ON is added only when it was absent at activation, which is exactly the
        // case restoreOrientation clears. updateContentOrientation still runs without an activity,
        // so the controls and the header get the right state.
        Activity activity = getActivity();
        if (activity != null)
        {
            // If the screen is unlocked, keep it on
            if (screenUnLocked)
            activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Allow orientation change
            uiEnableOrientation (true);
        } // if

        // Now update content
        updateContentOrientation();

    } // initOrientation

    /**
     * Restore orientation
     */
    @SuppressLint("NewApi")
    protected void restoreOrientation()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            // If the system bar was visible, or keep-screen-on was added, clear the flags
            int flags = 0;
            // Clears FLAG_FULLSCREEN only if the system bar was visible at activation, because
            // only then could updateContentOrientation have set it. The same reasoning applies to
            // keep-screen-on below.
            if (systemBarVisible)
                flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (screenUnLocked)
                flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            if (flags != 0)
            activity.getWindow().clearFlags (flags);

            // Need to switch back
            if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // Restore orientation
            uiEnableOrientation (orientationEnabled);
        } // if
    }

    /**
     * Update content visibility if needed
     */
    private void updateContentOrientation()
    {
        // Landscape means full screen
        boolean bFullScreen = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Update controls
        controls.setFullscreen(bFullScreen);

        Activity activity = getActivity();

        // If the system bar was visible...
        if (systemBarVisible && (activity != null))
        {

            if (bFullScreen)
                activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                activity.getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } // if

        // Dim the system bars in full screen
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
            setSystemUiVisibility((bFullScreen) ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);

        updateContentVisibility();

    } // updateContentOrientation

    /**
     * Hide the header bar during full screen
     */
    protected void updateContentVisibility()
    {
        // Set visibility
        boolean bFullScreen = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
        // GONE rather than INVISIBLE, matching the zero-size header rectangle in the full-screen
        // layout.
        m_HeaderBar.setVisibility((bFullScreen) ? View.GONE : View.VISIBLE);

    } // updateContentVisibility

    //----------------------------------------------------------------------------------------------

    public static class PlayerControlBar extends BaseView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        /**
         * Bottom bar of play/pause button, elapsed time, seek bar, total duration and an optional
         * captions button. The seek bar works in 1/10000ths of the duration.
         */
        protected VideoBase m_Video;
        protected SeekBar m_Seek;
        /**
         * Starts true, so the play icon shows first. Only onPlayPause changes it, so taps on the
         * button act through the player's callback rather than directly.
         */
        protected boolean m_IsPaused = true;
        protected long m_Length = -1;
        /**
         * m_Length and m_Position hold the last displayed whole-second values. -1 forces the first
         * processPosition to write both labels.
         */
        protected long m_Position = -1;

        VideoContentPanel m_Panel;
        protected ImageView m_PlayPause;
        protected TextView m_Time;
        protected TextView m_Duration;
        protected TextView m_Captions;

        //------------------------------------------------------------------------------------------

        public PlayerControlBar(VideoContentPanel panel, VideoBase video)
        {
            super(panel.getContext());

            setBackgroundColor(0xCC2E3326);

            // Initialize
            m_Panel = panel;
            m_Video = video;
            m_Seek = new SeekBar(panel.getContext());
            addView(m_Seek);

            ShapeDrawable d = new ShapeDrawable(new OvalShape());
            d.getPaint().setColor(0xFFFFFFFF);
            d.setIntrinsicHeight(Screen.ddpX(30));
            d.setIntrinsicWidth(Screen.ddpX(30));

            m_Seek.setThumb(d);
            // Progress runs from 0 to 10000. processPosition maps position to it, and
            // onProgressChanged maps it back to milliseconds.
            m_Seek.setMax(10000);
            m_Seek.setOnSeekBarChangeListener(this);

            m_PlayPause = new ImageView(panel.getContext());
            Bitmap bitmap;
            int pic = (m_IsPaused) ? R.drawable.ic_play_dark : R.drawable.ic_pause_dark;
            if ((bitmap = com.cynetor.vncoreui.utils.Utils.Image.decodeBitmapFromResource(getResources(), pic)) != null)
                m_PlayPause.setImageBitmap(bitmap);
            addView(m_PlayPause);

            m_Time = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xFFFFFFFF, 6, Gravity.CENTER);
            m_Duration = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xFFFFFFFF, 6, Gravity.CENTER);

            m_PlayPause.setOnClickListener(this);

            boolean hasClosedCaptions;
            if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null)
                hasClosedCaptions = UIConfigs.getInstance().getConfig().isHasClosedCaptions();
            else
                hasClosedCaptions = false;

            // The captions label exists only when the config enables closed captions. Otherwise it
            // is null, and doLayout reserves no slot for it.
            if (hasClosedCaptions)
            {
                m_Captions = com.cynetor.vncoreui.utils.Utils.Label.create(this, "\uf20a", 24, 0xFFFFFFFF, 0, Gravity.CENTER);
                m_Captions.setOnClickListener(this);
                com.cynetor.vncoreui.utils.Utils.Label.setFontFamily(m_Captions, "FontAwesome", null);
            } // if
            else
            {
                m_Captions = null;
            } // else

        } // PlayerControlBar

        //------------------------------------------------------------------------------------------

        @Override
        protected void doLayout (int width, int height)
        {
            // Lays out left to right: a square play/pause button, the time column, the seek bar,
            // the duration column, and an optional square captions button. For example, at width
            // 1000, height 100, labels 80 wide and captions present, columns are 100 wide.
            // Captions take 900..1000 and duration 800..900, play/pause 0..100 and time 100..200,
            // and the seek bar fills 200..800.
            int i_HeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int x = 0;
            int w = 0;
            int caption_space = width;

            // Measurements
            m_PlayPause.measure(i_HeightSpec, i_HeightSpec);
            // A width spec of 0 is UNSPECIFIED, so the labels report their natural text width.
            m_Time.measure(0, i_HeightSpec);
            m_Duration.measure(0, i_HeightSpec);

            if (m_Captions != null)
                m_Captions.measure(i_HeightSpec, i_HeightSpec);

            w = Math.max(m_Time.getMeasuredWidth(), m_Duration.getMeasuredWidth());
            // Both time columns share one width, at least the bar height, so the seek bar does not
            // shift as the text changes.
            w = Math.max(w, height);

            if (m_Captions != null) {
                caption_space = caption_space - height;
                m_Captions.layout(caption_space, 0, caption_space + height, height);
            }

            // Layout Right
            x = width - w - (((m_Captions != null) ? height : 0));
            m_Duration.layout(x, 0, x + w, height);

            // Layout Left
            x = 0;
            m_PlayPause.layout(x, 0, x + height, height);
            x += height;
            m_Time.layout(x, 0, x + w, height);

            // Layout Middle
            x += w;
            w = width - w - x - (((m_Captions != null) ? height : 0));
            // Exact width with an unspecified height lets the seek bar choose its own height,
            // which is then centred vertically.
            m_Seek.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
            int h = m_Seek.getMeasuredHeight();
            int y = (height - h) / 2;
            m_Seek.layout(x, y, x + w, y + h);

        } // doLayout

        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            // Clicks are told apart by view type. The play/pause ImageView toggles playback, and a
            // TextView click can only come from the captions label, since the time labels get no
            // listener.
            if (v instanceof ImageView) {
                if (m_IsPaused) {
                    m_Video.play();
                } else {
                    m_Video.pause();
                }
            } else if (v instanceof TextView) {
                m_Panel.closedCaptions();
            } // else if

        } // onClick(View v)

        //------------------------------------------------------------------------------------------

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags seek, so the programmatic setProgress in processPosition does not
            // loop back into the player. For example, progress 2500 of a 200000 ms video seeks to
            // 50000 ms. The long cast keeps progress times duration from overflowing int for long
            // videos.
            if (fromUser)
            {
                // Convert (0..10000) * duration to current value
                long when = (long) progress * m_Video.getDuration() / 10000;
                m_Video.seekTo((int) when);

            } // if

        } // onProgressChanged

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        } // onStartTrackingTouch

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        } // onStopTrackingTouch

        public boolean isPaused() { return m_IsPaused; } // isPaused

        public boolean isPlaying() { return !m_IsPaused; } // isPlaying

        /**
         * Each call reaches the player only when the tracked state differs, so repeated calls do
         * nothing.
         */
        public void pause() { if(!m_IsPaused) { m_Video.pause(); } } // pause

        public void play() { if(m_IsPaused) { m_Video.play(); } } // play

        public void onPlayPause(boolean isPaused){

            // The icon bitmap is decoded only on an actual state change, not on every callback.
            if (m_IsPaused != isPaused) {
                m_IsPaused = isPaused;
                int pic = (m_IsPaused) ?
                        R.drawable.ic_play_dark :
                        R.drawable.ic_pause_dark;

                Bitmap bitmap;
                if ((bitmap = com.cynetor.vncoreui.utils.Utils.Image.decodeBitmapFromResource(getResources(), pic)) != null)
                    m_PlayPause.setImageBitmap(bitmap);
            } // if

        }

        //------------------------------------------------------------------------------------------

        @SuppressLint("DefaultLocale")
        protected static String getTimeString (long length)
        {
            String l = "";

            // Input is milliseconds. Zero or negative gives an empty string. Example: 3,725,000
            // gives "1:02:05" and 125,000 gives "2:05". Exactly one hour (3600 s) gives "1:00:00".
            if (length > 0)
            {
                long total = length / 1000; // seconds

                if (total >= 60 * 60)
                    l = String.format ("%d:%02d:%02d", total / (60 * 60), (total / 60) % 60, total % 60);
                else
                    l = String.format ("%d:%02d", total / 60, total % 60);
            } // if

            return l;

        } // getTimeString

        //------------------------------------------------------------------------------------------

        public void processPosition ()
        {
            // Runs every 100 ms from PlayerControls.run. Labels are rewritten only when the
            // whole-second value changes.
            if (m_Video != null)
            {
                long duration = m_Video.getDuration();
                long position = m_Video.getCurrentPosition();

                if (m_Length != duration / 1000)
                {
                    m_Length = duration / 1000;
                    m_Duration.setText (getTimeString(duration));
                } // if

                if (m_Position != position / 1000)
                {
                    m_Position = position / 1000;
                    m_Time.setText (getTimeString(position));
                } // if

                // The play/pause button is revealed once playback has advanced, if something set
                // it GONE.
                if (position > 0 && m_PlayPause.getVisibility() == View.GONE)
                {
                    m_PlayPause.setVisibility(View.VISIBLE);
                } // if

                long progress = 0;
                // With an unknown or zero duration, progress stays 0 and the seek bar is not
                // revealed. This also avoids dividing by zero. For example, position 30000 of
                // 120000 ms gives progress 2500.
                if (duration > 0)
                {
                    progress = position * 10000 / duration;

                    if (m_Seek.getVisibility() == View.GONE)
                        m_Seek.setVisibility(View.VISIBLE);

                } // if

                m_Seek.setProgress((int) progress);

            } // if

        } // processPosition

    } // PlayerControlBar

    /**
     * Seek bar tied directly to the music stream volume. Its range is 0 to the stream maximum
     * reported by AudioManager.
     */
    public static class PlayerVolumeBar extends BaseView implements SeekBar.OnSeekBarChangeListener
    {
        protected VideoBase m_Video;
        protected VideoContentPanel m_Panel;
        protected SeekBar m_Seek;
        protected AudioManager m_AudioManager;

        //----------------------------------------------------------------------------------------------

        public PlayerVolumeBar (VideoContentPanel panel, VideoBase video)
        {
            super (panel.getContext());

            setBackgroundColor(0xCC2E3326);

            // Initialize
            m_AudioManager = (AudioManager) panel.getContext().getSystemService (Context.AUDIO_SERVICE);
            m_Panel = panel;
            m_Video = video;
            m_Seek = new SeekBar (panel.getContext());
            addView (m_Seek);

            ShapeDrawable d = new ShapeDrawable (new OvalShape());
            d.getPaint().setColor(0xFFFFFFFF);
            d.setIntrinsicHeight(Screen.ddpX(30));
            d.setIntrinsicWidth(Screen.ddpX(30));

            m_Seek.setThumb(d);
            m_Seek.setMax(m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            m_Seek.setOnSeekBarChangeListener (this);
            // Set after setMax so the current volume is not clamped to the default range. Because
            // this is a programmatic change, fromUser is false and no volume write happens.
            m_Seek.setProgress (m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        } // PlayerVolumeBar

        //------------------------------------------------------------------------------------------

        @Override
        protected void doLayout (int width, int height)
        {
            int i_HeightSpec = MeasureSpec.makeMeasureSpec (height, MeasureSpec.EXACTLY);
            int x, y, w;

            // The bar is inset by the bar height on both sides. At width 1000 and height 50 it
            // spans x 50..950.
            x = height;
            w = width - height*2;
            m_Seek.measure (MeasureSpec.makeMeasureSpec (w, MeasureSpec.EXACTLY), 0);
            int h = m_Seek.getMeasuredHeight();
            y = (height - h) / 2;
            m_Seek.layout (x, y, x+w, y+h);

        } // doLayout

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                // A flags value of 0 changes the volume without showing the system volume UI.
                m_AudioManager.setStreamVolume (AudioManager.STREAM_MUSIC, progress, 0);

            } // if

        } // onProgressChanged

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        } // onStartTrackingTouch

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        } // onStopTrackingTouch

    } // PlayerVolumeBar

    //----------------------------------------------------------------------------------------------

    private static class MultiCameraChooser extends View
    {
        /**
         * Hidden by default, because PlayerControls calls setIsMulti(false). When made visible it
         * is laid out over the video area, and touches fall through to View's default handling.
         */
        protected PlayerControls m_Controls;

        public MultiCameraChooser (Context context, PlayerControls controls)
        {
            super (context);

            m_Controls = controls;

        } // MultiCameraChooser

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            VideoBase video = m_Controls.getVideo();
            return super.onTouchEvent(ev);
        } // onTouchEvent

    } // MultiCameraChooser

    //----------------------------------------------------------------------------------------------

    public static class PlayerControls extends BaseView implements View.OnClickListener, AlphaAnimation.AnimationListener, Runnable
    {
        /**
         * Holds the Done button, the bars and the chooser, so fading it hides all of them
         * together. Camera buttons are added to PlayerControls itself and stay visible.
         */
        protected BaseView m_Content;
        protected VideoBase m_Video;
        protected RoundedRectControl m_DoneBack;
        protected TextView m_Done;
        protected PlayerControlBar m_Bar;
        protected PlayerVolumeBar m_Volume;
        protected GameCameraControl[] m_Cameras;
        protected boolean m_IsFullScreen;
        protected MultiCameraChooser m_MultiCameraChooser;
        protected AlphaAnimation m_Animation;
        /**
         * elapsedRealtime deadline after which run fades the controls, only in full screen. Taps
         * push it 5 seconds ahead.
         */
        protected long m_NextFade;
        protected boolean m_isLive;

        //------------------------------------------------------------------------------------------

        public VideoBase getVideo() { return m_Video; } // getVideo

        //------------------------------------------------------------------------------------------

        public PlayerControls (VideoContentPanel panel, VideoBase video, boolean isLive, boolean showVolume, View.OnClickListener listener)
        {
            super(panel.getContext());

            m_Video = video;
            m_isLive = isLive;

            // Add root container
            addView (m_Content = new BaseView (panel.getContext()));
            m_Content.setOnClickListener (this);

            // Add MultiCameraChooser
            m_MultiCameraChooser = new MultiCameraChooser (panel.getContext(), this);
            m_Content.addView (m_MultiCameraChooser);

            // Done setup
            m_DoneBack = RoundedRectControl.create (m_Content, 5, 0xFF2996C7, 0xFF0D87BF);
                // Receives the panel's done listener, which posts "back".
                m_DoneBack.setOnClickListener(listener);
            m_Done = com.cynetor.vncoreui.utils.Utils.Label.create (m_Content, "Done", 24, 0xFFFFFFFF, 6, 3);

            setIsMulti (false);

            // Live streams get no control bar, which is why m_Bar is null-checked wherever it is
            // used.
            if (!isLive) {
                m_Content.addView (m_Bar = new PlayerControlBar (panel, video));
            }

            // Flag info
            m_IsFullScreen = false;

            // Add PlayerVolumeBar
            if(showVolume)
                m_Content.addView(m_Volume = new PlayerVolumeBar (panel, video));

            // Animation
            m_Animation = null;
            m_Content.setOnClickListener(this);
            // Taps on the overlay or its content reach onClick. Outside full screen they are
            // ignored.
            setOnClickListener(this);

            // Configure fade out
            m_NextFade = SystemClock.elapsedRealtime() + 5000;

            // Show and start fade process
            start();

        } // PlayerControls

        //------------------------------------------------------------------------------------------

        public void setFullscreen (boolean isFullScreen)
        {
            m_IsFullScreen = isFullScreen;
            // Leaving full screen with the overlay faded out fades it back in, so portrait always
            // shows the controls.
            if (!m_IsFullScreen && m_Content.getVisibility() != View.VISIBLE)
                toggle();

        } // setFullscreen

        //------------------------------------------------------------------------------------------

        @Override
        protected void doLayout (int width, int height)
        {
            int x, y, h, xcamx;

            // Fill whole screen, content does center or scale
            m_Content.layout (0, 0, width, height);

            // Bars are sized from a seventh of the shorter side. At 1080x1920 that is 154: the
            // control bar spans 1715..1869, lifted by a third of the buffer, and in 1920x1080
            // landscape it spans 926..1080.
            int i_Buffer = Math.min(width, height) / 7;

            // Layout controllers
            if (m_Bar != null) {
                if (m_IsFullScreen)
                    m_Bar.layout(0, height - i_Buffer, width, height);
                else
                    m_Bar.layout(0, (height - i_Buffer) - (i_Buffer / 3), width, height - (i_Buffer / 3));
            } // if

            // Layout Volume controllers
            if (m_Volume != null) {
                if (m_IsFullScreen)
                    m_Volume.layout(0, height - (i_Buffer / 2), width, height);
                else
                    m_Volume.layout(0, (height - (i_Buffer / 2)) - (i_Buffer / 3), width, height - (i_Buffer / 3));
            } // if

            if (m_MultiCameraChooser.getVisibility() == View.VISIBLE)
            {
                // Outside full screen the chooser is shifted up by Screen.ddpY(70) from the
                // video's bounds.
                x = Screen.ddpY(70);
                m_MultiCameraChooser.layout (m_Video.getLeft(),
                    ((m_IsFullScreen) ? m_Video.getTop() : m_Video.getTop() - x),
                    m_Video.getRight(),
                    ((m_IsFullScreen) ? m_Video.getBottom() : m_Video.getBottom() - x));
            } // if

            // Measure control
            m_Done.measure(0, 0);
            h = m_Done.getMeasuredHeight();
            int padding = h;
            // The Done background is the label plus its own height on each axis. A 120x40 label
            // gives a 160x80 background at (40,40), and the label is inset by half the padding to
            // (60,60), centring it.
            m_DoneBack.measure (
                    MeasureSpec.makeMeasureSpec (m_Done.getMeasuredWidth() + h, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec (m_Done.getMeasuredHeight() + h, MeasureSpec.EXACTLY));

            // Layout control
            y = m_DoneBack.getMeasuredHeight() / 2;
            x = m_DoneBack.getMeasuredHeight() / 2;
            m_DoneBack.layout (x, y, x + m_DoneBack.getMeasuredWidth(), y + m_DoneBack.getMeasuredHeight());

            x += padding / 2;
            y += padding / 2;
            m_Done.layout (x, y, x + m_Done.getMeasuredWidth(), y + m_Done.getMeasuredHeight());

            if (m_Cameras != null)
            {

                // Cameras start on the Done row, to the right of Done, and are spaced at 1.1 times
                // their width. For example, 100 px cameras advance x by 110 and wrap to the next
                // row at the starting x when the next one would pass the panel width.
                y = m_DoneBack.getMeasuredHeight() / 2;

                // Position the cameras
                x += m_Done.getWidth() * 3 / 2;
                xcamx = x;
                for (GameCameraControl camera : m_Cameras)
                {
                    camera.measure(0, 0);
                    camera.layout(x, y, x + camera.getMeasuredWidth(), y+ camera.getMeasuredHeight());
                    x += (camera.getMeasuredWidth() * 11 / 10);

                    // If you are off the screen, more down
                    if (x + (camera.getMeasuredWidth() * 11 / 10) > width)
                    {
                        x = xcamx;
                        y += (camera.getMeasuredHeight() * 11 / 10);

                    } // if

                } // for

            } // if

        } // doLayout

        //------------------------------------------------------------------------------------------

        public void setIsMulti (boolean isMulti)
        {
            m_MultiCameraChooser.setVisibility ((isMulti) ? View.VISIBLE : View.GONE);

        } // setIsMulti

        //------------------------------------------------------------------------------------------

        public void setCameras (int count, int current)
        {
            // Cameras are rebuilt only when the count changes and are numbered from 1. A count of 0
            // or less leaves m_Cameras null.
            if (m_Cameras == null || m_Cameras.length != count)
            {
                // Trash the old cameras
                if (m_Cameras != null)
                {
                    // Old buttons are removed from this view, because that is where they were
                    // added.
                    for (GameCameraControl camera : m_Cameras)
                        removeView(camera);
                    m_Cameras = null;
                } // if

                // Allocate the new camera slots
                if (count > 0) {
                    // current is a zero-based index while the visible numbers start at 1. For
                    // example, setCameras(3, 0) shows cameras 1, 2 and 3 with the first selected.
                    // A call with an unchanged count leaves the selection as it was.
                    m_Cameras = new GameCameraControl[count];
                    for (int i = 0; i < count; i++)
                    {
                        GameCameraControl camera = new GameCameraControl(getContext());
                        camera.setCamera(i + 1);
                        camera.setSelected(i == current);
                        camera.setOnClickListener(this);
                        addView(camera);
                        m_Cameras[i] = camera;
                    } // for
                } // if

                // Places the new buttons immediately.
                doLayout();
            } // if

        } // setCameras

        //------------------------------------------------------------------------------------------

        public void setDoneButton(int visibility) {
            // The label and its rounded background are hidden or shown together.
            m_Done.setVisibility(visibility);
            m_DoneBack.setVisibility(visibility);
        }

        //------------------------------------------------------------------------------------------

        public void toggle ()
        {
            // Ignored while a fade is running. The direction comes from the current visibility,
            // and the visibility flip itself happens in onAnimationEnd after the 1000 ms fade.
            if (m_Animation == null)
            {
                if (m_Content.getVisibility() == View.GONE)
                    m_Animation = new AlphaAnimation (0.0f, 1.0f);
                else
                    m_Animation = new AlphaAnimation(1.0f, 0.0f);

                m_Animation.setAnimationListener (this);
                m_Animation.setDuration (1000);
                m_Content.startAnimation (m_Animation);

            } // if

        } // toggle

        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v)
        {
            if (v instanceof GameCameraControl) {
                GameCameraControl camera = (GameCameraControl) v;
                // Finds the tapped camera's index. Tapping the already selected camera changes
                // nothing.
                for (int i = 0; i < m_Cameras.length; i++) {
                    if (m_Cameras[i] == camera) {
                        if (!m_Cameras[i].getSelected()) {
                            cameraSelected(i, true);
                        } // if
                        break;

                    } // if

                } // for

            } else {

                // Outside full screen, taps neither fade the overlay nor reset the deadline.
                if (m_IsFullScreen) {
                    // Reset fade time and toggle
                    m_NextFade = SystemClock.elapsedRealtime() + 5000;
                    toggle();
                } // if

            } // else

        } // onClick

        //------------------------------------------------------------------------------------------

        private void cameraSelected (int index, boolean playFromStart)
        {
            // Only the highlight is updated here.
            updateSelectedCamera(index);
        } // cameraSelected

        //------------------------------------------------------------------------------------------

        private void updateSelectedCamera (int index)
        {
            if (m_Cameras != null)
            {
                for (int i=0; i<m_Cameras.length; i++)
                {
                    GameCameraControl camera = m_Cameras[i];
                    camera.setSelected((i == index));

                } // for

            } // if

        } // updateSelectedCamera

        //------------------------------------------------------------------------------------------

        public void start ()
        {
            // Removing pending callbacks first means a second start() does not leave two loops
            // running.
            stop();
            run();

        } // start

        //------------------------------------------------------------------------------------------

        public void stop ()
        {
            // Ends the loop that run() keeps alive by reposting itself at the start of each tick.
            removeCallbacks(this);

        } // stop

        //------------------------------------------------------------------------------------------

        @Override
        public void run()
        {
            // Configure next hit
            postDelayed (this, REFRESH_INTERVAL_MS);

            // Update
            if (m_Bar != null)
                m_Bar.processPosition();

            // Should we fade out the Player controls
            if (m_IsFullScreen && m_NextFade < SystemClock.elapsedRealtime()) {
                // Once the deadline has passed, each tick fades the overlay while it is visible.
                // After the fade it is GONE, so this stops until a tap brings it back.
                if (m_Content.getVisibility() == View.VISIBLE)
                    toggle();
            } // if

        } // run

        //------------------------------------------------------------------------------------------

        @SuppressLint("NewApi")
        @Override
        public void onAnimationEnd (Animation animation)
        {
            // Clearing the animation lets the next toggle run. Visibility flips to the state the
            // fade was heading towards.
            m_Animation = null;
            m_Content.setVisibility(((m_Content.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE));

        } // onAnimationEnd

        @Override
        public void onAnimationStart (Animation animation)
        {
        } // onAnimationStart

        @Override
        public void onAnimationRepeat (Animation animation)
        {
        } // onAnimationRepeat

    } // PlayerControls

}
