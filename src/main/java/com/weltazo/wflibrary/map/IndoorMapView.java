/*
 * Renders an indoor map by splitting work between a background loop and the UI thread. The
 * ViewInvalidator runnable, started by onStart and interrupted by onStop, applies inertia and any
 * running zoom animation to the shared ViewMatrix under that matrix's lock. It then asks the
 * controller for the drawables of the visible region at the current zoom level, swaps them and a
 * matrix snapshot into its draw buffers under its own lock, and posts an invalidate. onDraw reads
 * those buffers under the same lock, so each frame uses a matching matrix and list. Touch input
 * reaches the matrix through a MultiTouchHandler built in setController or setMapDimensions, and
 * setMapDimensions reads the controller reference that setController stores.
 */
package com.weltazo.wflibrary.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.weltazo.android.locate.DoubleTapLocator;
import com.weltazo.android.locate.LocationProvider;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.directions.DrawableIndoorSegment;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.userlocation.UserLocation;
import com.weltazo.wflibrary.utilities.ResourseUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom view showing an indoor-map with the current contents.<br/>
 * 
 * This view is husk for the {@link IndoorMapController} since most of its
 * control methods are delegated to it.
 */
public class IndoorMapView extends FrameLayout {

	/**
	 * Target frame rate of the invalidation loop; ViewInvalidator turns 35 into a sleep of
	 * ceil(1000 / 35) = 29 ms after each cycle.
	 */
	private static final int FPS_LIMIT = 35;

	/**
	 * Length in uptime milliseconds of each zoomIn or zoomOut animation.
	 */
	private static final long ANIMATION_DURATION = 300;

	/* =============================- LOGS -============================== */

	private static final String LOG_TAG = IndoorMapView.class.getSimpleName();

	/* =============================- TAGS -============================== */
	public static final String INDOOR_VIEW_TAG = LOG_TAG;

	/* =============================- MUTABLE -============================== */

	private WeakReference<IndoorMapController> controller;

	/**
	 * The running loop thread, or null while stopped; it is read and written only while holding
	 * this view's monitor, as are the flag resets at the end of ViewInvalidator.run.
	 */
	private Thread invalidationThread;

	/**
	 * Null until setController runs, which is why onStart and onStop check it.
	 */
	private MultiTouchHandler touchHandler;

	/**
	 * Starts as ViewMatrix.NULL until setMapDimensions replaces it; the object is also the monitor
	 * for changes the loop and UI-thread calls make to it.
	 */
	private ViewMatrix matrix = ViewMatrix.NULL;
	/**
	 * One instance serves every loop thread, so its buffers and flags carry over between onStop
	 * and the next onStart; its monitor guards drawMatrix and drawables.
	 */
	private final ViewInvalidator invalidator = new ViewInvalidator(FPS_LIMIT);
	/**
	 * Guarded by synchronizing on the list itself, since listeners may be registered from any
	 * thread while onDraw drains it.
	 */
	private List<PreDrawListener> preDrawListeners = new ArrayList<PreDrawListener>();

	/* =============================- IMMUTABLE -============================== */
	private final EyeshotPopup eyeshotPopup;
	/**
	 * Drawn in view coordinates at the bottom-left after the map, at half its intrinsic size.
	 */
	private final Drawable watermark;

	/* =============================- CONSTRUCTOR -============================== */
	@SuppressLint("NewApi")
	public IndoorMapView(Context context, AttributeSet attributes) {
		super(context, attributes);
		// The tag equals the simple class name, so findViewWithTag(INDOOR_VIEW_TAG) can locate
		// this view.
		setTag(INDOOR_VIEW_TAG);
		eyeshotPopup = new EyeshotPopup(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The popup child fills the whole frame and is drawn after this view's own onDraw.
		addView(eyeshotPopup, params);
		setBackgroundResource(ResourseUtils.getDrawableId(context,
				"wf_map_bg"));
		watermark = ResourseUtils.getDrawable(context, "wf_watermark");
		// An alpha of 127 out of 255 draws the watermark at about half opacity.
		watermark.setAlpha(127);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from Honeycomb on, hence the version check; LAYER_TYPE_NONE
			// renders without an offscreen layer.
			setLayerType(View.LAYER_TYPE_NONE, null);
		}

	}

