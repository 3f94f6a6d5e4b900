package com.weltazo.wflibrary.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.weltazo.android.locate.DoubleTapLocation;
import com.weltazo.android.locate.DoubleTapLocator;
import com.weltazo.android.locate.LocationProvider;
import com.weltazo.wflibrary.common.CacheFileHelper;
import com.weltazo.wflibrary.common.PointHelper;
import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.IndoorPoint;
import com.weltazo.wflibrary.directions.IndoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.directions.PathIconClickListener;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.tiler.TileModel;
import com.weltazo.wflibrary.userlocation.UserEntity;
import com.weltazo.wflibrary.userlocation.UserLocation;
import com.weltazo.wflibrary.userlocation.UserLocationConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This controller owns the indoor view, the user location and the follower. It loads tiles and
 * eyeshots for the visible map in the background and routes clicks, scrolls and double taps.
 * visibleMap starts as MapEntity.NULL, so its getters need no null check.
 */
public class IndoorMapController extends IIndoorMapController implements
		MultiTouchHandler.ClickHandler, MultiTouchHandler.ScrollHandler,
		GestureDetector.OnDoubleTapListener {

	// /////////////////
	// constants
	// /////////////////

	private static final boolean DEBUG = false;

	private static final String LOG_TAG = IndoorMapController.class
			.getSimpleName();

	/**
	 * Bundle keys carry the full class name so they cannot clash with other keys in the same
	 * bundle.
	 */
	private static final String STATE_MAP_ID = IndoorMapController.class
			.getName() + ".mapState";

	private static final String STATE_FOLLOW_USER = IndoorMapController.class
			.getName() + ".isFollowUserTag";

	/**
	 * This is one file in app-private storage, written by saveCurrentView and read by restoreView.
	 */
	private static final String MAP_VIEW_FILE = "map_view";

	/**
	 * This key is paired with MAP_VIEW_FILE, and ids of 0 or less are treated as nothing saved.
	 */
	private static final String MAP_ID_PREFERENCE = "saved_map_id";

	// //////////////////
	// final fields
	// //////////////////

	private final IndoorOutdoorSwitchListener indoorOutdoor;

	private final UserFollower userFollower;

	/** the main view showing the map */
	private IndoorMapView view;

	/** an object controlling the user location drawables */
	private final UserLocation user;

	// //////////////////
	// other fields
	// //////////////////

	/** handle floor switch listener */
	private WFOnFloorSwitchListener onFloorSwitchListener = WFOnFloorSwitchListener.NULL;

	/** handle path click listener */
	private WFOnPathClickListener onPathClickListener = WFOnPathClickListener.NULL;

	/** handle double tap listener */
	private WFDoubleTapListener onDoubleTapListener = null;

	/** controller for the tile images that make up the map */
	private TileModel tile;

	/**
	 * controller for the eyeshot icons that are drawn on top of their
	 * corresponding items
	 */
	private EyeshotController eyeshot;

	/** listener on the map event used by the outstide world */
	private WFOnMapClick onMapClick = null;

	/**
	 * a listener that handles the on Click event when a portal to antoher map
	 * is instructed upon.
	 */
	private final PathIconClickListener iconClickListener = new PathIconClickListener() {

		/**
		 * when the user clicks on a icon representing an outdoor portal, stop
		 * following the user (otherwise, outdoor will not work) and call the
		 * outdoorSwtich on listener
		 */
		public void onOutdoorPortalClick() {
			// Following is stopped first, or the follower would keep pulling the view back to the
			// indoor user location.
			getParent().stopFollowingUser();
			indoorOutdoor.switchTo(MapState.OUTDOOR, (MapEntity) MapEntity.NULL, false);
		}

		/** default on the path click listnener */
		public boolean onPathClick(IndoorSegment segment) {
			// The listener defaults to the NULL object. This check only covers a setter call with
			// null.
			return onPathClickListener == null ? false : onPathClickListener
					.onPathClick(segment);
		}

		/** default on path end click listener */
		public void onPathEndClick(CellEntity cell) {
		}

		/** called if the icon clicked is a portal */
		public void onIndoorPortalClick(final IndoorSegment segment,
				final IndoorPoint point) {

			// does the point have some where to go?
			if (point.getMapId() > 0) {

				// stop following user (as it gets switched to other building)
				getParent().stopFollowingUser();

				// call the on click method
				if (onPathClickListener != null)
					onPathClickListener.onIndoorPortalClick(segment, point);

				// load the map (the browse map will make some mapping between
				// map and building and broadcast the event to ask the listener
				// to switch the maps)
				IndoorMapController.this
						.browseMap(Database.getMap(point.getMapId()));

				// make the new view center around the given point after the map
				// is displayed
				view.registerPreDrawListener(new IndoorMapView.PreDrawListener() {
					// Centering waits for the next draw, after browseMap has set the new map's
					// dimensions and centered the view. Centering now would be overwritten.
					public void onPreDraw() {
						view.centerAt(point.getPoint());
					}
				});
			}
		}
	};

	/** an asynctask loading the map (to avoid loading maps at the same time) */
	private MapLoader mapLoader = null;

	/** an object providing the zoom level where the map should switch view mode */
	private final ZoomLevelConsumer zoomLevelConsumer = new ZoomLevelConsumer() {
		// Below MapConfig.MIN_SCALE the indoor map is stopped first, which saves its state, and
		// then the view switches to outdoor.
		public void consume(Float x) {

			// if the zoom level is less than indoor
			if (x < MapConfig.MIN_SCALE) {

				// stop the indoor map
				onStop();

				// switch to outdoor mode
				indoorOutdoor.switchTo(MapState.OUTDOOR, (MapEntity) MapEntity.NULL, false);
			}
		}
	};

	/** an object holding the current map */
	private MapEntity visibleMap = (MapEntity) MapEntity.NULL;

	/** called every time the user location changes */
	private final UserLocationConsumer pathConsumer = new UserLocationConsumer() {
		// The field is read once into a local. addPath and removePath always replace the array and
		// never change it in place, so this loop sees one consistent snapshot.
		public void consume(UserEntity location) {

			// all the paths are updated with each user change
			Path[] paths = IndoorMapController.this.paths;
			if (paths != null)
				for (Path path : paths)
					path.updatePath(location);
		}
	};

	/** shall eyeshot for arrays be visible or not */
	private boolean enableEyeshot = true;

	/** a drawable for the saved location */
	private SavedLocationDrawable savedLocationDrawable = null;

	/**
	 * A mapping of a map to set of ids. this way if you user enters new map,
	 * all the overlapping facilities on the map can be quickly set
	 */
	private final Map<Long, HashSet<Long>> overlays = new HashMap<Long, HashSet<Long>>();
	private HashSet<Long> overlayOnVisibleMap = null;

	private final Map<Long, EyeshotItem> overlayItems = new HashMap<Long, EyeshotItem>();

	/**
	 * Paths are keyed by their id. The paths array is rebuilt from this map on every change, and
	 * null means there are no paths, so readers only need a null check.
	 */
	private final HashMap<String, Path> pathsMap = new HashMap<String, Path>();

	/** the list of paths */
	private Path[] paths = null;

	/** a listener for the on map initilization listener */
	private WFMapInitializationListener onMapInitializationListener;

	// ////////////////
	// methods
	// ////////////////

	/**
	 * a constructor for the indoor map controller
	 * 
	 * @param parent
	 *            a link to the high level controller
	 * @param context
	 *            the context in which the map controller is created
	 * @param venueId
	 *            the id of the venue
	 * @param indoorOutdoor
	 *            a listener for the switch between indoor and outdoor
	 *            visualisation
	 */
	IndoorMapController(WFMap parent, Context context, long venueId,
			IndoorOutdoorSwitchListener indoorOutdoor) {
		super(parent);

		// set the object
		this.indoorOutdoor = indoorOutdoor;

		// instantiate the follower (the object that keeps the image on the user
		// focus)
		userFollower = new UserFollower(context);

		// instatiate the view
		this.view = new IndoorMapView(context);
		this.view.setController(this);

		// instantiate the user
		this.user = new UserLocation(context);
		this.user.register(userFollower);
		this.user.register(pathConsumer);

		// get the last known location
		this.user.getLastResult();

	}

	/**
	 * loads the state of the controller from a bundle
	 * 
	 * @param state
	 *            the state
	 */
	public void loadState(Bundle state) {
		// visibleMap is reset to MapEntity.NULL so that browseMap treats the saved map as new,
		// even when the same map is already showing. Without the reset, browseMap would return
		// early and nothing would be reloaded.
		if (state.containsKey(STATE_MAP_ID)) {
			visibleMap = (MapEntity) MapEntity.NULL;
			browseMap(Database.getMap(state.getLong(STATE_MAP_ID)));
		}
		if (state.containsKey(STATE_FOLLOW_USER)) {
			if (state.getBoolean(STATE_FOLLOW_USER))
				startFollowingUser();
			else
				stopFollowingUser();
		}
	}

	/**
	 * saves the state of the controller into a bundle
	 * 
	 * @return a save state bundle
	 */
	public Bundle saveState() {

		// save the map view state
		MapStateController.saveMapState(visibleMap, view);

		// store objects to the bundle
		Bundle state = new Bundle();
		state.putLong(STATE_MAP_ID, visibleMap.getId());
		state.putBoolean(STATE_FOLLOW_USER, userFollower.isFollowUser());

		// return the bundle
		return state;
	}

	/**
	 * the view showing the indoor map
	 */
	public View getView() {
		return view;
	}

	/**
	 * the context from which indoor map controller was instantiated
	 */
	public Context getContext() {
		// This returns the application context, not the view's own context.
		return view.getContext().getApplicationContext();
	}

	/** obtain an object to get user location from */
	public UserLocation getUserLocation() {
		return user;
	}

	public ZoomLevelConsumer getZoomLevelConsumer() {
		return zoomLevelConsumer;
	}

	/**
	 * obtain the list of all drawables of the visible map. the drawables must
	 * be very quick to draw because they get called upon very often.
	 * 
	 * @param visibleRegion
	 *            the visible region of the map
	 * @param zoom
	 *            the zoom level of the tiles
	 * @param drawables
	 *            the list of drawables to set the elements to
	 * @return the list of drawables
	 */
	public List<DrawableWF> getDrawables(Rect visibleRegion, int zoom,
			List<DrawableWF> drawables) {

		// query the tiles
		if (tile != null)
			tile.getTiles(drawables, visibleRegion, zoom);

		// fill these with new values
		Context context = getContext();
		long mapId = visibleMap.getId();

		// add all the drawables of the paths
		Path[] paths = this.paths;
		if (paths != null)
			for (Path path : paths) {
				path.getIndoorPath().getDrawables(mapId, visibleRegion,
						drawables);
			}

		// add the drawables for overlapping facilities 
		EyeshotPopup greyedPopup = view.getEyeshotPopup();
		// shouldHidePopup starts true only when the popup holds an eyeshot. Because it is false
		// when visiblePopup is null, the equals calls below short-circuit and never run on null.
		EyeshotItem visiblePopup = greyedPopup.getEyeshot();
		boolean shouldHidePopup = visiblePopup != null;
		HashSet<Long> ids = overlayOnVisibleMap;
		if (ids != null) {
			for (Long id : ids) {
				// Every id in overlayOnVisibleMap has an entry here, because setOverLays adds the
				// id to the set and the item to overlayItems together.
				EyeshotItem eyeshot = overlayItems.get(id);
				Point position = eyeshot.getPosition();
				// Items marked always visible are drawn even when their position lies outside the
				// visible region.
				if (visibleRegion.contains(position.x, position.y)
						|| eyeshot.isAlwaysVisible()) {
					eyeshot.prepare(context);
					drawables.add(eyeshot);
				}
				shouldHidePopup = shouldHidePopup && !visiblePopup.equals(eyeshot);
			}
		}

		// if eyesbot is set
		if (eyeshot != null) {

			// the location of the selected item should not be grayed out
			EyeshotItem selected = eyeshot.getSelected();
			shouldHidePopup = shouldHidePopup
					&& (selected == null || !visiblePopup.equals(selected));

			// add all the drawable from the eyeshot
			eyeshot.getDrawables(context, visibleRegion, drawables);

			// if the popup has eyeshot attached and it is should be hidden
			if (shouldHidePopup && eyeshot.isItemInUserRegion(visiblePopup)) {

			}

		}

		// if there is a saved location, draw it
		if (savedLocationDrawable != null
				&& savedLocationDrawable.mapId == mapId)
			drawables.add(savedLocationDrawable);

		// return the collection of drawables used to draw the map
		return drawables;
	}

	public void scroll(float distanceX, float distanceY, int width, int height) {

		// if in follow user mode, leave that mode
		if (isFollowingUser())
			if (distanceX != 0 || distanceY != 0)
				getParent().stopFollowingUser();

	}

	/**
	 * we got an click event, check if there are any active facilities and route
	 * to them
	 */
	public boolean onClick(Point position) {

		// stop recentering
		userFollower.cancelScroll();

		// locate the path
		if (eyeshot != null) {

			// check for collision on eyeshot events
			EyeshotItem eyeshot = this.eyeshot.onClick(position);
			// The selection is cleared on every click, so a tap that misses every icon also
			// deselects.
			this.eyeshot.setSelected(null);
			
			// consume the even if the even is not null
			if (eyeshot != null && handleEyeshotClick(eyeshot))
				return true;
		}
		
		// process the paths paths
		Path[] paths = this.paths;
		if (paths != null) {
			long mapId = visibleMap.getId();
			for (Path path : paths) {
				if (path.getIndoorPath().handleClick(position, mapId, iconClickListener))
					return true;
			}
		}

		// process the facility overlays
		long mapId = visibleMap.getId();
		HashSet<Long> overlays = this.overlays.get(mapId);
		if (overlays != null) {
			for (Long id : overlays) {
				EyeshotItem item = overlayItems.get(id);
				EyeshotItem clicked = item.onClick(position);
				if (clicked != null) {
					if (eyeshot != null)
						eyeshot.setSelected(null);
					// The overlay item itself is shown, not the value its onClick returned.
					if (handleEyeshotClick(item))
						return true;
				}
			}
		}

		// closed open eyeshot popup
		EyeshotPopup popup = view.getEyeshotPopup();
		// A tap while the popup is open only closes it and counts as handled. Otherwise onMapClick
		// decides, and the result is false when no listener is set.
		boolean consumed;
		if (popup.isShowing()) {
			popup.hide();
			consumed = true;
		} else {
			consumed = false;
			if (onMapClick != null)
				consumed = onMapClick.onMapClick();
		}

		// return true if the map click should not be handled further
		return consumed;
	}

	private boolean handleEyeshotClick(EyeshotItem item) {
		boolean consume = false;
		if (item != null) {
			EyeshotPopup popup = view.getEyeshotPopup();
			Rect lastMapRegion = new Rect(0, 0, view.getWidth(),
					view.getHeight());
			// The popup is placed within the whole view, from (0,0) to its width and height.
			EyeshotPopupController.showPopup(item, popup,
					view.getViewMatrix(), lastMapRegion);
			consume = true;
		}
		return consume;
	}

	public void gotoUserLocation() {
		userFollower.scrollToUser();
	}

	// ///////////////////////////////////////
	// methods related to the tracing mode
	// ///////////////////////////////////////

	public void startFollowingUser() {
		// Nothing happens without a last location. A user on an indoor map is followed only when
		// that map belongs to Globals.VENUE_ID, while a map id of 0 or less is followed without
		// changing maps.
		UserEntity user = this.user.getLastResult();
		if (user != null) {
			if (user.getMapId() > 0) {
				MapEntity map = Database.getMap(user.getMapId());
				if (map.getVenueId() == Globals.VENUE_ID) {
					// Following is switched on before browseMap. Inside browseMap the user's map
					// then equals the new visible map, so following is not stopped, and the view
					// skips the user animation instead of calling centerMap.
					userFollower.setFollowingUser(true);
					if (user.getMapId() != visibleMap.getId())
						browseMap(map);
				}
			} else
				userFollower.setFollowingUser(true);
		}
	}

	public void stopFollowingUser() {
		userFollower.setFollowingUser(false);
	}

	public boolean isFollowingUser() {
		return userFollower.isFollowUser();
	}

	// ////////////////////////////////////////////
	// methods related to the save and restore
	// ////////////////////////////////////////////

	public void saveCurrentView() {
		FileOutputStream out = null;
		try {
			Context context = getContext();
			out = context.openFileOutput(MAP_VIEW_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			view.saveView(oos);
			StreamHelper.closeStream(oos);
			// The map id is stored beside the view file, and restoreSavedView reads it back.
			// commit writes synchronously.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong(MAP_ID_PREFERENCE, visibleMap.getId())
					.commit();
			savedLocationDrawable = new SavedLocationDrawable(context,
					visibleMap.getId(), view.getCenterOfVisibleRegion());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamHelper.closeStream(out);
		}
	}

	/**
	 * A missing preference reads as -1, so restoring does nothing. If the saved map differs, it is
	 * loaded directly rather than through browseMap.
	 */
	public void restoreSavedView() {

		// get the id of the saved map
		long savedMapId = PreferenceManager.getDefaultSharedPreferences(
				getContext()).getLong(MAP_ID_PREFERENCE, -1);

		// the mapId should be a valid map
		if (savedMapId > 0) {

			// get the saved map
			MapEntity savedMap = Database.getMap(savedMapId);

			// if the maps are not equal
			if (!visibleMap.equals(savedMap)) {

				// set the map to the saved map
				visibleMap = savedMap;

				// stop following
				getParent().stopFollowingUser();

				// save the view state for the map
				MapStateController.saveMapState(visibleMap, view);

				// load the new map
				loadMapData(visibleMap);

				// add the overlays to the map
				setupOverLays();

				// call the on floor switch listener
				onFloorSwitchListener.onFloorSwitch(savedMap);
			}

			// reset the map dimensions
			view.setMapDimensions(visibleMap.getWidth(), visibleMap.getHeight());

			// restore the view after all these resets
			view.registerPreDrawListener(new IndoorMapView.PreDrawListener() {
				// Restoring waits for the next draw, so it runs after the map dimensions set
				// above.
				public void onPreDraw() {
					restoreView();
				}
			});
		}

	}

	/** restores the view state */
	private void restoreView() {
		FileInputStream in = null;
		try {
			// The saved location marker is created only after a successful read. Errors are logged
			// and leave the view unchanged.
			Context context = getContext();
			in = context.openFileInput(MAP_VIEW_FILE);
			ObjectInputStream ois = new ObjectInputStream(in);
			view.restoreView(ois);
			ois.close();
			savedLocationDrawable = new SavedLocationDrawable(context,
					visibleMap.getId(), view.getCenterOfVisibleRegion());
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamHelper.closeStream(in);
		}
	}

	/** centers the view at the given point on the given map */
	private void setViewLocation(final int x, final int y, long mapId) {
		// When this map is already visible, browseMap does nothing and only the recentering
		// happens.
		MapEntity map = Database.getMap(mapId);
		browseMap(map);
		view.registerPreDrawListener(new IndoorMapView.PreDrawListener() {
			public void onPreDraw() {
				view.centerAt(new Point(x, y));
			}

		});
	}

	// /////////////////
	// other
	// /////////////////

	public void browseMap(WFMapEntity m) {

		// process the map if only the map is different than currently displayed
		// map
		if (!visibleMap.equals(m)) {

			// hide the eyeshot popup
			EyeshotPopup popup = view.getEyeshotPopup();
			popup.hide();

			// check if building has changed
			MapEntity typeSafeMap = (MapEntity) m;
			// isOtherBuilding compares against the map that is still visible, so it must run before
			// visibleMap is replaced. Once the new map is set, both ids would be equal and a
			// building change would never be seen.
			boolean buildingChanged = userFollower.isOtherBuilding(typeSafeMap);

			// set the new map and save its state if the building is the same
			visibleMap = (MapEntity) m;
			if (!buildingChanged)
				MapStateController.saveMapState(visibleMap, view);

			// load new map related data
			loadMapData(visibleMap);

			// reset the map dimensions
			view.setMapDimensions(visibleMap.getWidth(), visibleMap.getHeight());

			// reset the view region based on where it was before
			UserEntity user = this.user.getLastResult();
			// Following stops when the last location is unknown or lies on another map.
			if (user == null || user.getMapId() != visibleMap.getId())
				getParent().stopFollowingUser();

			// if not following the user, center around the center
			if (userFollower.isFollowUser()) {
				// While following, the user drawable jumps to its place on the new map instead of
				// animating across maps.
				this.user.skipAnimationOnce();
			} else {
				view.centerMap();
			}

			// add the overlays to the map
			setupOverLays();

			// after the next frame load the map state
			view.registerPreDrawListener(new IndoorMapView.PreDrawListener() {
				// The saved state is applied on the next draw, after the new map dimensions have
				// taken effect.
				public void onPreDraw() {
					MapStateController.loadMapState(visibleMap, view);
				}
			});

			// if the last location of the user is unknown or indoor, stay
			// indoor
			if (userFollower.stayIndoor()) {
				if (buildingChanged) {

					// call the indoor outdoor switch listener to handle the
					// event
					indoorOutdoor.switchTo(MapState.INDOOR, typeSafeMap,
							userFollower.isFollowUser());
				} else {

					// call the floor switch listener to handle the event
					onFloorSwitchListener.onFloorSwitch(m);
				}
			}

		}
	}

	@SuppressLint("NewApi")
	private void loadMapData(MapEntity map) {

		// check if a map is currently loading and if we can cancel it
		if (mapLoader != null) {

			// if the ID is the same no need to start loading
			if (mapLoader.map.getId() == map.getId())
				return;

			// cancel the loading of the old map
			mapLoader.cancel(true);
		}

		// start loading for the new map
		mapLoader = new MapLoader(map);

		// execute the map loading in thepthreadpool if system version is greater
		// than honeycomb
		if (Build.VERSION.SDK_INT >= 11)
			mapLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] { null });

		// otherwise use the default executor
		else
			mapLoader.execute();
	}

	public void setOnItemClick(OnItemClick onEyeshotClick) {

		// set the listener to the eyeshot popup
		EyeshotPopup popup = view.getEyeshotPopup();
		popup.setOnItemClick(onEyeshotClick);
	}

	/**
	 * shows the user and the eyeshots only if the user is on the visible map
	 * and selects the overlays of the visible map
	 */
	private void setupOverLays() {
		// The user and the eyeshots are shown only when the last location lies on the visible map.
		// overlayOnVisibleMap is null when that map has no overlays.
		UserEntity location = user.getLastResult();
		long mapId = visibleMap.getId();
		if (location != null && mapId == location.getMapId()) {
			user.setVisible(true);
			enableEyeshots();
		} else {
			user.setVisible(false);
			disableEyeshots();
		}
		overlayOnVisibleMap = overlays.get(mapId);
	}

	/**
	 * an asynctask class serving the purpose of loading the map data in the
	 * background
	 */
	private class MapLoader extends
			AsyncTask<Void, TileModel, EyeshotController> {

		/** a map to load */
		private MapEntity map;

		/** create the mapLoader and set the map to load */
		public MapLoader(MapEntity map) {
			this.map = map;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// prevent the eyeshot from getting the user location updated while
			// the eyeshot is still alive. this prevents a condition where
			// simultaneous events of updating the eyeshot at the same time as
			// loading it causes an exception (of duplicate items in the facility
			// list)
			if (eyeshot != null)
				user.unregister(eyeshot);

		}

		@Override
		protected EyeshotController doInBackground(Void... params) {

			// clean up the old map (loads all the maps at the same time in
			// different threads may get out of memory exception
			if (tile != null) {

				// and leave if map is already loaded
				if (tile.getMapId() == map.getId())
					return null;

				// cleanup any old map data
				tile.cleanUp();
			}

			// publish this object to display immediately
			TileModel tileModel = new TileModel(getContext(), this.map);
			// The tile model is published before the eyeshot model is built, so tiles can show
			// first. onProgressUpdate assigns the tile field on the UI thread.
			this.publishProgress(tileModel);

			// return the eyeshot model
			return new EyeshotController(this.map.getId());
		}

		@Override
		protected void onProgressUpdate(TileModel... values) {
			super.onProgressUpdate(values);

			// add the tile model to the list of tiles and if necessary redraw
			// the tiles that are on the screen
			if (values.length > 0)
				tile = values[0];
		}

		/**
		 * AsyncTask calls this on the UI thread, and never calls it for a cancelled task. A
		 * superseded loader therefore cannot install its eyeshot or notify the listener.
		 */
		@Override
		protected void onPostExecute(EyeshotController result) {
			super.onPostExecute(result);

			// add the eyeshots
			if (result != null) {
				eyeshot = result;
				user.register(eyeshot);
				eyeshot.setVisibility(enableEyeshot);
			}

			// notify the listener that the map is initialized
			if (onMapInitializationListener != null)
				onMapInitializationListener.onMapInitializided();
		}
	}

	@Override
	public void onStart() {

		// enable refocusing the user to the current view
		userFollower.onStart();

		// prevent the userview from moving around
		user.skipAnimationOnce();

		// start the map view
		view.onStart();

	}

	@Override
	public void onStop() {

		// stop focusing on user
		userFollower.onStop();

		// save the state of the map
		MapStateController.saveMapState(visibleMap, view);

		// stop the view
		view.onStop();

	}

	@Override
	public void zoomIn() {
		view.zoomIn();
	}

	@Override
	public void zoomOut() {
		view.zoomOut();
	}

	public void setOnMapClick(WFOnMapClick onMapClick) {
		this.onMapClick = onMapClick;
	}

	/**
	 * set the object responsible for handling the floor switching event
	 * 
	 * @param onFloorSwitchListener
	 */
	public void setOnFloorSwitchListener(
			WFOnFloorSwitchListener onFloorSwitchListener) {
		this.onFloorSwitchListener = onFloorSwitchListener;
	}

	/**
	 * set the object responsible for handling the event of clicking on the path
	 * 
	 * @param onPathClickListener
	 */
	public void setOnPathClickListener(
			WFOnPathClickListener onPathClickListener) {
		this.onPathClickListener = onPathClickListener;
	}

	public void enableEyeshots() {
		if (eyeshot != null)
			eyeshot.setVisibility(true);
		enableEyeshot = true;
	}

	public void disableEyeshots() {
		if (eyeshot != null)
			eyeshot.setVisibility(false);
		enableEyeshot = false;
	}

	public List<EyeshotItem> getAllEyeshotIconsOnMap() {
		return eyeshot == null ? Collections.<EyeshotItem> emptyList()
				: eyeshot.getItems();
	}

	public Collection<EyeshotItem> getOverlays() {
		return overlayItems.values();
	}

	/**
	 * Entries that are not FacilityEntity are skipped, and a facility id that repeats on the same
	 * map is kept once.
	 */
	public void setOverLays(List<? extends WFSubContent> overlays) {
		this.overlays.clear();
		overlayItems.clear();
		if (!overlays.isEmpty()) {
			for (WFSubContent item : overlays) {
				if (item instanceof FacilityEntity) {
					FacilityEntity f = (FacilityEntity) item;
					long mapId = f.getMapId();
					long facilityId = f.getId();

					HashSet<Long> mapOverlays = this.overlays.get(mapId);
					if (!this.overlays.containsKey(mapId)) {
						mapOverlays = new HashSet<Long>();
						this.overlays.put(mapId, mapOverlays);
					}

					if (!mapOverlays.contains(facilityId)) {
						EyeshotItem popup = new EyeshotItem(f);
						overlayItems.put(facilityId, popup);
						mapOverlays.add(facilityId);
					}
				}
			}

		}
		Long mapId = visibleMap.getId();
		overlayOnVisibleMap = this.overlays.get(mapId);
	}

	/** get the current map */
	public WFMapEntity getCurrentMap() {
		return visibleMap;
	}

	/** get the current building */
	public WFBuilding getCurrentBuilding() {
		return Database.getBuilding(visibleMap.getBuildingId());
	}

	public void addPath(Path path) {

		// if there are any new segments added to the path
		List<IndoorSegment> segments = path.getIndoorPath().getSegments();
		// Paths without segments are ignored. Adding the same instance again does nothing, while a
		// different path with the same id replaces it and moves the view to its first point.
		if (!segments.isEmpty()) {
			String name = path.getId();

			// if this path is not yet in the map
			if (pathsMap.get(name) != path) {

				// remove this path
				pathsMap.remove(name);

				// add the new path
				pathsMap.put(name, path);

				// get the new array of paths
				paths = new Path[pathsMap.size()];
				pathsMap.values().toArray(paths);

				// get the first point of the first segment
				IndoorPoint point = segments.get(0).getStartPoint();
				setViewLocation(point.getPoint().x, point.getPoint().y,
						point.getMapId());
			}
		}

	}

	public void removePath(String name) {
		pathsMap.remove(name);
		// null stands for "no paths", so every reader needs only a null check.
		if (pathsMap.isEmpty())
			paths = null;
		else {
			paths = new Path[pathsMap.size()];
			pathsMap.values().toArray(paths);
		}
	}

	public void removeAllPaths() {
		pathsMap.clear();
		paths = null;
	}

	public boolean hasPaths() {
		return !pathsMap.isEmpty();
	}

	/** called on the indoor switch */
	public void onIndoorSwitch() {

		// let the paths know that they should react to the event indoor switch
		Path[] paths = this.paths;
		if (paths != null)
			for (Path path : paths) {
				path.onIndoorSwitch();
			}
	}

	/** called on the outdoor switch */
	public void onOutdoorSwitch() {

		// let the paths know that they should react to the event outdoor switch
		Path[] paths = this.paths;
		if (paths != null)
			for (Path path : paths) {
				path.onOutdoorSwitch();
			}
	}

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

		// get the map location from the mouse click event
		int touchX = (int) e.getX();
		int touchY = (int) e.getY();
		// The touch point is converted from view to map coordinates and rounded to whole map
		// pixels.
		PointF onMap = view.viewToMap(new PointF(touchX, touchY));

		// the coordinate should be mapped to new map location
		Point point = PointHelper.round(onMap);

		// construct a double location object
		DoubleTapLocation location = new DoubleTapLocation();
		location.setCoordinates(point);
		location.setMapId(visibleMap.getId());

		// if currently using the double tap locator
		LocationProvider provider = ServiceProvider.getLocationProvider();
		// The tapped location is sent only when the current provider is a DoubleTapLocator. The
		// tap is always reported as consumed.
		if (provider instanceof DoubleTapLocator) {

			// send the location to the provider
			DoubleTapLocator dtl = (DoubleTapLocator) provider;
			dtl.consume(location);

		}

		// local listener
		if (onDoubleTapListener != null)
			onDoubleTapListener.doubleTap();

		return true;
	}

	/** unregisters the user location that the constructor registered */
	public void onDestroy() {
		LocationProvider provider = ServiceProvider.getLocationProvider();
		if (provider != null) {
			provider.unregister(user);
		}
	}

	public void setOnDoubleTapListener(WFDoubleTapListener l) {
		this.onDoubleTapListener = l;
	}

	public void setOnMapInitializationListener(
			WFMapInitializationListener onMapInitializationListener) {
		this.onMapInitializationListener = onMapInitializationListener;
	}

	/**
	 * a restricted controller allowing picking up the user and scrolling it to
	 * its actual location so that the map view comesback and follows the
	 * location of the user
	 */
	private class UserFollower implements UserLocationConsumer, Runnable {

		/** the duration in which the view scrolls back to focus on user */
		private static final int SCROLL_DURATION = 700;

		/**
		 * Following is on from the start. Both flags are volatile because location updates and the
		 * UI thread both read them.
		 */
		private volatile boolean followUser = true;

		private UserEntity lastLocation = null;

		private volatile boolean isActive = false;

		/** a scroller used to center the view around the user location */
		private final Scroller scroller;

		public UserFollower(Context context) {

			// instantiate the scroller
			scroller = new Scroller(context);
		}

		public void onStart() {
			isActive = true;
		}

		public void onStop() {

			// cancel any subject scrolling
			cancelScroll();

			// set active to false
			isActive = false;
		}

		/**
		 * stay indoor if the last user location is unknown or on an indoor
		 * map (map id > 0)
		 * 
		 * @return true if the view should stay indoor
		 */
		public boolean stayIndoor() {
			// Unknown or indoor last locations keep the indoor view. Ids of 0 or less count as
			// outside.
			return lastLocation == null || lastLocation.getMapId() > 0;
		}

		/**
		 * compares the building of the visible map with the building of the
		 * map being passed in
		 * 
		 * @param map
		 * @return true if the building ids are different otherwise return false
		 */
		public boolean isOtherBuilding(MapEntity map) {

			// the buildings are different if no map was set or building ids are
			// different
			return visibleMap == null
					|| visibleMap.getBuildingId() != map.getBuildingId();
		}

		public void consume(UserEntity location) {

			// if the user moved to another floor and view is active
			if (lastLocation != null
					&& isActive
					&& lastLocation.getMapId() == visibleMap.getId()
					&& location.getMapId() != lastLocation.getMapId()) {

				// broadcast a message saying a new map should be loaded
				MapEntity newMap = Database.getMap(location.getMapId());
				// browseMap runs before lastLocation is replaced, so stayIndoor inside it still
				// sees the previous location.
				browseMap(newMap);
			}

			// update the user and eyeshot visibility for the visible map
			setupOverLays();

			// update the actual location of the user
			lastLocation = location;

			// center the view on the new user location
			if (followUser && scroller.isFinished())
				view.centerAt(location.getPoint());
		}

		public void setFollowingUser(boolean follow) {

			// set the follow mode
			followUser = follow;

			// scroll to the actual user location if current is set
			if (followUser)
				scrollToUser();

			// cancel any animations as we move away from the user location
			else
				cancelScroll();
		}

		public boolean isFollowUser() {
			return followUser;
		}

		/**
		 * Scroller works in map coordinates. It starts at the current center and moves by dx and
		 * dy over 700 ms, and run() is posted to advance it one step per frame.
		 */
		public void scrollTo(Point p) {

			// get the center point of the view
			Point center = view.getPositionOnMap();

			// calculate the deltas
			int dx = p.x - center.x;
			int dy = p.y - center.y;

			// start scrolling to the point
			scroller.startScroll(center.x, center.y, dx, dy, SCROLL_DURATION);

			// schedule the scroll animation
			view.post(this);
		}

		public void scrollToUser() {

			// check if the user location is valid
			if (lastLocation != null) {

				// get the current map
				MapEntity map = (MapEntity) getCurrentMap();

				// if the user last location is not on the current map, center
				// the map instantly
				if (lastLocation.getMapId() != map.getId())
					view.centerAt(lastLocation.getPoint());

				// get the center point of the view
				Point center = view.getPositionOnMap();

				// calculate the deltas
				int dx = lastLocation.getPoint().x - center.x;
				int dy = lastLocation.getPoint().y - center.y;

				// start scrolling to the user's location
				scroller.startScroll(center.x, center.y, dx, dy,
						SCROLL_DURATION);

				// schedule the scroll animation
				view.post(this);
			}
		}

		/**
		 * this method cancels all the scrolls
		 */
		public void cancelScroll() {
			scroller.forceFinished(true);
		}

		/**
		 * this method tells the view when it should redraw the picture on the
		 * map
		 */
		public void run() {

			// check if the scrolling is finished
			if (!scroller.isFinished()) {

				// continue scrolling
				boolean more = scroller.computeScrollOffset();

				// get the tmp location
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();

				// compare with position on map
				Point p = view.getPositionOnMap();

				// center at the current point
				if (p.x != x || p.y != y)
					view.centerAt(new Point(x, y));

				// schedule the next scroll step
				if (more)
					view.post(this);

				// otherwise center at the actual location
				else
					view.centerAt(lastLocation.getPoint());
			}
		}

	}

	/** a map state contoller controlling the state of the indoor view */
	private static class MapStateController {

		/**
		 * One state file is kept per map id in this cache directory. Maps with id 0 or less are
		 * never saved or loaded.
		 */
		private static final String MAP_STATE_DIR = "map_states";

		public static void saveMapState(MapEntity currentMap, IndoorMapView view) {

			// save the current map view state
			if (currentMap.getId() > 0) {
				FileOutputStream out = null;
				try {

					// get the file
					File file = CacheFileHelper.getCacheFile(MAP_STATE_DIR,
							Long.toString(currentMap.getId()));

					// get the variables
					out = new FileOutputStream(file);
					ObjectOutputStream objects = new ObjectOutputStream(out);

					// store the state in the variables
					view.saveState(objects);
					// Only the FileOutputStream is closed in finally. The flush pushes the
					// buffered object data into it before that close.
					objects.flush();

				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					StreamHelper.closeStream(out);
				}
			}
		}

		public static void loadMapState(MapEntity map, IndoorMapView view) {
			// if the state needs to be restored
			if (map.getId() > 0) {

				FileInputStream in = null;
				try {

					// get the file
					File file = CacheFileHelper.getCacheFile(MAP_STATE_DIR,
							Long.toString(map.getId()));

					// if the file exists
					if (file.exists()) {

						// get the variables
						in = new FileInputStream(file);
						ObjectInputStream objects = new ObjectInputStream(in);

						// store the state in the variables
						view.loadState(objects);

					}

					// otherwise, reset the map state
					else {
						// A map with no saved state starts at the default zoom. Read errors are
						// ignored and leave the view as it is.
						view.zoomToDefault();
					}

				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} catch (ClassNotFoundException e) {
				} finally {
					StreamHelper.closeStream(in);
				}
			}
		}

	}

}
