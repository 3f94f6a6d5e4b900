// Stand-in for the Vuforia AR engine's Renderer (not served by any registry). Plain renderer stand-in: keeps the background configuration
// and draws nothing.
package com.qualcomm.vuforia;

public final class Renderer {
    private static final Renderer INSTANCE = new Renderer();
    private VideoBackgroundConfig config;

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        this.config = config;
    }
}
