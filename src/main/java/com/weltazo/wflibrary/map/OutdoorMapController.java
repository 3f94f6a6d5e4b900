/*
 * Controls the outdoor Google map for one venue: it shows the venue's buildings, outdoor content
 * overlays, route paths and the user's location marker. State passed in before the GoogleMap is
 * available, such as the venue camera position, overlays and paths, is held in fields and applied
 * once init obtains the map. Zoom, marker and my-location callbacks from OutdoorMapView decide
 * when to hand over to the indoor map through the IndoorOutdoorSwitchListener. onStart and onStop
 * add and remove this controller as a fast-rate outdoor location listener whose updates move the
 * location marker. Most indoor-only operations are no-ops here.
 */
package com.weltazo.wflibrary.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.android.locate.LocationProvider;
import com.weltazo.android.locate.OutdoorLocationProvider;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.WFOutdoorContent;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.GoogleOutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OutdoorMapController extends IOutdoorMapController implements OutdoorMapView.OnMapZoomChangeListener,
		OutdoorMapView.OnMapMyLocationClickListener, LocationListener, OutdoorMapView.OnOutdoorMapMarkerClickListener {
	private static final String LOG_TAG = OutdoorMapController.class.getSimpleName();
	/**
	 * Zoom level at or above which a single visible building triggers the switch indoors.
	 */
	private static final float ZOOM_TO_BUILDING = 18f;
	private static final float ZOOM_TO_LOCATION = 17f;
	private static final boolean DEBUG_LOGS = false;
	
	private final OutdoorMapView view;
	/**
	 * Loaded once in the constructor; used both for the building markers and for the visibility
	 * check at high zoom.
	 */
	private final List<BuildingEntity> buildings;
	/**
	 * Holds overlays only while the map is not ready; it is emptied as soon as they are shown.
	 */
	private final List<WFOutdoorContent> content = new ArrayList<>();
	final IndoorOutdoorSwitchListener mapSwitcher;
	
	private OnOutdoorContentClick onOutdoorContentClick;
	private GoogleMap map = null;
	/**
	 * Pending initial camera position; consumed and set to null by the first successful init.
	 */
	private CameraUpdate center = null;
	/**
	 * Keyed by path title, so adding a path with an already used title replaces or keeps the
	 * existing one.
	 */
	private HashMap<String, Path> paths = new HashMap<>();
	
	private boolean isFollowingUser = false;

	public OutdoorMapController(WFMap parent, Context ctx, long venueId, IndoorOutdoorSwitchListener mapSwitcher) {
		super(parent);
		buildings = Database.getAllBuildingsInVenue(venueId);
		this.mapSwitcher = mapSwitcher;
		VenueEntity venue = Database.getVenue(venueId);
		
		// Built now but applied only in init, because the GoogleMap may not exist yet.
		center = CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLatitude(), venue.getLongitude()),
				ZOOM_TO_LOCATION);

		view = new OutdoorMapView();
		view.setOnZoomChangeListener(this);
		view.setOnOutdoorMapMarkerClickListener(this);
		view.setOnMapMyLocationClickListener(this);
	}

	/**
	 * Does nothing once map is set, so the setup below runs only on the first successful call. If
	 * getting the map throws or returns null, the method simply returns, and a later onStart or
	 * zoom change retries.
	 */
	private void init() {
		if (map == null) {
			try {
				map = view.getMap();
			} catch (Exception e) {
				return;
			}
			if (map == null) {
				return;
			}

			final OutdoorLocationProvider locationProvider = ServiceProvider.getOutdoorLocationProvider();
			locationProvider.addListener(OutdoorLocationProvider.UPDATES_SPEED_FAST, this);
			map.getUiSettings().setMyLocationButtonEnabled(false);

			// Each stored path is copied out and the map cleared first, so that addPath sees no
			// old entry and draws every path again on the newly available map.
			Collection<Path> paths = new ArrayList<>(this.paths.values());
			this.paths.clear();
			for (Path path : paths) {
				addPath(path);
			}
			view.showBuildings(buildings);
			if (center != null) {
				view.getMap().animateCamera(center, 10, null);
				center = null;
			}

			if (!content.isEmpty()) {
				view.showOverlays(content);
				content.clear();
			}
		}
	}

	@Override
	public void onStart() {
		// Re-registers the listener that onStop removed; on the first start init registers it
		// instead.
		if (map != null) {
			ServiceProvider.getOutdoorLocationProvider().addListener(OutdoorLocationProvider.UPDATES_SPEED_FAST, this);
		}
		init();
	}

	@Override
	public void onStop() {
		OutdoorLocationProvider locationProvider = ServiceProvider.getOutdoorLocationProvider();
		if (locationProvider != null) {
			locationProvider.removeListener(this);
		}

	}

	@Override
	public void browseMap(WFMapEntity map) {
		// no op

	}

	@Override
	public void setOnItemClick(OnItemClick listener) {
		// no op
	}

	@Override
	public Bundle saveState() {
		return new Bundle();
	}

	@Override
	public void loadState(Bundle savedState) {
		// no op
	}

	OutdoorMapView getView() {
		return view;
	}

	@Override
	public void setOnMapClick(WFOnMapClick click) {
		// no op
	}

	@Override
	public void enableEyeshots() {
		// no op

	}

	@Override
	public void disableEyeshots() {
		// no op

	}

	@Override
	public List<EyeshotItem> getAllEyeshotIconsOnMap() {
		return Collections.emptyList();
	}

	@Override
	public void setOverLays(List<? extends WFSubContent> data) {
		// A null list is ignored and any previously pending overlays are kept.
		if (data != null) {
			// Only WFOutdoorContent items are kept; other sub-content is dropped.
			content.clear();
			for (WFSubContent o : data) {
				if (o instanceof WFOutdoorContent) {
					content.add((WFOutdoorContent) o);
				}
			}

			// Without a map the filtered list stays buffered for init to show.
			if (map != null) {
				view.showOverlays(content);
				content.clear();
			}
		}
	}

	@Override
	public WFMapEntity getCurrentMap() {
		return MapEntity.NULL;
	}

	@Override
	public WFBuilding getCurrentBuilding() {
		return BuildingEntity.NULL;
	}

	/**
	 * Reports a change only when the new path's outdoor part is a GoogleOutdoorPath whose old
	 * counterpart is of another type or has a different id. Any other difference, including a new
	 * non-Google outdoor part, leaves the old path in place.
	 */
	private boolean pathNeedUpdate(Path newPath, Path oldPath) {
		OutdoorPath newSegment = newPath.getOutdoorPath();
		OutdoorPath oldSegment = oldPath.getOutdoorPath();
		if (newSegment != oldSegment) {
			if (newSegment instanceof GoogleOutdoorPath) {
				if (!(oldSegment instanceof GoogleOutdoorPath)) {
					return true;
				} else {
					GoogleOutdoorPath newGooglePath = (GoogleOutdoorPath) newSegment;
					GoogleOutdoorPath oldGooglePath = (GoogleOutdoorPath) oldSegment;
					if (newGooglePath.getId() != oldGooglePath.getId()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void addPath(Path path) {
		OutdoorPath segment = path.getOutdoorPath();
		if (segment != null) {
			List<OutdoorSegment> segments = segment.getSegments();
			// A path is drawn only when its outdoor part has at least two segments; otherwise the
			// call is ignored.
			if (segments.size() >= 2) {
				String id = path.getTitle();
				Path old = paths.get(id);
				if (old == null) {
					paths.put(id, path);
					view.addPath(path);
				} else if (pathNeedUpdate(path, old)) {
					paths.remove(old);
					view.removePath(old);

					paths.put(id, path);
					view.addPath(path);
				}
			}
		}
	}

	@Override
	public void removePath(String id) {
		Path path = paths.get(id);
		paths.remove(id);
		view.removePath(path);
	}

	@Override
	public void removeAllPaths() {
		paths.clear();
		view.removeAllPaths();
	}
	
	@Override
	public boolean hasPaths() {
		return !paths.isEmpty();
	}

	@Override
	public void zoomIn() {
		view.zoomIn();
	}

	@Override
	public void zoomOut() {
		view.zoomOut();
	}

	@Override
	public void onIndoorSwitch() {
		// no op
	}

	@Override
	public void onOutdoorSwitch() {
		// no op
	}

	@Override
	public void setOnFloorSwitchListener(WFOnFloorSwitchListener switchListener) {

	}

	@Override
	public void onMapMyLocationClick() {
		LocationProvider locationProvider = ServiceProvider.getLocationProvider();
		LocationEntity location = locationProvider == null ? LocationEntity.NULL : locationProvider.getLastResult();
		// A positive mapId means the last location lies on an indoor map; the switch happens only
		// when that map belongs to the current venue. Without a location provider,
		// LocationEntity.NULL is used in its place.
		if (location.mapId > 0) {
			MapEntity map = Database.getMap(location.mapId);
			if (map.getVenueId() == Globals.VENUE_ID) {
				mapSwitcher.switchTo(MapState.INDOOR, Database.getMap(location.mapId), false);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		view.updateLocationMarker(location);
	}

	@Override
	public void onBuildingMarkerClicked(BuildingEntity building) {
		switchIntoBuilding(building);
	}

	@Override
	public void onMapZoomLevelChanged(int zoomLevel) {
		if (map == null) {
			init();
		}

		// The int level is compared with 18f; for example, 17 returns here, while 18 goes on to
		// the building check.
		if (zoomLevel < ZOOM_TO_BUILDING) {
			return;
		}

		VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
		List<BuildingEntity> buildingsInMapBounds = findBuildingsInMapBounds(visibleRegion);
		// Exactly one building must lie in the visible bounds: with none or two or more, the map
		// stays outdoors. After switching, the outdoor camera is pulled back to level 17, so it
		// does not stay at the trigger level.
		if (buildingsInMapBounds.size() == 1) {
			switchIntoBuilding(buildingsInMapBounds.get(0));
			view.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_TO_LOCATION));
		}

	}

	@Override
	public void onOverlayMarkerClicked(WFOutdoorContent item) {
		if (onOutdoorContentClick != null) {
			onOutdoorContentClick.onOutdoorContentClicked(item);
		}
	}

	private void switchIntoBuilding(BuildingEntity building) {
		// The switch target is a map built only from the building id, leaving the indoor side to
		// pick the map within that building.
		MapEntity map = new MapEntity.Builder().setBuildingId(building.getBuildingId()).build();
		mapSwitcher.switchTo(MapState.INDOOR, map, false);
	}

	private List<BuildingEntity> findBuildingsInMapBounds(VisibleRegion visibleRegion) {
		List<BuildingEntity> buidlingsInMapBounds = new ArrayList<>();
		for (BuildingEntity building : buildings) {
			if (visibleRegion.latLngBounds.contains(new LatLng(building.getLatitude(), building.getLongitude()))) {
				buidlingsInMapBounds.add(building);
			}
		}
		return buidlingsInMapBounds;
	}

	@Override
	public void setOnOutdoorContentClick(OnOutdoorContentClick onOutdoorContentClick) {
		this.onOutdoorContentClick = onOutdoorContentClick;
	}

	protected Context getContext() {
		return view.getActivity();
	}

	/**
	 * Attempt to animate to this location
	 * 
	 * @param lat
	 * @param lng
	 */
	public void gotoLocaton(double lat, double lng) {
		view.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), ZOOM_TO_LOCATION));
	}

	@Override
	public void gotoUserLocation() {
		view.animateToMyLocation();
	}

	@Override
	public void saveCurrentView() {

	}

	@Override
	public void restoreSavedView() {

	}

	@Override
	public void startFollowingUser() {
		view.animateToMyLocation();
		isFollowingUser = true;
	}

	@Override
	public void stopFollowingUser() {
		isFollowingUser = false;
	}

	@Override
	public boolean isFollowingUser() {
		return isFollowingUser;
	}
}
