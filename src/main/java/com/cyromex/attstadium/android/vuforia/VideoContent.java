/*
 * A video target's content, which adds to Content the player helper and the position that
 * AugmentedRealityRenderer.requestLoad passes to the helper's load.
 */
package com.cyromex.attstadium.android.vuforia;

/**
 * Video shown on a target. Keeps its player and the position to resume from (-1 = none).
 */
public class VideoContent extends Content {

    private VideoPlayerHelper mHelper;
    /**
     * Starts at 0, so a load that does not play immediately seeks nowhere, since onPrepared seeks
     * only for positions above 0.
     */
    private int mSeekPos = 0;
    private boolean mWasPlaying = false;

    public VideoContent(String targetName, String contentUrl,
                        float offsetX, float offsetY, float offsetZ,
                        float scaleFactor, boolean loopContent) {
        super(targetName,
                contentUrl,
                Type.VIDEO,
                offsetX,
                offsetY,
                offsetZ,
                scaleFactor,
                loopContent);
    }

    public VideoPlayerHelper getHelper() {
        return mHelper;
    }

    public void setHelper(VideoPlayerHelper helper) {
        mHelper = helper;
    }

    public int getSeekPos() {
        return mSeekPos;
    }

    public void setSeekPos(int seekPos) {
        mSeekPos = seekPos;
    }

    public void setWasPlaying(boolean wasPlaying) {
        mWasPlaying = wasPlaying;
    }
}
