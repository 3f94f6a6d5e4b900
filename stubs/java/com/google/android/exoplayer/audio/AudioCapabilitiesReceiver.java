// Stand-in for ExoPlayer 1.x's AudioCapabilitiesReceiver (not served by any registry): its listener.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
