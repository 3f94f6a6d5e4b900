package com.weltazo.wflibrary.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;
import com.weltazo.android.locate.LocationConsumer;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.android.locate.LocationProvider;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.IndoorPoint;
import com.weltazo.wflibrary.directions.IndoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Fragment} that renders a Google Map.
 * 
 */
@Api
public abstract class WFMapFragment extends Fragment implements WFMap {

    /** The identifier used in logs */
    private static final String LOG_TAG = WFMapFragment.class.getSimpleName();

    /** bundle key that stores whether the indoor map was shown. */
    private static final String STATE_INDOOR = LOG_TAG + ":indoor";

    /** the parent layouts of the indoor and outdoor map views */
    private ViewGroup indoorLayout, outdoorLayout;

    /** the controller for the indoor map */
    private IndoorMapController indoor;

    /** the controller for the outdoor map */
    private OutdoorMapController outdoor;

    /** the current controller that is shown to the user */
    private MapController current;

    /** save the overlays in case this is called before initialization */
    private List<? extends WFSubContent> overlays;

    /**
     * Paths added before onCreate creates the controllers. They are keyed by path id, so adding
     * the same id again replaces the earlier path. onCreate hands them to both controllers and
     * then empties the map.
     */
    private Map<String, Path> bufferedPaths = new HashMap<String, Path>();

    /** listen to when the map switches to an indoor map */
    private WFOnIndoorSwitchListener onIndoorSwitch = WFOnIndoorSwitchListener.NULL;

    /** listen to when the map switches to the outdoors */
    private WFOnOutdoorSwitchListener onOutdoorSwitch = WFOnOutdoorSwitchListener.NULL;

    /**
     * Unlike the other listeners, this one has no no-op default, so each call site checks it for
     * null first.
     */
    private OnUserFollowListener onUserFollowListener = null;

    /**
     *  listen to when the user would like to switch from one floor to the next
     */
    private WFOnFloorSwitchListener onFloorSwitch = WFOnFloorSwitchListener.NULL;

    /** the current state of the map control */
    private MapState mapState = MapState.INVALID;

    /**
     * The map state in which the location consumer last saw the user. parseMapStateBundle sets it
     * to the starting view, and every accepted location update sets it again.
     */
    private MapState userState = MapState.INVALID;

