// Stand-in for the barcode-scanner UI fork's BeepManager (not served by any registry): a short beep
// after a scan.
package com.google.zxing.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

public final class BeepManager {
    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /** Beeps only while the ringer is normal, as a scanner should not sound on a silenced phone. */
    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void playBeepSoundAndVibrate() {
        if (!playBeep) {
            return;
        }
        try {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 50).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // no audio output available
        }
    }
}
