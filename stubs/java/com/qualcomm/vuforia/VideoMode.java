// Stand-in for the Vuforia AR engine's VideoMode (not served by any registry).
package com.qualcomm.vuforia;

public final class VideoMode {
    private final int width;
    private final int height;

    VideoMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
