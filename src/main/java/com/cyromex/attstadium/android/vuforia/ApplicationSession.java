/*
 * Drives the Vuforia AR lifecycle for an activity and reports results to an ApplicationControl.
 * initAR sets orientation and screen size and starts InitVuforiaTask, which runs Vuforia.init in
 * the background. On success, its onPostExecute has the control init trackers and starts
 * LoadTrackerTask, which ends the sequence with onInitARDone and, if loading succeeded, registers
 * this object for updates and marks the session started. startAR then opens and starts the camera
 * and sizes the video background, while stopAR, pauseAR and resumeAR tear it down or restart it.
 * Both tasks and stopAR's teardown share mShutdownLock, so deinitialization waits for any init or
 * loading in progress.
 */
package com.cyromex.attstadium.android.vuforia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Vec2I;
import com.qualcomm.vuforia.VideoBackgroundConfig;
import com.qualcomm.vuforia.VideoMode;
import com.qualcomm.vuforia.Vuforia;

public class ApplicationSession implements Vuforia.UpdateCallbackInterface {

	private static final String LOGTAG = "Vuforia_Sample_Applications";
	private ApplicationControl m_sessionControl;

	private Activity m_activity;

	/**
	 * Becomes true only after tracker data loads successfully, and stopAR clears it. pauseAR,
	 * resumeAR and onConfigurationChanged act on the camera only while it is set.
	 */
	private boolean m_started = false;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private Object mShutdownLock = new Object();

	// Vuforia initialization flags:
	private int mVuforiaFlags = 0;

	/**
	 * Kept so that resumeAR can restart the same camera.
	 */
	private int mCamera = 0;

	/**
	 * Selects the sizing branch in configureVideoBackground, and keeps its previous value when the
	 * configuration orientation is undefined.
	 */
	private boolean mIsPortrait = false;

	private InitVuforiaTask mInitVuforiaTask;
	private LoadTrackerTask mLoadTrackerTask;

	/**
	 * Set at the start of initAR, even when that call goes on to fail. It gates camera shutdown
	 * and the projection matrix.
	 */
	private boolean initCalled = false;

	private Matrix44F mProjectionMatrix;

	/**
	 * Reports only that initAR was called, not that Vuforia finished initializing.
	 */
	public boolean isInitiazed() {
		return initCalled;
	}

	public ApplicationSession(ApplicationControl sessionControl) {
		m_sessionControl = sessionControl;
	}

	public void initAR(Activity activity, int screenOrientation) {
		initCalled = true;

		ApplicationException vuforiaException = null;
		m_activity = activity;

		// On releases newer than Froyo, sensor orientation is widened to full-sensor, which also
		// allows the reverse orientations.
		if ((screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)) {
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		}

		m_activity.setRequestedOrientation(screenOrientation);

		// Orientation is read before the screen size is stored, and configureVideoBackground
		// depends on both.
		updateActivityOrientation();

		storeScreenDimensions();

		m_activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mVuforiaFlags = 2;

		// A task left from an earlier initAR means this is a repeat call. It is reported with code
		// 1 and no new task starts.
		if (mInitVuforiaTask != null) {
			String logMessage = "Cannot initialize SDK twice";
			vuforiaException = new ApplicationException(1, logMessage);
			Log.e(LOGTAG, logMessage);
		}
	
		if (vuforiaException == null) {
			try {
				mInitVuforiaTask = new InitVuforiaTask();
				// Vuforia.init runs off the UI thread. Success is reported later from
				// LoadTrackerTask, not here.
				mInitVuforiaTask.execute();
			} catch (Exception e) {
				String logMessage = "Initializing Vuforia SDK failed";
				vuforiaException = new ApplicationException(0, logMessage);
				Log.e(LOGTAG, logMessage);
			}
		}

		// Only failures detected inside this method are reported synchronously.
		if(vuforiaException != null)
			m_sessionControl.onInitARDone(vuforiaException);
	}

	/**
	 * Each camera step that fails throws code 6 and skips the remaining steps, so trackers are
	 * never started.
	 */
	public void startAR(int camera) throws ApplicationException {
		mCamera = camera;
		if (!CameraDevice.getInstance().init(camera)) {

			String error = "Unable to open camera device: " + camera;
			Log.e(LOGTAG, error);
			throw new ApplicationException(6, error);
		}

		// Sizes the background from the camera's video mode and the screen size that initAR
		// stored.
		configureVideoBackground();

		if (!CameraDevice.getInstance().selectVideoMode(-1)) {

			String error = "Unable to set video mode";
			Log.e(LOGTAG, error);
			throw new ApplicationException(6, error);
		}

		if (!CameraDevice.getInstance().start()) {

			String error = "Unable to start camera device: " + camera;
			Log.e(LOGTAG, error);
			throw new ApplicationException(6, error);
		}

		Vuforia.setFrameFormat(1, true);

		// The matrix is built from the camera calibration, so it must follow camera start.
		setProjectionMatrix();

		m_sessionControl.doStartTrackers();

		// fall back to focus mode 0 if mode 1 cannot be set
		try {
			// A rejected mode throws code 7. If the fallback also fails, that exception reaches
			// the caller after trackers have already started.
			setFocusMode(1);
		} catch (ApplicationException e) {
			setFocusMode(0);
		}

	}

