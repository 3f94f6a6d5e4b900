/*
 * Shows a video as a Widget2. A placeholder View drives sizing and padding, a hidden ProgressBar
 * sits centered in the box, and a VideoView exists only while playback is set up. A click, or a
 * "video.play" metadata key, toggles playback: while paused it builds a fresh VideoView and plays
 * the stored URL, and while playing it pauses. The VideoView reports play and pause back through
 * onPlayPause, and the resulting isPaused flag decides what clicks, visibility changes and
 * deactivation do.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vnshared.ui.controls.VideoBase;
import com.cynetor.vncoreui.ui.controls.VideoView;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoWidget2 extends Widget2 implements VideoBase.Listener {
    protected VideoView videoView;
    private ProgressBar progressBar;
    private String videoUrl;
    /**
     * Starts true because no player exists yet, so the first click loads and plays.
     */
    boolean isPaused = true;
    Map<String, Object> videoMetaData = new HashMap<>();
    private View containerView;

    public VideoWidget2(Context context, JSONObject data, Widget2.OnWidgetClickListener listener, Widget2Container parent) {
        super(context, data, listener, parent);
    }

    protected void load(JSONObject data) {
        // The placeholder is created only once, even if load runs again.
        if (this.containerView == null) {
            this.containerView = new View(this.getContext());
            this.addView(this.containerView);
        }

        this.progressBar = new ProgressBar(this.getContext());
        this.progressBar.setVisibility(View.GONE);
        this.addView(this.progressBar);
        super.load(data);
    }

    /**
     * Values starting with "http", which includes https, pass through unchanged. Other values are
     * appended to the configured content base URL; for example, "clips/a.mp4" becomes that base
     * followed by "clips/a.mp4". Null stays null.
     */
    private String constructUrl(String input) {
        String ret;
        if (input == null) {
            ret = null;
        } else if (input.startsWith("http")) {
            ret = input;
        } else {
            UIConfig config = UIConfigs.getInstance().getConfig();
            ret = config.getContentBaseUrl() + input;
        }

        return ret;
    }

    public void activate() {
        super.activate();
    }

    public void deactivate() {
        super.deactivate();
        // Pauses a running video first, then shuts down and removes the player; a later click
        // builds a new one.
        if (this.videoView != null) {
            if (!this.isPaused) {
                this.videoView.pause();
            }

            this.videoView.onDeactivate();
            this.videoView.doCleanUp();
            this.removeView(this.videoView);
            this.videoView = null;
            System.gc();
        }

    }

    protected void doLayout(int width, int height) {
        super.doLayout(width, height);
        if (this.videoView != null) {
            this.videoView.layout(0, 0, width, height);
        }

        // Centers the spinner using its measured size; for example, a 100x100 spinner in a 400x300
        // box lands at left 150, top 100.
        int pWidth = this.progressBar.getMeasuredWidth();
        int pHeight = this.progressBar.getMeasuredHeight();
        int pL = (width - pWidth) / 2;
        int pT = (height - pHeight) / 2;
        this.progressBar.layout(pL, pT, pL + pWidth, pT + pHeight);
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility change pauses a running video, including a change to visible.
        if (!this.isPaused) {
            this.videoView.pause();
        }

    }

    /**
     * Unlike the text widget, this expects size and both of its dimensions to be set. AUTO axes
     * are measured on the plain placeholder View, which reports its suggested minimum size under
     * an unspecified spec, so the video content does not affect the result.
     */
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        int[] values = new int[]{measuredWidth, measuredHeight};
        SizeType wT = this.size.getWidth().getType();
        SizeType hT = this.size.getHeight().getType();
        if (wT == SizeType.AUTO || hT == SizeType.AUTO) {
            if (wT == SizeType.AUTO && hT == SizeType.AUTO) {
                this.containerView.measure(0, 0);
            } else if (wT == SizeType.AUTO && hT != SizeType.AUTO) {
                this.containerView.measure(0, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            } else if (wT != SizeType.AUTO && hT == SizeType.AUTO) {
                this.containerView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), 0);
            }

            int mWidth = this.containerView.getMeasuredWidth();
            int mHeight = this.containerView.getMeasuredHeight();
            values[0] = mWidth;
            values[1] = mHeight;
        }

        return values;
    }

    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        this.containerView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        // The spinner is capped at half the smaller side, e.g. 400x300 gives at most 150.
        int size = Math.min(measuredWidth, measuredHeight);
        size /= 2;
        this.progressBar.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
    }

    /**
     * When paused, this rebuilds the player, starts playback and then runs the base click
     * handling; when playing, it only pauses and does not call the base handler.
     */
    protected void onWidgetClick() {
        if (this.isPaused) {
            this.loadVideo();
            super.onWidgetClick();
        } else {
            this.videoView.pause();
        }

    }

    /**
     * The URL steps run before applyPlay, so a play request uses a URL from the same metadata;
     * meta-url overrides video_url when both resolve.
     */
    public void applyMetaData(Map<String, Object> metaDataInput) {
        super.applyMetaData(metaDataInput);
        this.applyVideoUrlMetaData(metaDataInput);
        this.applyMetaUrl(metaDataInput);
        this.applyPlay(metaDataInput);
    }

    private void applyPlay(Map<String, Object> metaDataInput) {
        // Only the key's presence matters, not its value. Because it goes through the click
        // toggle, it pauses a video that is already playing.
        if (metaDataInput.containsKey("video.play")) {
            this.onWidgetClick();
        }

    }

    private void applyVideoUrlMetaData(Map<String, Object> metaDataInput) {
        String url = null;
        // A missing video_url is only logged; a present value is turned into a string and then
        // resolved by constructUrl.
        if (metaDataInput != null && metaDataInput.containsKey("video_url")) {
            url = metaDataInput.get("video_url").toString();
        } else {
            CyneTorLog.e(this, "Unable to obtain video_url -" + (metaDataInput == null ? "Missing values" : "missing video_url"));
        }

        if (url != null) {
            url = this.constructUrl(url);
            this.setVideoUrl(url);
        }

    }

    private void applyMetaUrl(Map<String, Object> metaDataInput) {
        Object oData = WidgetHelper2.constructValueFromMetaData(this.metaData, metaDataInput, "meta-url");
        if (oData instanceof String) {
            String url = (String)oData;
            url = this.constructUrl(url);
            this.setVideoUrl(url);
        }

    }

    public void clearMetaData() {
        super.clearMetaData();
        this.clearVideoUrlMetaData();
    }

    /**
     * Runs on every metadata clear and also drops the stored URL, so a later play has nothing to
     * load until new metadata sets one.
     */
    private void clearVideoUrlMetaData() {
        this.setVideoUrl(null);
        if (this.videoView != null) {
            if (!this.isPaused) {
                this.videoView.pause();
            }

            this.videoView.onDeactivate();
            this.videoView.doCleanUp();
            this.removeView(this.videoView);
            this.videoView = null;
        }

    }

    public void setMetaData(JSONObject data) {
        super.setMetaData(data);
        Object o = data.opt("meta-thumbnail-url");
        if (o != null) {
            this.metaData.put("meta-thumbnail-url", o);
        }

        o = data.opt("meta-thumbnail");
        if (o != null) {
            this.metaData.put("meta-thumbnail", o);
        }

        o = data.opt("meta-url");
        if (o != null) {
            this.metaData.put("meta-url", o);
        }

    }

    /**
     * Only FIXED padding applies, scaled with Screen.ddpX and Screen.ddpY; it goes to the
     * placeholder View, not to the VideoView.
     */
    public void setPadding(Padding padding) {
        super.setPadding(padding);
        int pLeft = 0;
        int pRight = 0;
        int pTop = 0;
        int pBottom = 0;
        PaddingValue pV = this.padding.left;
        if (pV.getType() == PaddingType.FIXED) {
            pLeft = (int)pV.getValue();
        }

        pV = this.padding.right;
        if (pV.getType() == PaddingType.FIXED) {
            pRight = (int)pV.getValue();
        }

        pV = this.padding.bottom;
        if (pV.getType() == PaddingType.FIXED) {
            pBottom = (int)pV.getValue();
        }

        pV = this.padding.top;
        if (pV.getType() == PaddingType.FIXED) {
            pTop = (int)pV.getValue();
        }

        this.containerView.setPadding(Screen.ddpX(pLeft), Screen.ddpY(pTop), Screen.ddpX(pRight), Screen.ddpY(pBottom));
    }

    /**
     * Only stores the URL; it takes effect the next time loadVideo or tryPlay runs.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Any existing player is shut down and removed first, so at most one VideoView stays attached.
     * The widget registers as the new player's listener to receive its pause state.
     */
    public void loadVideo() {
        if (this.videoView != null) {
            this.videoView.onDeactivate();
            this.videoView.doCleanUp();
            this.removeView(this.videoView);
        }

        this.videoView = new VideoView(this.getContext());
        this.videoView.setListener(this);
        this.addView(this.videoView);
        this.tryPlay();
    }

    public void tryPlay() {
        // Needs videoView to be set, as loadVideo ensures before calling this.
        this.videoView.play(this.videoUrl);
    }

    public void onPlayPause(boolean isPaused) {
        // Called by the VideoView; this is the only place isPaused changes after construction.
        this.isPaused = isPaused;
    }

    /**
     * Completion and errors leave isPaused as last reported through onPlayPause.
     */
    public void onComplete() {
    }

    public void onError() {
    }
}