	public IndoorMapView(Context context) {
		this(context, null);
	}

	/* =============================- VIEW METHODS -============================== */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int width = (int) (watermark.getIntrinsicWidth() / 2f);
		int height = (int) (watermark.getIntrinsicHeight() / 2f);
		// Insets the half-size watermark 10 px from the left and bottom; e.g. an intrinsic size of
		// 200x80 in a view 800 high gives bounds (10, 750, 110, 790).
		watermark.setBounds(10, h - height - 10, width + 10, h - 10);
	}

	/* =============================- LIFE CYCLE METHODS -============================== */
	public void onStart() {
		if (touchHandler != null) {
			touchHandler.onStart();
		}
		// Calling onStart again while the loop runs starts no second thread, because of the null
		// check.
		startInvalidationThread();
	}

	public void onStop() {
		if (touchHandler != null) {
			touchHandler.onStop();
		}
		stopInvalidationThread();
	}

	/* =============================- INVALIDATION THREAD -============================== */

	private synchronized void startInvalidationThread() {
		if (invalidationThread == null) {
			// Every thread runs the same invalidator instance.
			invalidationThread = new Thread(invalidator,
					ViewInvalidator.class.getSimpleName());
			invalidationThread.start();
		}
	}

	private synchronized void stopInvalidationThread() {
		if (invalidationThread != null) {
			// The loop checks Thread.interrupted each cycle, and its sleep restores the flag, so
			// the interrupt ends run.
			invalidationThread.interrupt();
			// With the field null, run's final block resets ready and running; if a later onStart
			// has already set a new thread, the old thread leaves the flags alone.
			invalidationThread = null;
		}
	}

	/* =============================- PACKAGE METHODS -============================== */
	void setController(final IndoorMapController controller) {
		// Held weakly; each use goes through get(), and the loop skips cycles in which it returns
		// null.
		this.controller = new WeakReference<IndoorMapController>(controller);
		// The current matrix object is passed three times as the handler's other collaborators, so
		// the handler stays bound to it; setMapDimensions replaces the matrix and must therefore
		// build a new handler.
		touchHandler = new MultiTouchHandler(getContext(), controller,
				new MultiTouchHandler.ScrollHandler() {

					@Override
					public void scroll(float distanceX, float distanceY,
							int width, int height) {
						matrix.scroll(distanceX, distanceY, width, height);
						// The view's matrix moves first, then the controller gets the same deltas
						// and view size.
						controller.scroll(distanceX, distanceY, width, height);
					}

				}, matrix, matrix, matrix);

		LocationProvider locationProvider = ServiceProvider
				.getLocationProvider();
		// With a DoubleTapLocator provider the controller takes double taps; otherwise a double
		// tap starts zoomIn and single taps return false, so they stay unhandled here.
		if (locationProvider instanceof DoubleTapLocator) {
			touchHandler.setOnDoubleTapListener(controller);
		} else {
			touchHandler.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					zoomIn();
					return true;
				}
			});
		}
		setOnTouchListener(touchHandler);

		// Resetting the consumer list leaves only this controller's zoom-level consumer registered
		// on the matrix.
		matrix.unregisterAll();
		matrix.register(controller.getZoomLevelConsumer());
	}

	void setMapDimensions(final int mapWidth, final int mapHeight) {
		// If the controller has been collected nothing changes and the old matrix stays in use.
		final IndoorMapController mapController = controller.get();
		if (mapController != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The loop reads the matrix field on every cycle, so it switches to this new matrix on
			// its next pass.
			matrix = new ViewMatrix(mapWidth, mapHeight, dm.density);
			touchHandler = new MultiTouchHandler(getContext(), mapController,
					new MultiTouchHandler.ScrollHandler() {

						@Override
						public void scroll(float distanceX, float distanceY,
								int width, int height) {
							matrix.scroll(distanceX, distanceY, width, height);
							mapController.scroll(distanceX, distanceY, width,
									height);
						}

					}, matrix, matrix, matrix);

			LocationProvider locationProvider = ServiceProvider
					.getLocationProvider();
			if (locationProvider instanceof DoubleTapLocator) {
				touchHandler.setOnDoubleTapListener(mapController);
			} else {
				touchHandler.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						zoomIn();
						return true;
					}
				});
			}
			setOnTouchListener(touchHandler);

			matrix.unregisterAll();
			matrix.register(mapController.getZoomLevelConsumer());
		}
	}
	
	public EyeshotPopup getEyeshotPopup() {
		return eyeshotPopup;
	}

	/* =============================- DRAWING METHODS -============================== */
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a loop cycle with a live controller has set ready; pending
		// listeners then run on the UI thread before the map is drawn.
		if (invalidator.isReady()) {
			synchronized (preDrawListeners) {
				for (PreDrawListener listener : preDrawListeners) {
					listener.onPreDraw();
				}
				// Clearing after the calls means each registered listener runs once, on the first
				// draw after it was added.
				preDrawListeners.clear();
			}

			int saveCount = canvas.save();
			UserLocation user = controller.get().getUserLocation();
			// Holding the invalidator lock keeps run from swapping the list or changing drawMatrix
			// in the middle of a frame.
			synchronized (invalidator) {
				eyeshotPopup.setMartix(invalidator.drawMatrix);
				// The popup and the user marker get the same matrix the canvas is about to use.
				user.setMartix(invalidator.drawMatrix);
				canvas.concat(invalidator.drawMatrix);
				for (final DrawableWF drawable : invalidator.drawables) {
					if (drawable instanceof EyeshotItem) {
						EyeshotItem eyeshot = (EyeshotItem) drawable;
						Point p = eyeshot.getPosition();
						int scaleCount = canvas.save();
						// Undoes the map scale around the item's position so it keeps its
						// on-screen size; with a map scale of 2 the canvas is scaled by 0.5 about
						// p, giving a net scale of 1.
						canvas.scale(1 / invalidator.drawMatrixValues[Matrix.MSCALE_X],
								1 / invalidator.drawMatrixValues[Matrix.MSCALE_Y],
								p.x, p.y);
						eyeshot.draw(canvas);
						canvas.restoreToCount(scaleCount);
					} else if (drawable instanceof DrawableIndoorSegment) {
						DrawableIndoorSegment segment = (DrawableIndoorSegment) drawable;
						segment.draw(canvas);
						// Segment icons get the raw matrix values in addition to the canvas
						// transform.
						segment.drawIcons(canvas,
								invalidator.drawMatrixValues);
					} else {
						drawable.draw(canvas);
					}
				}
			}
			// The user marker is drawn last inside the map transform, so it lies above every other
			// drawable.
			user.draw(canvas);
			// Restoring first puts the watermark in plain view coordinates rather than map
			// coordinates.
			canvas.restoreToCount(saveCount);
			// The popup is invalidated every frame so it follows the matrix it was just given.
			eyeshotPopup.invalidate();
			watermark.draw(canvas);
		}
	}

	/* =============================- MEMENTO-PATTERN -============================== */

	void loadState(ObjectInput in) throws IOException, ClassNotFoundException {
		synchronized (matrix) {
			// Holding the matrix lock keeps the loop from reading a half-loaded matrix; the
			// current view size goes with the state.
			matrix.loadState(in, getWidth(), getHeight());
		}
	}

	void saveState(ObjectOutput out) throws IOException {
		synchronized (matrix) {
			matrix.saveState(out, getWidth(), getHeight());
		}
	}

	/* =============================- PACKAGE METHODS -============================== */

	void registerPreDrawListener(PreDrawListener listener) {
		// May be called from any thread; the listener runs on the UI thread during the next draw
		// that finds the loop ready.
		synchronized (preDrawListeners) {
			preDrawListeners.add(listener);
		}
	}

	public Point getPositionOnMap() {
		return matrix.getPositionOnMap(getWidth(), getHeight());
	}

	public PointF viewToMap(PointF viewPoint) {
		return matrix.viewToMap(viewPoint);
	}

	public void centerMap() {
		synchronized (matrix) {
			matrix.centerMap(getWidth(), getHeight());
		}
	}
	
	public void centerAt(Point point) {
		synchronized (matrix) {
			matrix.centerAt(point, getWidth(), getHeight());
		}
	}

	public void zoomIn() {
		// startAnimation takes the matrix lock inside this one.
		synchronized (invalidator) {
			// ZoomAnimation keeps factor - 1 = 0.5 as the total zoom increment to spread over 300
			// ms.
			invalidator.startAnimation(new ZoomAnimation(1.5f));
		}
	}

	public void zoomOut() {
		synchronized (invalidator) {
			// The stored increment here is 0.5 - 1 = -0.5.
			invalidator.startAnimation(new ZoomAnimation(0.5f));
		}
	}

	public void zoomToDefault() {
		final int mapWidth = matrix.getMapWidth();
		final int mapHeight = matrix.getMapHeight();
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final float scaleW = viewWidth / (float) mapWidth;
		final float scaleH = viewHeight / (float) mapHeight;
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// A wider-than-tall map uses the height ratio; e.g. a 2000x1000 map in a 1080x1920 view
		// gives scaleH = 1.92, and with density 2 the requested scale is 3.84, centred on (1000,
		// 500).
		final float scale = mapWidth > mapHeight ? scaleH : scaleW;
		matrix.setScaleTo(scale * dm.density, new PointF(mapWidth / 2f,
				mapHeight / 2f), viewWidth, viewHeight);
	}

	/* =============================- PUBLIC METHODS -============================== */

	public Matrix getViewMatrix() {
		synchronized (matrix) {
			// Returns a copy taken under the lock, so callers cannot change the live matrix.
			return new Matrix(matrix.getMatrix());
		}
	}

	public void saveView(ObjectOutput output) throws IOException {
		matrix.saveState(output, getWidth(), getHeight());
	}

	public void restoreView(ObjectInput input) throws IOException,
			ClassNotFoundException {
		synchronized (matrix) {
			matrix.loadState(input, getWidth(), getHeight());
		}
	}

	public Point getCenterOfVisibleRegion() {
		Rect rect = new Rect();
		matrix.getVisibleRegion(rect, getWidth(), getHeight());
		// Centre of the rectangle that getVisibleRegion fills for the current view size.
		return new Point(rect.centerX(), rect.centerY());
	}

	/* =============================- ASYNC TASKS & HELPER CLASSES -============================== */
	public interface PreDrawListener {
		void onPreDraw();
	}

	/**
	 * This class is a thread which calculates the drawables which need to be
	 * drawn.<br/>
	 * Then it forces the view to invalidate the canvas and redraw all of the
	 * drawables. <br/>
	 * After that it sleeps for a certain amount of time to maintain a balance
	 * of the FPS.
	 */
	private class ViewInvalidator implements Runnable {

		/**
		 * Double buffer: the loop fills preDrawables with no lock held while onDraw reads
		 * drawables, and the two are swapped under the invalidator lock.
		 */
		private ArrayList<DrawableWF> preDrawables = new ArrayList<DrawableWF>();
		private ArrayList<DrawableWF> drawables = new ArrayList<DrawableWF>();

		private final Matrix drawMatrix = new Matrix();
		private final float[] drawMatrixValues = new float[9];
		/**
		 * Snapshot of the live matrix taken under the matrix lock, later copied to drawMatrix
		 * under the invalidator lock.
		 */
		private final Matrix preMatrix = new Matrix();

		private final Rect visibleRegion = new Rect();

		private boolean ready = false;
		private boolean running = false;
		private ZoomAnimation animation = null;
		private final long sleepTime;

		public ViewInvalidator(int fps) {
			// Rounds up, so 35 fps gives 29 ms rather than 28.
			sleepTime = (long) Math.ceil(1000F / fps);
		}

		public boolean isReady() {
			return ready;
		}

		public void startAnimation(ZoomAnimation animation) {
			// The matrix lock guards animation, as in run(), and the matrix that finish changes.
			synchronized (matrix) {
				if (this.animation != null) {
					// A running animation is completed to its end before being replaced, so a
					// second zoomIn during the first still applies the whole first zoom.
					this.animation.finish(matrix);
				}
				this.animation = animation;
				this.animation.start();
			}
		}

		@Override
		public void run() {
			running = true;
			while (running && !Thread.interrupted()) {
				final IndoorMapController mapController = controller.get();
				if (mapController != null) {
					ready = true;
					final int zoomLevel;
					/* Touch events and Drawable fetching */
					synchronized (matrix) {
						final int width = getWidth();
						final int height = getHeight();
						matrix.applyIntertia(width, height);
						// The snapshot precedes the animation step, so this cycle's zoom step
						// reaches the screen with the next cycle's snapshot.
						preMatrix.set(matrix.getMatrix());

						if (animation != null) {
							if (animation.isFinished()) {
								// Applies what is left up to full progress before dropping it.
								animation.finish(matrix);
								animation = null;
							} else {
								animation.apply(matrix);
							}
						}

						matrix.getVisibleRegion(visibleRegion, width, height);
						zoomLevel = matrix.getZoomLevel();
					}
					// Runs outside both locks; only this thread touches preDrawables.
					mapController
							.getDrawables(visibleRegion, zoomLevel, preDrawables);

					/* Now we push all values to the next cycle */
					synchronized (this) {
						ArrayList<DrawableWF> inhireted = drawables;
						drawables = preDrawables;
						preDrawables = inhireted;
						// The list that was just drawn becomes the next fill buffer and is
						// emptied, so no list is copied.
						preDrawables.clear();
						drawMatrix.set(preMatrix);
						// Caching the values lets onDraw read the scale entries without calling
						// getValues every frame.
						drawMatrix.getValues(drawMatrixValues);
					}
					/* Redraw the whole view */
					postInvalidate();
					sleep();
				}
			}
			// onDraw stops drawing until the thread is started again. A thread that a later onStart
			// has already started keeps the flags.
			synchronized (IndoorMapView.this) {
				if (invalidationThread == null) {
					ready = false;
					running = false;
				}
			}
		}

		private void sleep() {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// The interrupt flag is cleared when sleep throws, so it is set again for this
				// thread's loop to exit.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Zooms in increments: each step turns elapsed time into an interpolated share of the total
	 * increment and zooms by the difference from what has already been applied.
	 */
	private class ZoomAnimation {

		private long endTime;
		private long startTime;
		private long duration = ANIMATION_DURATION;
		private Interpolator interpolator;
		private long lastUpdateTime;
		private float progress = 0;

		private final float factor;

		public ZoomAnimation(float factor) {
			// Stores the increment rather than the factor: 1.5 becomes 0.5 and 0.5 becomes -0.5.
			this.factor = factor - 1.0f;
		}

		public void start() {
			// uptimeMillis is monotonic, so changing the wall clock does not stretch or cut the
			// animation.
			startTime = lastUpdateTime = SystemClock.uptimeMillis();
			endTime = startTime + duration;
			interpolator = new AccelerateDecelerateInterpolator();
		}

		public void apply(ViewMatrix matrix) {
			long newUpdateTime = SystemClock.uptimeMillis();
			if (newUpdateTime > endTime) {
				// Clamping to endTime lets the last step land on the full increment.
				newUpdateTime = endTime;
			}
			apply(matrix, newUpdateTime);
		}

		public void finish(ViewMatrix matrix) {
			apply(matrix, endTime);
		}

		public boolean isFinished() {
			synchronized (this) {
				return SystemClock.uptimeMillis() >= endTime;
			}
		}

		private void apply(ViewMatrix matrix, long time) {
			synchronized (this) {
				// Skips steps once endTime has been applied and ignores a time earlier than the
				// last step.
				if (lastUpdateTime < endTime && time >= lastUpdateTime) {
					final float p = 1F * (time - startTime) / duration;
					final float interpolation = interpolator.getInterpolation(p);
					final float zoomTo = factor * interpolation;
					// E.g. for zoomIn at 150 of 300 ms, p = 0.5 and the interpolator gives 0.5, so
					// zoomTo = 0.25; with 0.1 already applied, zoomBy = 0.15 and the matrix zooms
					// by 1.15.
					final float zoomBy = zoomTo - progress;
					final boolean limitReached = matrix.zoom(1 + zoomBy,
							getWidth(), getHeight());
					// Once the end time is applied, or the zoom limit is hit, later steps are
					// skipped.
					lastUpdateTime = limitReached ? endTime : time;
					progress += zoomBy;
				}
			}
		}
	}
}
