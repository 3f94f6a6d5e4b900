/*
 * Runs the augmented-reality screen: it starts a download through DownloadService, builds the
 * Vuforia session, object tracker and GL renderer from the result, and plays video or renders
 * image content over recognized targets. onResume registers the broadcast receiver and starts the
 * download. The receiver fills mContentList from the downloaded ARContent and calls initAR on the
 * session. The ApplicationControl callbacks below load, start and stop the tracker, and
 * onInitARDone, on success, creates the renderer and starts the camera. mContentList is shared
 * with the renderer by position: index i in the list is the index passed to requestLoad and
 * isTapOnScreenInsideTarget. The lifecycle methods save video positions on pause, resume the
 * session and GL view, and release helpers and the session on destroy.
 */
package com.cyromex.attstadium.android.vuforia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.BaseActivity;
import com.cyromex.attstadium.android.io.cme.models.ARContent;
import com.cyromex.attstadium.android.service.DownloadService;
import com.cyromex.attstadium.android.vuforia.utils.LoadingDialogHandler;
import com.cyromex.attstadium.android.vuforia.utils.SampleApplicationGLView;
import com.cyromex.attstadium.android.vuforia.utils.Texture;
import com.qualcomm.ar.pl.DebugLog;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.ObjectTracker;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AugmentedRealityActivity extends BaseActivity implements ApplicationControl, View.OnClickListener {

    private static final String LOGTAG = AugmentedRealityActivity.class.getSimpleName();
    private static final boolean ENABLE_EXTENDED_TRACKING = true;
    private static final boolean USE_LOCAL_TARGET_DB = false;

    /**
     * Explicit intent naming this activity; it carries no extras, since the content list arrives
     * later through the download broadcast.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, AugmentedRealityActivity.class);
        return intent;
    }

    /**
     * Owns the Vuforia lifecycle; created in onCreate and queried through isInitiazed to decide
     * whether to download, stop trackers or stop AR.
     */
    ApplicationSession vuforiaAppSession;
    private GestureDetector mGestureDetector = null;
    private GestureDetector.SimpleOnGestureListener mSimpleListener = null;
    /**
     * Contents in download order; each position is also the target index used by the renderer, so
     * the list must not be reordered once the renderer is built.
     */
    private final List<Content> mContentList = new ArrayList<>();
    /**
     * Textures read from the APK in onCreate, handed to the renderer, and cleared and nulled in
     * onDestroy.
     */
    private Vector<Texture> mLocalTextures;
    /**
     * Created and activated in doLoadTrackersData, and set back to null in doUnloadTrackersData
     * even when destroying it fails.
     */
    DataSet mDataset = null;
    private boolean mFlash = false;
    /**
     * Set to true only when onInitARDone manages to switch the camera to continuous autofocus.
     */
    private boolean mContAutofocus = false;
    private boolean mExtendedTracking = false;
    private View mFlashOptionView;
    private View mUILayout;
    private View mSnapshotButton;

    /**
     * Shows and hides the loading indicator through messages; its container view is assigned in
     * startLoadingAnimation before the first message is sent.
     */
    private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);

    boolean mIsDroidDevice = false;

    private SampleApplicationGLView mGlView;
    private AugmentedRealityRenderer mRenderer;

    Activity mActivity;

    /**
     * Posts to the button's view so the change runs on the UI thread even when called from another
     * thread; the button is shown only while the renderer reports AR content visible, and is
     * brought in front of the GL view that is added after it.
     */
    public void updateSnapshotButton() {
        mSnapshotButton.post(new Runnable() {
            @Override
            public void run() {
                mSnapshotButton.setVisibility((AugmentedRealityRenderer.isARContentVisible()) ? View.VISIBLE : View.GONE);
                mSnapshotButton.bringToFront();
            }
        });
    }

    /**
     * Vuforia Implementation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the loading overlay is added before the snapshot button, so the button
        // sits above it, and the session exists before onResume checks it.
        Log.d(LOGTAG, "onCreate");
        super.onCreate(savedInstanceState);

        vuforiaAppSession = new ApplicationSession(this);

        mActivity = this;

        startLoadingAnimation();

        // Textures are loaded here, before any renderer exists, and passed to it in
        // initApplicationAR.
        mLocalTextures = new Vector<>();
        loadLocalTextures();

        // The simple listener does nothing itself; taps are handled by the double-tap listener set
        // below, which a GestureDetector also calls for onSingleTapConfirmed.
        mSimpleListener = new GestureDetector.SimpleOnGestureListener();
        mGestureDetector = new GestureDetector(getApplicationContext(), mSimpleListener);

        // Create the snapshot button.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added over the whole content with bottom-centre gravity.
        mSnapshotButton = inflater.inflate(R.layout.camera_controls, null);
        mSnapshotButton.setOnClickListener(this);

        // Add the button to the interface.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.default_padding);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;

        addContentView(mSnapshotButton, lp);
        // Hidden until the AR session is ready; hideLoadingAnimation and updateSnapshotButton
        // decide its visibility later.
        mSnapshotButton.setVisibility(View.GONE);

        // Hook up gesture detection.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {

                // Double taps are not consumed.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {

                return false;
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Manage gesture detection.
                boolean result = false;
                // Only the first video whose target contains the tap is handled; break stops the
                // loop, and result true tells the detector the tap was used. A tap on an image
                // target or empty space returns false.
                for (int i = 0; i < mContentList.size(); i++) {
                    Content content = mContentList.get(i);
                    if (content.isVideoType()) {
                        VideoContent vc = (VideoContent) content;
                        if (mRenderer != null && mRenderer.isTapOnScreenInsideTarget(i, e.getX(), e.getY())) {
                            // When the helper cannot play on a texture, nothing plays, but the tap
                            // still counts as handled.
                            if (vc.getHelper().isPlayableOnTexture()) {
                                // A tap starts playback from a paused, ready, stopped or finished
                                // state and pauses a playing video; any other state is left
                                // unchanged.
                                if ((vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED)
                                        || (vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.READY)
                                        || (vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.STOPPED)
                                        || (vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END)) {
                                    // pause all other videos
                                    pauseAll(i);
                                    // A finished video restarts from the beginning rather than
                                    // from its stored end position; for example, a clip that
                                    // reached its end plays again from 0.
                                    if (vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END) {
                                        vc.setSeekPos(0);
                                    }
                                    vc.getHelper().play(vc.getSeekPos());
                                    // The saved position is used once: it is reset to -1 after
                                    // play takes it, and onPause or initApplicationAR set it
                                    // again.
                                    vc.setSeekPos(-1);
                                } else if (vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                                    vc.getHelper().pause();
                                }
                            }
                            result = true;
                            break;
                        }
                    }
                }
                return result;
            }

        });

    }

    private void startTargetDatabaseDownload() {
        // The activity learns the outcome of this service only through receiver, registered in
        // onResume.
        startService(DownloadService.getStartIntent(AugmentedRealityActivity.this));
    }

    // load the textures used for all the targets
    private void loadLocalTextures() {
        // The five textures are added in a fixed order, which fixes each one's position in the
        // vector the renderer receives.
        Log.d(LOGTAG, "loadLocalTextures");
        mLocalTextures.add(Texture.loadTextureFromApk("VideoPlayback/ar_keyframe.png",
                getAssets()));
        mLocalTextures.add(Texture.loadTextureFromApk("VideoPlayback/play.png",
                getAssets()));
        mLocalTextures.add(Texture.loadTextureFromApk("VideoPlayback/busy.png",
                getAssets()));
        mLocalTextures.add(Texture.loadTextureFromApk("VideoPlayback/error.png",
                getAssets()));
        mLocalTextures.add(Texture.loadTextureFromApk("cowboys_star.png", getAssets()));
    }

    @Override
    protected void onResume() {
        Log.d(LOGTAG, "onResume");
        super.onResume();

        // Registered on every resume and unregistered in onPause, so a download that finishes
        // while the activity is paused is not delivered here.
        registerReceiver(receiver, new IntentFilter("com.cyromex.attstadium.android.service"));

        // Download the target database until the AR session has been initialized.
        if (!vuforiaAppSession.isInitiazed()){
            // Each resume before initialization starts the service again, for example when
            // returning to the screen while the first download is still running.
            startTargetDatabaseDownload();
        }

        if (mIsDroidDevice) {
            // Removes de forced vertical screen orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // Failures are only logged, so the rest of resume still runs.
            vuforiaAppSession.resumeAR();
        } catch (ApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }

        // Resume the GL view:
        if (mGlView != null) {
            // Shows the GL view again after onPause hid it; mGlView stays null until onInitARDone
            // creates it.
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio focus for music playback is requested on each resume and abandoned in onPause.
        am.requestAudioFocus(mAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }


    // Callback for configuration changes the activity handles itself
    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d(LOGTAG, "onConfigurationChanged");
        super.onConfigurationChanged(config);

        // Forwarded to the session, since the activity handles this change itself rather than
        // being recreated.
        vuforiaAppSession.onConfigurationChanged();
    }


    @Override
    protected void onPause() {
        Log.d(LOGTAG, "onPause");
        super.onPause();
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(receiver);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(mAfChangeListener);

        if (mGlView != null) {
            mGlView.setVisibility(View.INVISIBLE);
            mGlView.onPause();
        }

        // Store the playback state of the movies and unload them:
        for (int i = 0; i < mContentList.size(); i++) {
            Content content = mContentList.get(i);
            if (content.isVideoType()) {
                VideoContent vc = (VideoContent) content;
                // Position and playing state are saved only for helpers that play on a texture;
                // others are unloaded without saving.
                if (vc.getHelper().isPlayableOnTexture()) {
                    // Remember the playback position and whether the movie
                    // was playing
                    vc.setSeekPos(vc.getHelper().getCurrentPosition());
                    vc.setWasPlaying(vc.getHelper().getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING);
                }

                // Unload Texture
                if (vc.getHelper() != null) {
                    // Unloading releases the media; the saved seek position is what the next tap
                    // plays from.
                    vc.getHelper().unload();
                }
            }
        }

        if (mFlashOptionView != null && mFlash) {
            // Turn off the flash
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((Switch) mFlashOptionView).setChecked(false);
            } else {
                ((CheckBox) mFlashOptionView).setChecked(false);
            }
        }

        try {
            // Runs last, after the videos are unloaded and the GL view paused; failures are only
            // logged.
            vuforiaAppSession.pauseAR();
        } catch (ApplicationException e) {
            Log.e(LOGTAG, e.getString());

        }
    }


    @Override
    protected void onDestroy() {
        Log.d(LOGTAG, "onDestroy");
        super.onDestroy();

        // Each video helper is deinitialized and detached so no playback object outlives the
        // activity.
        for (int i = 0; i < mContentList.size(); i++) {
            Content content = mContentList.get(i);
            if (content.isVideoType()) {
                VideoContent vc = (VideoContent) content;
                // Clean up the texture
                if (vc.getHelper() != null) {
                    vc.getHelper().deinit();
                }
                vc.setHelper(null);
            }
        }

        try {
            // Stops only if the session finished initializing; if the download never completed
            // there is nothing to stop.
            if (vuforiaAppSession.isInitiazed()) {
                vuforiaAppSession.stopAR();
            }
        } catch (ApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }

        // The vector is nulled here, so nothing may use it after onDestroy.
        mLocalTextures.clear();
        mLocalTextures = null;

        System.gc();
    }

    /**
     * Pauses every playable video except the one at index except; passing -1, which matches no
     * index, pauses all of them.
     */
    private void pauseAll(int except) {
        // Pause all other media:
        for (int i = 0; i < mContentList.size(); i++) {
            Content content = mContentList.get(i);
            if (content.isVideoType() && i != except) {
                VideoContent vc = (VideoContent) content;
                if (vc.getHelper().isPlayableOnTexture()) {
                    vc.getHelper().pause();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // -1 matches no content index, so every video is paused before the activity closes.
        pauseAll(-1);

        super.onBackPressed();
    }

    private void startLoadingAnimation() {
        // Full-screen black overlay shown while the download and AR initialization run;
        // onInitARDone later brings it to front and makes its background transparent so the camera
        // view shows through.
        mUILayout = LayoutInflater.from(this).inflate(R.layout.ar_loading_view, null, false);
        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(Color.BLACK);

        // Must be assigned before the message below, since the handler shows or hides this
        // container.
        loadingDialogHandler.mLoadingDialogContainer = mUILayout
                .findViewById(R.id.loading_indicator);

        // Show the loading dialog
        loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);

        // Added over the whole content view; mUILayout is reused later by onInitARDone.
        addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hideLoadingAnimation() {
        // Hide the loading dialog
        loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);

        // The button's visibility is set through its own message queue, so it is updated on the UI
        // thread after the loading indicator is asked to hide.
        mSnapshotButton.post(new Runnable() {
            @Override
            public void run() {
                updateSnapshotButton();
            }
        });
    }

    private void initApplicationAR() {
        // Must run after mContentList is filled, since the renderer is created with its size and
        // one load is requested per entry; onInitARDone calls it only after a successful
        // initialization.
        Log.d(LOGTAG, "initApplicationAR");

        // Do application initialization
        // Create OpenGL ES view:

        int depthSize = 16;
        // 16-bit depth buffer and no stencil; the surface is translucent only when Vuforia
        // requires an alpha channel.
        int stencilSize = 0;
        boolean translucent = Vuforia.requiresAlpha();

        mGlView = new SampleApplicationGLView(this);
        mGlView.init(translucent, depthSize, stencilSize);

        // One renderer slot per content item; slot positions match mContentList indices.
        mRenderer = new AugmentedRealityRenderer(this, vuforiaAppSession, mContentList.size());
        mRenderer.setLocalTextures(mLocalTextures);
        // Each time the renderer reports a newly tracked target, the unlock sound plays.
        mRenderer.setListener(new AugmentedRealityRenderer.Listener() {
            @Override
            public void onStartTrackingTarget(int trackableId) {
                AttStadiumApplication.getInstance().getSoundManager().playARUnlock();
            }
        });

        // Every video starts at position 0, and every item, video or image, is queued for loading
        // at its list index.
        for (int i = 0; i < mContentList.size(); i++) {
            Content content = mContentList.get(i);
            if (content.isVideoType()) {
                VideoContent vc = (VideoContent) content;
                vc.setSeekPos(0);
                mRenderer.requestLoad(i, mContentList.get(i), false);
            }
            else {
                mRenderer.requestLoad(i, mContentList.get(i), false);
            }
        }
        // The renderer is attached to the GL view only after all loads are requested.
        mGlView.setRenderer(mRenderer);
        // When the data set is already active, each slot's playback texture ID is set to -1; the
        // renderer's array must hold at least mContentList.size() entries.
        if (mDataset != null && mDataset.isActive()) {
            for (int i = 0; i < mContentList.size(); i++) {
                float temp[] = {0.0f, 0.0f};
                mRenderer.videoPlaybackTextureID[i] = -1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, whose result becomes the activity's result.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean doInitTrackers() {
        // Indicate if the trackers were initialized correctly
        boolean result = true;

        // Returns false only when the TrackerManager gives back null for the object tracker.
        TrackerManager tManager = TrackerManager.getInstance();
        Tracker tracker;

        // Trying to initialize the image tracker
        tracker = tManager.initTracker(ObjectTracker.getClassType());
        if (tracker == null) {
            Log.d(LOGTAG, "Failed to initialize ImageTracker.");
            result = false;
        }

        return result;
    }

    @Override
    public boolean doLoadTrackersData() {
        // Becomes true only after the data set loads from the DownloadService path and is
        // activated; every earlier failure is logged and leaves it false.
        boolean result = false;

        TrackerManager tManager = TrackerManager.getInstance();
        ObjectTracker imageTracker = (ObjectTracker) tManager.getTracker(ObjectTracker.getClassType());

        if (imageTracker == null) {
            Log.d(LOGTAG, "Failed to load tracking data set because the ImageTracker has not been initialized.");
        } else {
            // Create the data set:
            mDataset = imageTracker.createDataSet();

            if (mDataset == null) {
                Log.d(LOGTAG, "Failed to create a new tracking data.");
            } else {
                Log.d(LOGTAG, "storage available " + Environment.getExternalStorageState());
                // The path comes from DownloadService's configuration, so the download must have
                // written the data set there before this runs.
                String path = DownloadService.TargetDbConfig.getDatasetPath(this);
                // Storage type 2: absolute path
                Log.d(LOGTAG, "Exists Using Absolute Path: " + DataSet.exists(path, 2));

                if (!mDataset.load(path, 2)) {
                    Log.d(LOGTAG, "Failed to load data set from absoulute storage.");
                } else if (!imageTracker.activateDataSet(mDataset)) {
                    Log.d(LOGTAG, "Failed to activate data set.");
                } else {
                    int numTrackables = mDataset.getNumTrackables();
                    // Extended tracking is requested for each trackable; a target that refuses it
                    // is only logged and does not change the result.
                    for (int count = 0; count < numTrackables; count++) {
                        Trackable trackable = mDataset.getTrackable(count);

                        if (ENABLE_EXTENDED_TRACKING) {
                            if (!trackable.startExtendedTracking()) {
                                DebugLog.LOGD(LOGTAG, "Failed to start extended tracking on target");
                            }
                        }
                    }

                    Log.d(LOGTAG, "Successfully loaded and activated data set.");
                    result = true;
                }
            }

        }

        return result;
    }


    @Override
    public boolean doStartTrackers() {
        // Indicate if the trackers were started correctly
        boolean result = true;

        // Starts the object tracker; returns false when no tracker was initialized.
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
                ObjectTracker.getClassType());
        if (imageTracker != null) {
            imageTracker.start();
            Vuforia.setHint(0, 1);

        } else
            result = false;

        return result;
    }


    @Override
    public boolean doStopTrackers() {
        // Indicate if the trackers were stopped correctly
        boolean result = true;

        // Before initialization there is nothing to stop, so success is reported; afterwards it
        // fails only when no object tracker exists.
        if (vuforiaAppSession.isInitiazed()) {
            Tracker imageTracker = TrackerManager.getInstance().getTracker(
                    ObjectTracker.getClassType());
            if (imageTracker != null)
                imageTracker.stop();
            else {
                result = false;
            }
        }

        return result;
    }


    @Override
    public boolean doUnloadTrackersData() {
        // Indicate if the trackers were unloaded correctly
        boolean result = true;

        // Check if application is initialized:
        if (vuforiaAppSession.isInitiazed()) {
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker imageTracker = (ObjectTracker) tManager.getTracker(ObjectTracker.getClassType());

            // Destroy the data sets:
            if (imageTracker == null) {
                Log.d(LOGTAG, "Failed to destroy the tracking data set because the ImageTracker has not been initialized.");
                result = false;
            } else {
                if (mDataset != null) {
                    // The set is deactivated only when it is the active one, and if that fails,
                    // destroying is skipped; if it is not active, or deactivation succeeds, it is
                    // destroyed.
                    if (imageTracker.getActiveDataSet() == mDataset && !imageTracker.deactivateDataSet(mDataset)) {
                        Log.d(LOGTAG, "Failed to destroy the tracking data set StonesAndChips because the data set could not be deactivated.");
                        result = false;
                    } else if (!imageTracker.destroyDataSet(mDataset)) {
                        Log.d(LOGTAG, "Failed to destroy the tracking data set StonesAndChips.");
                        result = false;
                    }

                    // Cleared in every case, even after a failed destroy, so a later call does not
                    // try again.
                    mDataset = null;
                }

            }
        }

        return result;
    }


    @Override
    public boolean doDeinitTrackers() {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;

        // Check if application is initialized:
        if (vuforiaAppSession.isInitiazed()) {
            // Deinitializes only after initialization; result is never changed, so this method
            // always returns true.
            TrackerManager tManager = TrackerManager.getInstance();
            tManager.deinitTracker(ObjectTracker.getClassType());
        }

        return result;
    }


    @Override
    public void onInitARDone(ApplicationException e) {
        // A null exception means initialization succeeded; any other value is logged and the
        // activity finishes.
        if (e == null) {
            // Creates mGlView and mRenderer, which the following lines use, so it must come first.
            initApplicationAR();

            mRenderer.mIsActive = true;

            addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The GL view was just added on top, so the overlay is brought back above the camera
            // view.
            mUILayout.bringToFront();

            hideLoadingAnimation();

            // With a transparent background the overlay no longer hides the camera image beneath
            // it.
            mUILayout.setBackgroundColor(Color.TRANSPARENT);

            try {
                // If the camera cannot start, a toast is shown and the activity closes; the early
                // return skips the focus-mode request.
                vuforiaAppSession.startAR(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
            } catch (ApplicationException ex) {
                Log.e(LOGTAG, ex.getString());
                showToast("Unable to start camera.  Try again later.");
                finish();
                return;
            }

            // Continuous autofocus is optional: on failure only an error is logged and
            // mContAutofocus stays false.
            boolean result = CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);

            if (result) {
                mContAutofocus = true;
            } else {
                Log.e(LOGTAG, "Unable to enable continuous autofocus");
            }
        } else {
            Log.e(LOGTAG, e.getString());
            finish();
        }
    }

    /**
     * Session update callback; left empty, so state updates are ignored here.
     */
    @Override
    public void onQCARUpdate(State state) {
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        // Only the snapshot button is handled; mRenderer exists by then because the button stays
        // hidden until hideLoadingAnimation runs after onInitARDone creates the renderer.
        switch (v.getId()) {

            case R.id.snapshotBtn:
                mRenderer.takeSnapshot();
                break;

        }
    }

    /**
     * Receives the download result; a missing extras bundle is ignored, while a result other than
     * RESULT_OK or a missing content list shows a toast and finishes the activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                int resultCode = bundle.getInt("result");
                if (resultCode == RESULT_OK) {
                    ArrayList<ARContent> contentList = intent.getParcelableArrayListExtra("contentList");
                    if(contentList != null) {
                        // Cleared first, so a repeated broadcast replaces the content rather than
                        // adding duplicates.
                        mContentList.clear();
                        for(ARContent arc : contentList) {
                            // Only "video" and "image" types are kept; entries of any other type
                            // are dropped without notice.
                            if ("video".equals(arc.getContentType())) {
                                VideoContent vc = new VideoContent(arc.getTargetId(),
                                        arc.getContentUrl(),
                                        arc.getOffsetX(),
                                        arc.getOffsetY(),
                                        arc.getOffsetZ(),
                                        arc.getScale(),
                                        arc.isLooping());

                                // Each video gets its own player helper, initialized and bound to
                                // this activity before the renderer loads it.
                                VideoPlayerHelper vph = new VideoPlayerHelper();
                                vph.init();
                                vph.setActivity(AugmentedRealityActivity.this);
                                vc.setHelper(vph);

                                mContentList.add(vc);
                            } else if ("image".equals(arc.getContentType())) {
                                ImageContent ic = new ImageContent(arc.getTargetId(),
                                        arc.getContentUrl(),
                                        arc.getOffsetX(),
                                        arc.getOffsetY(),
                                        arc.getOffsetZ(),
                                        arc.getScale());
                                mContentList.add(ic);
                            }
                        }

                        // Starts AR initialization only after the list is complete, since
                        // initApplicationAR later sizes the renderer from it; full-sensor
                        // orientation lets the screen follow the device.
                        vuforiaAppSession.initAR(AugmentedRealityActivity.this, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                    else {
                        showToast("Unable to download content.  Try again later.");
                        finish();
                    }
                }
                else {
                    showToast("Unable to download configuration.  Try again later.");
                    finish();
                }
            }
        }
    };

    /**
     * Only a permanent focus loss gives focus up; transient losses and regaining focus are
     * ignored, and this listener never pauses playback.
     */
    AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // No action on transient loss
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // No action on gain
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(this);
            }
        }
    };

}