	public void stopAR() throws ApplicationException {

		// Unfinished tasks are cancelled. A cancelled InitVuforiaTask leaves its init loop at the
		// next check and never reaches onPostExecute.
		if (mInitVuforiaTask != null
				&& mInitVuforiaTask.getStatus() != AsyncTask.Status.FINISHED) {
			mInitVuforiaTask.cancel(true);
			mInitVuforiaTask = null;
		}

		if (mLoadTrackerTask != null
				&& mLoadTrackerTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTrackerTask.cancel(true);
			mLoadTrackerTask = null;
		}

		mInitVuforiaTask = null;
		mLoadTrackerTask = null;

		m_started = false;

		stopCamera();

		// Waits for any background task still holding the lock before tearing down.
		synchronized (mShutdownLock) {

			boolean unloadTrackersResult = m_sessionControl
					.doUnloadTrackersData();

			boolean deinitTrackersResult = m_sessionControl.doDeinitTrackers();

			// Both tracker steps and Vuforia.deinit run before either result is checked, so a
			// failed unload still deinitializes. If both steps fail, the unload error (code 4) is
			// the one thrown.
			Vuforia.deinit();

			if (!unloadTrackersResult)
				throw new ApplicationException(4,
						"Failed to unload trackers\' data");

			if (!deinitTrackersResult)
				throw new ApplicationException(5,
						"Failed to deinitialize trackers");

		}
	}

	public void resumeAR() throws ApplicationException {
		Vuforia.onResume();
		// The camera restarts only if loading had completed before the pause.
		if (m_started)
			startAR(mCamera);
	}

	/**
	 * Stops trackers and the camera only for a started session, while Vuforia.onPause runs
	 * regardless.
	 */
	public void pauseAR() throws ApplicationException {
		if (m_started)
			stopCamera();
		Vuforia.onPause();
	}

	public Matrix44F getProjectionMatrix() {
		return mProjectionMatrix;
	}

	/**
	 * Vuforia calls this once LoadTrackerTask has registered the object, and each state is
	 * forwarded to the control.
	 */
	@Override
	public void QCAR_onUpdate(State state) {
		m_sessionControl.onQCARUpdate(state);
	}

	private class InitVuforiaTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Holds the last value returned by Vuforia.init, which onPostExecute reads to choose the
		 * failure message.
		 */
		private int mProgressValue = -1;

		protected Boolean doInBackground(Void... params) {

			synchronized (mShutdownLock) {

				Vuforia.setInitParameters(m_activity, mVuforiaFlags,
						"YOUR_VUFORIA_LICENSE_KEY");

				// Repeats init until it reports 100, returns a negative value, or the task is
				// cancelled. Only a positive final value counts as success, so for example -2 ends
				// the loop and returns false.
				do {
					mProgressValue = Vuforia.init();

					publishProgress(mProgressValue);

				} while (!isCancelled() && mProgressValue >= 0
						&& mProgressValue < 100);

				return (mProgressValue > 0);
			}
		}

		protected void onProgressUpdate(Integer... values) {}

		/*
		 * Initializes the trackers and starts loading the tracker data.
		 */
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after an init that was not cancelled. Each branch either
			// starts data loading or reports an exception through onInitARDone.
			ApplicationException vuforiaException = null;