    /**
     * Passed to both controllers. An INVALID state throws on the caller's thread before anything
     * is posted; all other work runs on the main looper.
     */
    private final IndoorOutdoorSwitchListener indoorOutdoor = new IndoorOutdoorSwitchListener() {

        @Override
        public void switchTo(final MapState newMapState, final MapEntity newMap, final boolean followUser) {
            if (newMapState == mapState) {
                // nothing special is done when the state stays the same
            }
            if (newMapState == MapState.INVALID) {
                Log.e(LOG_TAG, "Invalid map state. Somehow we are neither indoors or outdoors.");
                throw new IllegalStateException("Invalid mapstate. mapState = " + mapState.name());
            }

            // Posted so that the view and listener work runs on the main thread, whatever thread
            // called switchTo.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    // go to the new map.
                    if (newMapState == MapState.INDOOR) {
                        setViewIndoor();
                        MapEntity mapToShow = null;
                        // An id of zero or less means the requested map is not known. Only its
                        // building id is used, to pick a floor.
                        if (newMap.getId() <= 0) {
                            // the newMap is not known, look up what we know
                            MapEntity currentMap = (MapEntity) indoor.getCurrentMap();
                            if (currentMap.getBuildingId() != newMap.getBuildingId()) {
                                // the newMap is in a different building than
                                // what we currently know

                                // find a new floor (prefer the first floor)
                                List<MapEntity> maps = Database.getAllMapsInBuilding(newMap.getBuildingId());
                                // Prefers the map with floor number 1; otherwise the first map
                                // returned for the building is shown.
                                for (MapEntity map : maps) {

                                    if (map.getFloorNumber() == 1) {

                                        mapToShow = map;
                                        break;

                                    }

                                }

                                if (mapToShow == null) {

                                    mapToShow = maps.get(0);

                                }

                             }
                            else {

                                // same building, keep the current map
                                mapToShow = currentMap;

                            }

                        }
                        else {

                            // we know this one, show it!
                            mapToShow = newMap;

                        }
                        indoor.browseMap(mapToShow);
                        onIndoorSwitch.onIndoorSwitch(mapToShow);

                    }
                    else if (newMapState == MapState.OUTDOOR) {
                        // show the outdoor map at the location of the
                        // current building
                        WFBuilding building = indoor.getCurrentBuilding();
                        setViewOutdoor();
                        outdoor.browseMap(newMap);
                        // Centres the outdoor map on the building the indoor controller last
                        // showed, not on the position of newMap.
                        outdoor.gotoLocaton(building.getLatitude(), building.getLongitude());
                        onOutdoorSwitch.onOutdoorSwitch();
                   }

                    // start following user in the
                    // controller
                    if (followUser) {
                        // Applied after the switch. It also makes both controllers follow or stop,
                        // and informs the follow listener.
                        startFollowingUser();

                    }
                    else {

                        stopFollowingUser();

                    }

                 }
            });

        }
    };

    /**
     * Registered in onCreateView. It ignores updates until a controller is current, while the
     * current controller is not following the user, and for null locations.
     */
    private final LocationConsumer locationConsumer = new LocationConsumer() {

        @Override
        public void consume(final LocationEntity location) {
            if (current == null) {

                return;

            }
            if (!current.isFollowingUser()) {

                return;

            }
            if (location == null || location == LocationEntity.NULL) {

                return;

            }

            MapEntity newMap = null;
            // A map id of 0 gets an entry built for the current venue, with map id 0 and building
            // id -1, instead of a database lookup.
            if (location.mapId == 0) {

                MapEntity.Builder builder = new MapEntity.Builder();
                VenueEntity venue = Database.getVenue(Globals.VENUE_ID);
                newMap =
                        builder.setMapId(0).setBuildingId(-1).setVenueId(venue.getVenueId()).setName(venue.getName())
                                .build();

            }
            else {

                // A map from another venue is dropped before any state changes.
                newMap = Database.getMap(location.mapId);

                // not in the current venue
                if (newMap.getVenueId() != Globals.VENUE_ID) {

                    return;

                }

            }

            final MapEntity entity = newMap;

            // user state is the map state in which the consumer last saw
            // the user. When the user moves between indoors and outdoors,
            // the controllers are informed before the user state is updated.
            if (userState == MapState.INDOOR && newMap.isOutdoor()) {

                indoor.onOutdoorSwitch();
                outdoor.onOutdoorSwitch();

            }
            else if (userState == MapState.OUTDOOR && newMap.isIndoor()) {

                indoor.onIndoorSwitch();
                outdoor.onIndoorSwitch();

            }
            // Updated on every accepted location, even when the view does not switch.
            userState = newMap.isIndoor() ? MapState.INDOOR : MapState.OUTDOOR;

            try {

                // The view switches only while the current controller is following the user. See
                // indoorToOutdoorSwitch and outdoorToIndoorSwitch.
                if (indoorToOutdoorSwitch(newMap)) {
                    // setView outdoors
                    Globals.MAP_ID = newMap.getId();
                    // Changes current and mapState at once, so the browseMap posted in the finally
                    // block goes to the new controller.
                    setViewOutdoor();

                    // update user
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // fix the view
                            setViewOutdoor();
                            onOutdoorSwitch.onOutdoorSwitch();

                        }
                    });

                }
                else if (outdoorToIndoorSwitch(newMap)) {
                    // set view indoors
                    Globals.MAP_ID = newMap.getId();
                    setViewIndoor();
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            setViewIndoor();

                            onIndoorSwitch.onIndoorSwitch(entity);

                        }
                    });

                }

            }
            finally {
                // update the position and map, regardless of
                // if the indoor or outdoor portion matched what was recieved.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // current is read when the runnable runs, so the map goes to whichever
                        // controller is active at that time.
                        current.browseMap(entity);
                    }
                });

            }

        }
    };

    /**
     * All view visibility changes and controller start/stop calls from the switch paths are posted
     * through this main-looper handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Api
    public WFMapFragment() {
        // Gives the fragment an arguments bundle even if no caller sets one. parseMapStateBundle
        // then rejects it for lacking the map extra.
        setArguments(new Bundle());
    }

    @Override
    @Api
    public void onCreate(Bundle savedInstanceState) {
        // A failure is only logged; creation goes on either way.
        int status = MapsInitializer.initialize(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            // Google Play Services is not available
            Log.e(LOG_TAG, "Could not initialize google play");

        }

        super.onCreate(savedInstanceState);

        // Before this point the controllers are null. Overlays and paths are buffered, and the
        // setters that check for null drop their listener.
        indoor = new IndoorMapController(this, getActivity(), Globals.VENUE_ID, indoorOutdoor);
        outdoor = new OutdoorMapController(this, getActivity(), Globals.VENUE_ID, indoorOutdoor);

        // Hands overlays buffered before creation to both controllers, then releases the buffer.
        if (overlays != null) {
            indoor.setOverLays(overlays);
            outdoor.setOverLays(overlays);
            overlays = null;
        }
        // On first creation the start map comes from the arguments. After recreation, the saved
        // flag picks the view and the active controller restores its own state.
        if (savedInstanceState == null) {
            parseMapStateBundle(getArguments());
        }
        else {
            // rotation occurred, so show the last map and user position
            if (savedInstanceState.getBoolean(STATE_INDOOR)) {
                // map was indoor mode, so restore indoors
                setViewIndoor();
            }
            else {
                setViewOutdoor();
            }
            // current was just set by setViewIndoor or setViewOutdoor above.
            current.loadState(savedInstanceState);

            // restore any listeners that were also lost
            // across rotation
            indoor.setOnFloorSwitchListener(onFloorSwitch);

        }
        // Buffered paths go to both controllers after the view is chosen. Unlike addPath, this
        // never switches the view.
        if (!bufferedPaths.isEmpty()) {
            for (Path path : bufferedPaths.values()) {
                indoor.addPath(path);
                outdoor.addPath(path);
            }
            bufferedPaths.clear();
        }
    }

    @Override
    @Api
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the active controller's state is saved, together with a flag telling which
        // controller it was.
        outState.putAll(current.saveState());
        outState.putBoolean(STATE_INDOOR, current == indoor);
    }

    @Override
    @Api
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mapView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        indoorLayout = (ViewGroup) mapView.findViewById(getIndoorParentId());
        indoorLayout.removeAllViews();
        indoorLayout.addView(indoor.getView());

        FragmentManager fragMan = getFragmentManager();
        // The outdoor controller's view is placed with a fragment transaction, while the indoor
        // one is added as a plain child view.
        fragMan.beginTransaction().replace(getOutdoorParentId(), outdoor.getView()).commit();

        outdoorLayout = (ViewGroup) mapView.findViewById(getOutdoorParentId());

        // The posted runnables of setViewIndoor and setViewOutdoor skip layouts that are still
        // null, so visibility is also applied here from mapState.
        if (mapState == MapState.INDOOR) {
            indoorLayout.setVisibility(View.VISIBLE);
            outdoorLayout.setVisibility(View.GONE);
        }
        else if (mapState == MapState.OUTDOOR) {
            indoorLayout.setVisibility(View.GONE);
            outdoorLayout.setVisibility(View.VISIBLE);
        }
        // register user position fetcher
        ServiceProvider.getLocationProvider().register(locationConsumer);

        return mapView;
    }

    @Override
    @Api
    public void onStart() {
        super.onStart();
        // Only the active controller is started; the other one is started by a view switch.
        current.onStart();
    }

    /** {@inheritDoc} */
    @Override
    @Api
    public void onStop() {
        super.onStop();

        indoor.onStop();
        outdoor.onStop();

    }

    @Override
    @Api
    public void onDestroyView() {
        // unregister user position fetcher; onCreateView registers it again. A new session may
        // have replaced the provider, whose consumers were dropped with it.
        LocationProvider provider = ServiceProvider.getLocationProvider();
        if (provider != null) {
            provider.unregister(locationConsumer);
        }
        super.onDestroyView();
    }

    @Override
    @Api
    public void onDestroy() {
        // the user location that onCreate's indoor controller registered
        indoor.onDestroy();
        super.onDestroy();
    }

    /**
     * Parse the bundle to determine whether the map starts in the indoor or the outdoor view, and which map it shows.
     * 
     * @param bundle
     */
    private void parseMapStateBundle(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalStateException(LOG_TAG + " must be launched using the "
                    + MapActivityBundleBuilder.class.getSimpleName());

        }
        MapEntity parsedMap = (MapEntity) bundle.getSerializable(MapActivityBundleBuilder.EXTRA_MAP);

        if (parsedMap == null) {
            throw new IllegalArgumentException("Bundle is missing MapState information");

        }
        if (parsedMap.isIndoor()) {
            setViewIndoor();
        }
        else if (parsedMap.isOutdoor()) {
            setViewOutdoor();
        }
        // The user is first assumed to be in the view the map starts in.
        userState = mapState;
        current.browseMap(parsedMap);

    }

    /**
     * Notify the map that you would like to go to the last known position of the user.
     */
    @Override
    @Api
    public void gotoUserLocation() {
        current.gotoUserLocation();

    }

    /**
     * Notify the map that you would like to follow the user. Both the indoor and the outdoor map start following the
     * user, and the follow listener, if any, is informed.
     */
    @Override
    @Api
    public void startFollowingUser() {
        // Both controllers follow, so following carries over an indoor/outdoor switch.
        indoor.startFollowingUser();
        outdoor.startFollowingUser();

        if (onUserFollowListener != null) {

            onUserFollowListener.onUserFollowStarted();

        }

    }

    /** {@inheritDoc} */
    @Override
    @Api
    public void stopFollowingUser() {
        indoor.stopFollowingUser();
        outdoor.stopFollowingUser();

        if (onUserFollowListener != null) {

            onUserFollowListener.onUserFollowTerminated();

        }

    }

    /** {@inheritDoc} */
    @Override
    @Api
    public boolean isFollowingUser() {
        return current.isFollowingUser();

    }

    /**
     * Save the current position of the view, so that the user can navigate to another view, then return to the current
     * view (assuming that no map switch occurs in between.
     */
    @Override
    public void saveCurrentView() {
        current.saveCurrentView();

    }

    /**
     * Restore a previous position in the view. This will always be the latest position that the user was at prior to
     * the last time {@link #saveCurrentView()} was called.
     */
    @Override
    public void restoreSavedView() {
        current.restoreSavedView();

    }

    /** {@inheritDoc} */
    @Override
    @Api
    public void enableEyeshots() {
        indoor.enableEyeshots();
        outdoor.enableEyeshots();

    }

    /** {@inheritDoc} */
    @Override
    @Api
    public void disableEyeshots() {
        indoor.disableEyeshots();
        outdoor.disableEyeshots();

    }

    @Override
    @Api
    public void browseMap(WFMapEntity map) {
        current.browseMap(map);

    }

    /**
     * Attach a {@link OnItemClick} listener to the map, which will inform the client when an indoor icon is clicked.
     */
    @Api
    public void setOnIndoorItemClick(OnItemClick click) {
        if (indoor != null) {
            indoor.setOnItemClick(click);

        }
    }

    /**
     * Attach a {@link OnItemClick} listener to the map, which will inform the client when an outdoor icon is clicked.
     */
    @Api
    public void setOnOutdoorItemClick(OnItemClick click) {
        if (outdoor != null) {
            outdoor.setOnItemClick(click);
        }

    }

    @Api
    public List<WFMapEntity> getAvailableMaps() {
        BuildingEntity building = (BuildingEntity) current.getCurrentBuilding();
        // A building id below 1 means there is no building, so an empty list is returned.
        if (building.getBuildingId() < 1) {

            return new ArrayList<WFMapEntity>();

        }
        // Raw cast that widens the element type to the interface type.
        return (List<WFMapEntity>) (List) Database.getAllMapsInBuilding(building.getBuildingId());
    }

    @Api
    public List<WFFacility> getAvailableFacilities() {
        // Uses Globals.MAP_ID, which the location consumer sets on indoor/outdoor switches. It can
        // differ from the map the current controller shows.
        MapEntity me = Database.getMap(Globals.MAP_ID);
        return (List<WFFacility>) (List) Database.getFacilitiesIn(Database.Granularity.MAP, me.getId());
    }

    @Api
    public void setOnIndoorMapClick(WFOnMapClick click) {
        indoor.setOnMapClick(click);

    }

    @Api
    public void setOnOutdoorMapClick(WFOnMapClick click) {
        outdoor.setOnMapClick(click);

    }

    /***
     * Show the INDOOR google map view. Note: once you have switched from one to the other, you cannot switch back from
     * the same view. you must switch to one, do something, then switch back
     */
    private void setViewIndoor() {
        // Does nothing when already indoors. current and mapState change at once, while starting,
        // stopping and visibility changes run later on the main thread.
        if (current != indoor) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    indoor.onStart();
                    outdoor.onStop();
                    if (indoorLayout != null) {
                        indoorLayout.setVisibility(View.VISIBLE);

                    }
                    if (outdoorLayout != null) {
                        outdoorLayout.setVisibility(View.GONE);

                    }
                }
            });
            current = indoor;
            mapState = MapState.INDOOR;

        }

    }

    /***
     * Show the outdoor google map view. Note: once you have switched from one to the other, you cannot switch back from
     * the same view. You must switch to one, do something, then switch back.
     */
    private void setViewOutdoor() {
        // Does nothing when already outdoors. current and mapState change at once, while starting,
        // stopping and visibility changes run later on the main thread.
        if (current != outdoor) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    indoor.onStop();
                    outdoor.onStart();
                    if (indoorLayout != null) {
                        indoorLayout.setVisibility(View.GONE);

                    }
                    if (outdoorLayout != null) {
                        outdoorLayout.setVisibility(View.VISIBLE);

                    }
                }
            });
            current = outdoor;

            mapState = MapState.OUTDOOR;

        }

    }

    private boolean indoorToOutdoorSwitch(MapEntity map) {
        // True only while following the user, shown indoors, and the new map is outdoor.
        return current.isFollowingUser() && mapState == MapState.INDOOR && map.isOutdoor();

    }

    private boolean outdoorToIndoorSwitch(MapEntity map) {
        // True only while following the user, shown outdoors, and the new map is indoor.
        return current.isFollowingUser() && mapState == MapState.OUTDOOR && map.isIndoor();

    }

    /** Get the overlays of the indoor map, or an empty collection before initialization. */
    @Api
    public Collection<EyeshotItem> getAllOverlays() {

        // Returns an empty list before onCreate.
        return indoor != null ? indoor.getOverlays() : new ArrayList<EyeshotItem>();
    }

    /** {@inheritDoc} */
    @Override
    @Api
    public void setOverLays(List<? extends WFSubContent> overlays) {
        // Before onCreate only the most recent list is kept; onCreate hands it to both
        // controllers.
        if (indoor == null) {

            this.overlays = overlays;

        }
        else {

            indoor.setOverLays(overlays);
            outdoor.setOverLays(overlays);

        }
    }

    /** {@inheritDoc} */
    @Override
    @Api
    public WFMapEntity getCurrentMap() {
        // Returns MapEntity.NULL before onCreate.
        return current == null ? MapEntity.NULL : current.getCurrentMap();

    }

    @Override
    @Api
    public WFBuilding getCurrentBuilding() {
        return current.getCurrentBuilding();
    }

    /**
     * Get state that the map in which the map fragment is configured for after inflation.
     */
    @Api
    public MapState getMapState() {
        return current == indoor ? MapState.INDOOR : MapState.OUTDOOR;

    }

    /**
     * Plot a path on the map. If the controllers do not exist yet, the path is buffered until they do. The view
     * switches to outdoor when the path has no indoor segments or starts at an exit cell.
     * 
     * @param path
     */
    @Api
    public void addPath(Path path) {
        if (path != null) {
            if (indoor != null && outdoor != null) {

                indoor.addPath(path);
                outdoor.addPath(path);

                // With no indoor segments the view switches outdoors. If the first segment starts
                // at an exit cell it also switches outdoors. Otherwise the view stays as it is.
                List<IndoorSegment> segments = path.getIndoorPath().getSegments();
                if (segments.isEmpty()) {
                    setViewOutdoor();
                }
                else {
                    IndoorPoint start = segments.get(0).getStartPoint();

                    ExitCellEntity cell = Database.getExitCellEntity(start.getCell().getCellId());
                    if (cell != ExitCellEntity.NULL) {
                        setViewOutdoor();

                    }
                

                }
            }
            else {

                // Buffered by path id; adding the same id again replaces the earlier path.
                bufferedPaths.put(path.getId(), path);

            }
        }
    }

    /**
     * Remove a particular path on the map that is identified with the name.
     * 
     * @param name
     */
    @Api
    public void removePath(String name) {
        // Before onCreate only the buffer is affected.
        if (indoor != null && outdoor != null) {
            indoor.removePath(name);
            outdoor.removePath(name);
        }
        else {

            bufferedPaths.remove(name);

        }
    }

    /**
     * Remove ALL of the paths from the map source.
     */
    @Api
    public void removeAllPaths() {
        // Clears the buffer and every controller that exists.
        bufferedPaths.clear();
        if (indoor != null) {

            indoor.removeAllPaths();

        }
        if (outdoor != null) {

            outdoor.removeAllPaths();

        }
    }

    /**
     * Whether the current map has any paths.
     */
    @Api
    public boolean hasPaths() {
        return current.hasPaths();
    }

    /**
     * Programmatically increase the zoom of the map.
     */
    @Api
    public void zoomIn() {
        current.zoomIn();

    }

    /**
     * Programmatically decrease the zoom of the map.
     */
    @Api
    public void zoomOut() {
        current.zoomOut();

    }

    /** {@inheritDoc} */
    @Override
    @Api
    public List<EyeshotItem> getAllEyeshotIconsOnMap() {
        return current == null ? new ArrayList<EyeshotItem>() : current.getAllEyeshotIconsOnMap();

    }

    /**
     * Attach a listener to the map fragment that will inform you when the user would like to switch from one floor to
     * the next.
     */
    @Api
    public void setOnFloorSwitchListener(WFOnFloorSwitchListener listener) {
        onFloorSwitch = listener;
        // Kept in a field so onCreate can apply it again after recreation.
        if (indoor != null) {

            indoor.setOnFloorSwitchListener(listener);

        }
    }

    /**
     * Attach a listener to the map fragment that will inform you when the map switches from the outdoors to the
     * indoors.
     */
    @Api
    public void setOnIndoorSwitchListener(WFOnIndoorSwitchListener listener) {
        onIndoorSwitch = listener;
    }

    /**
     * Attach a listener to the map fragment that will inform you when the map switches from the indoors to the
     * outdoors.
     */
    @Api
    public void setOnOutdoorSwitchListener(WFOnOutdoorSwitchListener listener) {
        onOutdoorSwitch = listener;
    }

    /**
     * Attach a listener to the map fragment that will inform you when following the user starts or stops.
     */
    @Api
    public void setOnUserFollowListener(OnUserFollowListener listener) {
        onUserFollowListener = listener;

    }

    @Api
    public void setOnPathClickListener(WFOnPathClickListener listener) {
        // Before onCreate the listener is dropped, unlike the floor switch listener.
        if (indoor != null) {

            indoor.setOnPathClickListener(listener);

        }

    }

    @Api
    public void setOnOutdoorContentClick(OnOutdoorContentClick listener) {
        if (outdoor != null) {
            outdoor.setOnOutdoorContentClick(listener);
        }

    }

    /**
     * Attach a listener to the map fragment that will inform you when the map has been initialized.
     */
    @Api
    public void setOnMapInitializationListener(WFMapInitializationListener listener) {
        if (indoor != null) {
            indoor.setOnMapInitializationListener(listener);

        }
    }

    @Api
    public void setOnDoubleTapListener(WFDoubleTapListener listener) {
        if (indoor != null) {
            indoor.setOnDoubleTapListener(listener);

        }

    }

    @Api
    public void setOnMapClick(WFOnMapClick listener) {
        if (indoor != null) {
            indoor.setOnMapClick(listener);

        }
    }

    @Api
    public abstract int getIndoorParentId();

    @Api
    public abstract int getOutdoorParentId();

    @Api
    public abstract int getLayoutId();
}
