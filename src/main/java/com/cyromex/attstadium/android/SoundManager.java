/*
 * Plays a raw sound resource through a new MediaPlayer on each call, so sounds that overlap each
 * get their own player, and each player releases itself when it finishes.
 */
package com.cyromex.attstadium.android;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short sound effects.
 */
public class SoundManager {

    private final Context mContext;

    public SoundManager(Context context) {
        // The application context is kept instead of the caller's, so a long-lived SoundManager
        // does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public void playGameSubmit() {
        play(R.raw.game_submit);
    }

    public void playARUnlock() {
        play(R.raw.ar_unlock);
    }

    private void play(int soundResId) {
        MediaPlayer player = MediaPlayer.create(mContext, soundResId);
        // MediaPlayer.create returns null when the resource can't be prepared, and the sound is
        // then skipped without an error.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
