// Stand-in for the Vuforia AR engine's Vec2I (not served by any registry).
package com.qualcomm.vuforia;

public final class Vec2I {
    private final int[] data;

    public Vec2I(int x, int y) {
        data = new int[] {x, y};
    }

    public int[] getData() {
        return data;
    }
}
