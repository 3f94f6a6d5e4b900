/*
 * Plays a cheer video whose middle section loops while the user keeps a finger on it. A separate
 * MediaPlayer plays the cheer audio alongside it, and the phone vibrates and flashes the camera
 * torch near each loop end. onCreate copies the video asset to internal storage, onResume builds a
 * fresh audio player and points the VideoView at that file, and once the video is prepared the
 * touch listener starts everything on ACTION_DOWN. A background thread polls the video position
 * and reads the volatile mShouldContinue flag, which the touch listener writes on the UI thread,
 * to decide whether to seek back, jump to the end or play on. When playback completes, the
 * completion listener rebuilds the audio, releases the camera, leaves fullscreen and rewinds the
 * video for the next press.
 */
package com.cyromex.attstadium.android.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cyromex.attstadium.android.R;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class FanzoneUniteThisHouseFragment extends Fragment {

    private static final String TAG = "FanzoneUniteThisHouseFragment";

    private static final String COWBOYS_CHEER_ANIM_ASSET = "cheer_anim_v24.mp4";
    private static final String GENERIC_CHEER_ANIM_ASSET = "phone_screen_02_no_audio_1.mp4";
    /**
     * Subdirectory of the app's internal files directory that receives the copied video, so
     * VideoView can play it from a file path.
     */
    private static final String VIDEO_DIRECTORY = "video/";

    protected static final boolean USE_SEPARATE_AUDIO = true;
    protected static final boolean OVERRIDE_SINGLE_AUDIO_PLAYER = true;
    /**
     * Milliseconds used three ways: how long the phone vibrates, how long the torch stays on in
     * strobeCamera, and (doubled) how far before LOOP_END the strobe fires.
     */
    private static final int FLASH_STROBE_LENGTH = 100;
    private static final int FLASH_STROBE_TIMING = 200;

    /**
     * mPlayerLegacy carries the cheer audio: initAudio creates it, beginVideoLoop starts it
     * together with the video, and the loop thread seeks it to the same millisecond positions as
     * the video.
     */
    private MediaPlayer mPlayerIntro, mPlayerLoop1, mPlayerOutro, mPlayerLegacy;

    private Thread mVideoLoopThread;
    private VideoView mVideoView;

    /**
     * Loop bounds in milliseconds of the video timeline. Both players are seeked to LOOP_START, so
     * the audio clip must share the video's timing.
     */
    private int LOOP_START = 3500;
    private int LOOP_END = 5000;

    private Vibrator mVibrator;

    /**
     * Opened on every press in beginVideoLoop. The two prebuilt parameter sets let a strobe switch
     * the torch with a single setParameters call each way.
     */
    private Camera mCamera;
    private Camera.Parameters mFlashOn, mFlashOff;
    private File mVideoFile;

    public FanzoneUniteThisHouseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // By the time onCreate runs, onAttach has already happened, so getActivity() is non-null
        // for copyVideo.
        mVideoFile = copyVideo(COWBOYS_CHEER_ANIM_ASSET);

        // A null state means first creation, so the analytics event is not sent again when the
        // fragment is recreated.
        if (savedInstanceState == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_screen), getString(R.string.analytics_animation));
            PwAnalyticsModule.addEventWithParameters(getActivity(),
                    getString(R.string.analytics_event_uth), params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_screen), getString(R.string.analytics_animation));
        // Paired with the end call in onStop under the same event name and parameters, so the
        // timed event spans the visible period.
        PwAnalyticsModule.startTimedEventWithParameters(getActivity(),
                getString(R.string.analytics_timed_uth), params);
    }

    @Override
    public void onStop() {
        super.onStop();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_screen), getString(R.string.analytics_animation));
        PwAnalyticsModule.endTimedEventWithParameters(getActivity(),
                getString(R.string.analytics_timed_uth), params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for strobeCamera, which vibrates from its own worker thread.
        mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // On the first resume, onResume sees this player is non-null and releases and replaces it,
        // so the player made here is short-lived.
        initAudio(activity, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPlayerLegacy != null) {
            mPlayerLegacy.release();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initAudio(Activity activity, boolean recreate) {
        if (recreate) {
        	// A true flag requires mPlayerLegacy to be non-null. Callers pass true only after a
        	// player exists.
        	mPlayerLegacy.release();
        }
        // MediaPlayer.create returns a player that is already prepared, so start() can be called
        // directly, or null if creation fails.
        mPlayerLegacy = MediaPlayer.create(activity, R.raw.cheer_audio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fanzone_unite_this_house, container, false);

        mVideoView = (VideoView) view.findViewById(R.id.video_view_uth);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets only the layout flags at first, so the content is already laid out under the bars
        // and does not jump when the touch adds the hiding flags.
        setFullscreenEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each press opens the camera and starts a new polling thread. If the video is already
            // playing, it only resumes looping because the flag is set again.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setFullscreenEnabled(true);

                setContinue(true);
                beginVideoLoop();

                if (mPlayerLoop1 != null) {
                    mPlayerLoop1.setLooping(true);
                }
            }

            // Releasing only clears the flag; the polling thread then decides whether to cut to
            // the end or let the video finish.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                setContinue(false);
                if (mPlayerLoop1 != null) {
                    mPlayerLoop1.setLooping(false);
                }
            }
            // Consuming ACTION_DOWN is what makes the later UP and CANCEL events for the gesture
            // reach this listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            if (getActivity() != null) {
                // The audio player may have been stopped by the loop thread, and a stopped
                // MediaPlayer cannot start again without being prepared, so a fresh one is built
                // for the next press.
                initAudio(getActivity(), true);
            }
            if (mCamera != null) {
                // Frees the camera so that Camera.open can succeed on the next press.
                mCamera.release();
            }

            // After 100 ms, the system bars are restored and the video is rewound. An
            // IllegalStateException from a player already torn down is ignored.
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullscreenEnabled(false);
                    try {
                        mp.seekTo(0);
                    } catch (IllegalStateException e) {
                        // ignore
                    }
                }
            }, 100);
        }
    };

    private void initVideoView() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Rewinding here makes every fresh load start at position 0. The loop thread's
                // release check also relies on this, since it ignores position 0.
                mp.seekTo(0);
                mp.setOnCompletionListener(onCompletionListener);
                mVideoView.setOnTouchListener(onTouchListener);
            }
        });

        // Setting the path starts asynchronous preparation, which ends in the onPrepared callback
        // above.
        mVideoView.setVideoPath(mVideoFile.getAbsolutePath());
    }

    @SuppressWarnings("deprecation")
    private void beginVideoLoop() {

        try {
            // If the camera is unavailable, the exception is swallowed. Strobes then still
            // vibrate, and their camera calls fail inside strobeCamera's RuntimeException catch.
            mCamera = Camera.open();
            mFlashOn = mCamera.getParameters();
            // Two separate getParameters calls give two independent objects, so each can hold its
            // own flash mode.
            mFlashOff = mCamera.getParameters();

            mFlashOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mFlashOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } catch (RuntimeException e) { /*ignore*/ }

        // Polls continuously without sleeping. It ends when the position reaches the duration,
        // when it is interrupted, or when the VideoView throws IllegalStateException.
        mVideoLoopThread = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // Edge trigger: the strobe fires once per entry into the window and is re-armed
                // when the seek back to 3500 ms drops the position below 4800 ms.
                boolean strobed = false;
                while (!Thread.interrupted() && mVideoView.getCurrentPosition() < mVideoView.getDuration()) {
                    try {
                        // This fires once each time the position reaches 4800 ms (5000 − 2 × 100) or later.
                        if(mVideoView.getCurrentPosition() >= (LOOP_END - FLASH_STROBE_LENGTH * 2)) {
                            if (!strobed) {
                                strobed = true;
                                strobeCamera();
                            }
                        } else {
                            strobed = false;
                        }

                        // Example: releasing at 2000 ms stops the audio and seeks the video to its
                        // duration, which ends this loop and fires completion. Releasing at 4000
                        // ms matches neither branch, so the video plays past 5000 ms to its end.
                        // Position 0 is excluded so the thread does nothing before playback has
                        // advanced.
                        if (!getContinue() && mVideoView.getCurrentPosition() < LOOP_START && mVideoView.getCurrentPosition() != 0) {
                            mPlayerLegacy.stop();
                            mVideoView.seekTo(mVideoView.getDuration());

                        } else if (mVideoView.getCurrentPosition() >= LOOP_END) {
                            // At or past 5000 ms while still held, both the video and the audio
                            // jump back to 3500 ms. This keeps the audio aligned with the video
                            // timeline.
                            if (getContinue()) {
                                Log.d(TAG, "Reset loop : Video current position " + mVideoView.getCurrentPosition());
                                mVideoView.seekTo(LOOP_START);
                                Log.d(TAG, "reset Audio loop");
                                mPlayerLegacy.seekTo(LOOP_START);
                            }

                        }
                    } catch (IllegalStateException e) {
                        // The VideoView throws this once playback has been stopped, for example by
                        // onPause, and the thread then simply ends.
                        return;
                    }
                }
            } 
            
        });
        mVideoLoopThread.start();

        // Starting both players only when the video is idle keeps a repeated press from restarting
        // the audio mid-play.
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            mPlayerLegacy.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoLoopThread != null) {
            // Ends the polling thread before the players it queries are stopped and reset.
            mVideoLoopThread.interrupt();
        }

        // Releases the video's player. onResume sets the path again to reload it.
        mVideoView.stopPlayback();

        if (mPlayerIntro != null) {
            mPlayerIntro.reset();
        }
        if (mPlayerLoop1 != null) {
            mPlayerLoop1.reset();
        }
        if (mPlayerOutro != null) {
            mPlayerOutro.reset();
        }
        if (mPlayerLegacy != null) {
            // After reset the player is idle and unusable until prepared, which is why onResume
            // recreates it.
            mPlayerLegacy.reset();
        }
        
        if (mCamera != null) {
        	mCamera.release();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes true whenever a player exists, so the old one is released before its replacement
        // is created.
        initAudio(getActivity(), mPlayerLegacy != null);
        initVideoView();
    }

    @SuppressLint("InlinedApi")
    private void setFullscreenEnabled(boolean enabled) {
        // A detached or finishing activity has no window worth changing, so nothing is done.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Example on an immersive-capable release: enabled sets hide-navigation, fullscreen, the
        // three layout flags and immersive-sticky; disabled keeps only the three layout flags, so
        // the bars show over unchanged content.
        int newUiOptions = 0;
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * The asset is copied into filesDir/video/ once, using a 1 KB buffer. The target File is
     * returned even when copying failed; a partly written file is then deleted. The result is null
     * only if building the path throws.
     */
    private File copyVideo(String filename) {
        File videoFile = null;

        try {

            File path = new File(getActivity().getFilesDir(), VIDEO_DIRECTORY);
            videoFile = new File(path, filename);

            // Check if movie file already exists
            if (!videoFile.exists()) {

                // The result of mkdirs is not checked. If the directory is missing,
                // FileOutputStream throws and the outer catch deletes the file.
                path.mkdirs();

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = getActivity().getAssets().open(filename);
                    out = new FileOutputStream(videoFile);

                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the copy. Each chunk writes
                    // exactly len bytes, so a short final read is not padded.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (videoFile != null) {
                videoFile.delete();
            }
        }

        return videoFile;
    }

    /**
     * Volatile because the UI thread writes it from the touch listener while the polling thread
     * reads it.
     */
    private volatile boolean mShouldContinue;

    private boolean getContinue() {
        return mShouldContinue;
    }

    private void setContinue(boolean shouldContinue) {
        this.mShouldContinue = shouldContinue;
    }

    private void strobeCamera() {
        // Runs on its own thread so the polling loop keeps checking the position during the 100 ms
        // sleep. Any camera failure or interruption ends the strobe silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mVibrator.vibrate(FLASH_STROBE_LENGTH);
                    mCamera.setParameters(mFlashOn);
                    mCamera.startPreview();
                    Thread.sleep(FLASH_STROBE_LENGTH);
                    mCamera.setParameters(mFlashOff);
                    mCamera.stopPreview();
                } catch (InterruptedException e) {
                } catch (RuntimeException e) {
                }
            }
        }).start();
    }
}
