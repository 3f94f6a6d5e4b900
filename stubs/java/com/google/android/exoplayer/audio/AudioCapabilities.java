// Stand-in for ExoPlayer 1.x's AudioCapabilities (not served by any registry); passed through only.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