			if (result) {
				Log.d(LOGTAG,
						"InitVuforiaTask.onPostExecute: Vuforia "
								+ "initialization successful");

				boolean initTrackersResult;
				initTrackersResult = m_sessionControl.doInitTrackers();

				if (initTrackersResult) {
					try {
						mLoadTrackerTask = new LoadTrackerTask();
						mLoadTrackerTask.execute();
					} catch (Exception e) {
						String logMessage = "Loading tracking data set failed";
						vuforiaException = new ApplicationException(3, logMessage);
						Log.e(LOGTAG, logMessage);
						
						m_sessionControl.onInitARDone(vuforiaException);
					}

				} else {
					vuforiaException = new ApplicationException(2,
							"Failed to initialize trackers");
					m_sessionControl.onInitARDone(vuforiaException);
				}
			} else {
				String logMessage;

				// -2 selects the unsupported-device message and any other failure gets the generic
				// one. Both are reported as code 0.
				if (mProgressValue == -2) {
					logMessage = "Failed to initialize Vuforia because this "
							+ "device is not supported.";
				} else {
					logMessage = "Failed to initialize Vuforia.";
				}

				Log.e(LOGTAG, "InitVuforiaTask.onPostExecute: " + logMessage
						+ " Exiting.");

				vuforiaException = new ApplicationException(0, logMessage);
				
				m_sessionControl.onInitARDone(vuforiaException);
			}

		}
	}

	private class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Loading happens under the shutdown lock so that stopAR cannot deinit in the middle of a
		 * load.
		 */
		protected Boolean doInBackground(Void... params) {
			synchronized (mShutdownLock) {
				return m_sessionControl.doLoadTrackersData();
			}
		}

		/**
		 * onInitARDone is called exactly once here, with null on success or a code 3 exception on
		 * failure.
		 */
		protected void onPostExecute(Boolean result) {
			ApplicationException vuforiaException = null;

			Log.d(LOGTAG, "LoadTrackerTask.onPostExecute: execution "
					+ (result ? "successful" : "failed"));

			if (!result) {
				String logMessage = "Failed to load tracker data.";
				Log.e(LOGTAG, logMessage);
				vuforiaException = new ApplicationException(3, logMessage);
			} else {

				System.gc();

				// The session registers for updates before it is marked started.
				Vuforia.registerCallback(ApplicationSession.this);

				m_started = true;
			}

			m_sessionControl.onInitARDone(vuforiaException);
		}
	}

	/**
	 * Re-reads orientation and screen size every time. The video background and projection are
	 * redone only while AR is running, since both query the camera.
	 */
	public void onConfigurationChanged()
	{
		updateActivityOrientation();

		storeScreenDimensions();

		if (isARRunning())
    	{
			configureVideoBackground();
			
			setProjectionMatrix();
		}

	}

	public void onResume() {
		Vuforia.onResume();
	}

	public void onPause() {
		Vuforia.onPause();
	}

	public void onSurfaceChanged(int width, int height) {
		Vuforia.onSurfaceChanged(width, height);
	}

	public void onSurfaceCreated() {
		Vuforia.onSurfaceCreated();
	}

	private void storeScreenDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	private void updateActivityOrientation() {
		Configuration configuration = m_activity.getResources().getConfiguration();

		switch (configuration.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			mIsPortrait = false;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			mIsPortrait = true;
			break;
		case Configuration.ORIENTATION_UNDEFINED:
		default:
			break;
		}

		Log.i(LOGTAG, "Activity is in "
				+ (mIsPortrait ? "PORTRAIT" : "LANDSCAPE"));
	}

	/**
	 * The two floats are passed as the near and far plane distances.
	 */
	private void setProjectionMatrix() {	
		if (isInitiazed()){
			mProjectionMatrix = Tool.getProjectionGL(CameraDevice.getInstance()
					.getCameraCalibration(), 10.0f, 5000.0f);
		}
	}

	/**
	 * Trackers are always told to stop, but the camera is stopped and deinitialized only if initAR
	 * has been called.
	 */
	private void stopCamera() {
		m_sessionControl.doStopTrackers();
		if (isInitiazed()){
			CameraDevice.getInstance().stop();
			CameraDevice.getInstance().deinit();
		}
	}

	/**
	 * Never returns false: a rejected mode throws code 7, which startAR uses to fall back.
	 */
	private boolean setFocusMode(int mode) throws ApplicationException {
		boolean result = CameraDevice.getInstance().setFocusMode(mode);
		
		if (!result)
			throw new ApplicationException(7,
					"Failed to set focus mode: " + mode);

		return result;
	}

	/**
	 * Scales the video to cover the whole screen while keeping its aspect ratio, so one dimension
	 * may overflow. In landscape it first fits the width. Example: a 1600x1200 screen with
	 * 1280x720 video gives ySize 900, which is below 1200, so it switches to fitting the height
	 * and gets 2133x1200.
	 */
	private void configureVideoBackground() {
		VideoMode vm = CameraDevice.getInstance().getVideoMode(-1);
		
		VideoBackgroundConfig config = new VideoBackgroundConfig();
		config.setEnabled(true);
		config.setPosition(new Vec2I(0, 0));

		int xSize = 0, ySize = 0;
		// Portrait swaps the video's width and height and fits the height first. Example: a
		// 1080x1920 screen with 640x480 video gives xSize 480*3 = 1440, which is wide enough, so
		// the size is 1440x1920.
		if (mIsPortrait) {
			xSize = (int) (vm.getHeight() * (mScreenHeight / (float) vm
					.getWidth()));
			ySize = mScreenHeight;
			
			if (xSize < mScreenWidth) {
				xSize = mScreenWidth;
				ySize = (int) (mScreenWidth * (vm.getWidth() / (float) vm
						.getHeight()));

			}
		} else {
			xSize = mScreenWidth;
			ySize = (int) (vm.getHeight() * (mScreenWidth / (float) vm
					.getWidth()));
			
			if (ySize < mScreenHeight) {
				xSize = (int) (mScreenHeight * (vm.getWidth() / (float) vm
						.getHeight()));
				ySize = mScreenHeight;

			}
		}

		config.setSize(new Vec2I(xSize, ySize));

		Log.i(LOGTAG, "Configure Video Background : Video (" + vm.getWidth()
				+ " , " + vm.getHeight() + "), Screen (" + mScreenWidth
				+ " , " + mScreenHeight + "), mSize (" + xSize + " , " + ySize
				+ ")");

		Renderer.getInstance().setVideoBackgroundConfig(config);
	}

	private boolean isARRunning() {
		return m_started;
	}
}
