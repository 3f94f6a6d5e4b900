// Stand-in for the Vuforia AR engine's VideoBackgroundConfig (not served by any registry).
package com.qualcomm.vuforia;

public final class VideoBackgroundConfig {
    private boolean enabled;
    private Vec2I position;
    private Vec2I size;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(Vec2I position) {
        this.position = position;
    }

    public void setSize(Vec2I size) {
        this.size = size;
    }
}
