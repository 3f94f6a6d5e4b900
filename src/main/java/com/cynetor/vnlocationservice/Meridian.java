/*
 * Wraps the indoor location SDK for the app: it reads the app and map keys from the environment,
 * builds the list of maps from the venues and polls the device's indoor location. initOnline must
 * run first, because requests and map keys depend on the app key it sets. After that, each
 * location answer, good or bad, schedules the next request a second later on the main looper while
 * listening is on. Listeners hear onLocationChanged, onMapsChanged and onLocationTypeChanged. The
 * saved location is only held here for other code to set and read.
 */
package com.cynetor.vnlocationservice;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.LocationRequest;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.search.LocalSearch;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vnlocationservice.stadium.POI;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;

import java.util.ArrayList;
import java.util.Date;

/**
 * The indoor location SDK as the venue SDK uses it: the app and map keys of the environment, the
 * maps the venues name, the device's indoor location and the location the user saved. Status 3
 * once the environment gave the keys.
 */
public class Meridian extends DataActivity {

    /**
     * Listener type reported through getListenerClass; its method names are the strings passed to
     * notifyListeners.
     */
    public static class Listener extends DataActivity.Listener {
        public void onLocationChanged() {
        }

        public void onMapsChanged() {
        }

        public void onLocationTypeChanged() {
        }
    }

    /**
     * STADIUM after a good location answer, UNKNOWN after an error.
     */
    public enum LocationType {
        UNKNOWN,
        STADIUM
    }

    public enum PlacemarkType {
        atm("ATMs"),
        attraction("Attractions"),
        bar("Bars"),
        customer_service("Customer Service"),
        elevator("Elevators"),
        first_aid("First Aid"),
        museum("Museum"),
        restaurant("Restaurants"),
        restroom("Restrooms"),
        restroom_men("Men's Restrooms"),
        restroom_women("Women's Restrooms"),
        shop("Shops"),
        stairs("Stairs"),
        ticketing("Ticketing");

        private final String m_Label;

        PlacemarkType(String label) {
            m_Label = label;
        }

        public String getLabel() {
            return m_Label;
        }

        public static PlacemarkType getByValue(String value) {
            for (PlacemarkType type : values()) {
                // Case-insensitive match on the constant's name, e.g. "Restroom_Men" gives
                // restroom_men; no match, or a null value, gives null.
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public static class MeridianMap {
        private final String m_Id;
        private final String m_Name;

        MeridianMap(String id, String name) {
            m_Id = id;
            m_Name = name;
        }

        public String getId() {
            return m_Id;
        }

        public String getName() {
            return m_Name;
        }
    }

    public static class MeridianMaps extends ArrayList<MeridianMap> {

        public MeridianMap getMapForId(String id) {
            for (MeridianMap map : this) {
                // Ids compare case-insensitively and the first match wins; a null id matches
                // nothing.
                if (map.getId().equalsIgnoreCase(id)) {
                    return map;
                }
            }
            return null;
        }

        public MeridianMap getMapForKey(EditorKey key) {
            return (key != null) ? getMapForId(key.getId()) : null;
        }
    }

    /**
     * A location chosen by the user: a placemark and its point on the placemark's map.
     */
    public static class Location extends MeridianLocation {
        private final Placemark m_Placemark;

        public Location(POI poi) {
            this(createPlacemark(poi));
        }

        public Location(Placemark placemark) {
            // The location's map is the parent of the placemark's key, and its time is the moment
            // this object is made.
            super(placemark.getKey().getParent(), placemark.getPoint(), new Date());
            m_Placemark = placemark;
        }

        public Placemark getPlacemark() {
            return m_Placemark;
        }

        public static Placemark createPlacemark(POI poi) {
            // Needs initInstance to have run: the map key is built under the shared instance's app
            // key.
            EditorKey key = new EditorKey(poi.getIdentifier(), getInstance().mapKeyForIdentifier(poi.getMapId()));
            Placemark known = LocalSearch.findPlacemark(key);
            // A placemark that the SDK's local search already knows is reused; otherwise a new one
            // is built from the POI's name and x, y.
            return (known != null) ? known : new Placemark(key, poi.getName(), null, new PointF(poi.getX(), poi.getY()));
        }
    }

    public static class SpotLocation {
        private final EditorKey m_MapKey;
        private final PointF m_Point;

        public SpotLocation(EditorKey mapKey, PointF point) {
            m_MapKey = mapKey;
            m_Point = point;
        }

        public EditorKey getMapKey() {
            return m_MapKey;
        }

        public PointF getPoint() {
            return m_Point;
        }
    }

    protected static Meridian g_Instance = null;

    /**
     * requestLocation checks this flag, so clearing it stops the polling chain.
     */
    public boolean listeningForLocation = false;

    private EditorKey m_AppKey = null;
    private EditorKey m_MapKey = null;
    private MeridianMaps m_Maps = new MeridianMaps();
    /**
     * Latest answer, cleared on an error; m_LastLocation keeps the last good one across errors.
     */
    private MeridianLocation m_Location = null;
    private MeridianLocation m_LastLocation = null;
    private Location m_SavedLocation = null;
    private LocationType m_LocationType = LocationType.UNKNOWN;
    /**
     * Bound to the main looper, so each delayed request starts on the main thread.
     */
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private final Runnable m_NextRequest = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    /**
     * Rebuilds the maps whenever the venue list's status changes.
     */
    private final Venues.Listener m_VenuesListener = new Venues.Listener() {
        @Override
        public void onStatusChanged() {
            loadMaps();
        }
    };

    public static Meridian initInstance(Application context) {
        g_Instance = new Meridian(context);
        return g_Instance;
    }

    public static Meridian getInstance() {
        return g_Instance;
    }

    protected Meridian(Application context) {
        super(context);
    }

    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }

    public static MeridianLocation createMeridianLocation(double x, double y, String mapId) {
        // The map key is built under the current app key, which is null before initOnline.
        return new MeridianLocation(getInstance().mapKeyForIdentifier(mapId), new PointF((float) x, (float) y), new Date());
    }

    @Override
    public void activate() {
        super.activate();
        if (Venues.getInstance() != null) {
            // Removing first keeps repeated activate calls from registering the listener twice.
            Venues.getInstance().removeListener(m_VenuesListener);
            Venues.getInstance().addListener(m_VenuesListener);
        }
        startListeningForLocation();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // The pending delayed request is dropped; a request already out can still answer, but its
        // follow-up finds the flag off and returns.
        listeningForLocation = false;
        m_Handler.removeCallbacks(m_NextRequest);
        if (Venues.getInstance() != null) {
            Venues.getInstance().removeListener(m_VenuesListener);
        }
    }

    /**
     * Takes the keys from the environment and starts listening for the location; the maps follow
     * the venue list.
     */
    @Override
    public void initOnline(boolean online) {
        super.initOnline(online);
        Environments.Environment env = (Environments.getInstance() != null) ? Environments.getInstance().getEnvironment() : null;
        String appKey = (env != null) ? env.getMeridianAppKey() : null;
        // Without an app key nothing is set, the status does not become 3 and no location is
        // requested.
        if (appKey == null || appKey.length() == 0) {
            return;
        }
        m_AppKey = new EditorKey(appKey, null);
        String mapKey = env.getMeridianMapKey();
        // The map key is optional and is a child of the app key; an empty string counts as absent.
        m_MapKey = (mapKey != null && mapKey.length() > 0) ? new EditorKey(mapKey, m_AppKey) : null;
        // Maps are built before the status is set.
        loadMaps();
        setStatus(3);
        startListeningForLocation();
    }

    private void loadMaps() {
        MeridianMaps maps = new MeridianMaps();
        if (Venues.getInstance() != null && Venues.getInstance().getAllVenues() != null) {
            for (Venue venue : Venues.getInstance().getAllVenues()) {
                if (venue.getMeridianMapsLocation() != null) {
                    for (Venue.PolygonLocation polygon : venue.getMeridianMapsLocation()) {
                        // Each map id appears once, named after the first venue that lists it;
                        // e.g. venue A with m1 and m2 plus venue B with m2 give [m1 A, m2 A].
                        if (polygon != null && polygon.mapId != null && maps.getMapForId(polygon.mapId) == null) {
                            maps.add(new MeridianMap(polygon.mapId, venue.getName()));
                        }
                    }
                }
            }
        }
        if (m_MapKey != null && maps.getMapForKey(m_MapKey) == null) {
            // The environment's map goes first when no venue lists it, with its id as its name;
            // e.g. key m9 turns [m1, m2] into [m9, m1, m2].
            maps.add(0, new MeridianMap(m_MapKey.getId(), m_MapKey.getId()));
        }
        // The whole list is replaced rather than edited, and then listeners are told.
        m_Maps = maps;
        notifyListeners("onMapsChanged");
    }

    public EditorKey getAppKey() {
        return m_AppKey;
    }

    public EditorKey getMapKey() {
        return m_MapKey;
    }

    public EditorKey mapKeyForIdentifier(String mapId) {
        // A null id gives null; the key's parent is the app key, which is null before initOnline.
        return (mapId != null) ? new EditorKey(mapId, m_AppKey) : null;
    }

    public MeridianMaps getMaps() {
        return m_Maps;
    }

    public MeridianMap getDefaultMap() {
        MeridianMap map = m_Maps.getMapForKey(m_MapKey);
        // The environment's map if it is listed, otherwise the first map, otherwise null for an
        // empty list.
        return (map != null || m_Maps.isEmpty()) ? map : m_Maps.get(0);
    }

    public MeridianLocation getLocation() {
        return m_Location;
    }

    public MeridianLocation getLastLocation() {
        return m_LastLocation;
    }

    public Location getSavedLocation() {
        return m_SavedLocation;
    }

    public void setSavedLocation(Location location) {
        m_SavedLocation = location;
    }

    public LocationType getLocationType() {
        return m_LocationType;
    }

    /**
     * Asks the SDK for the device's indoor location, again a second after each answer while it
     * listens, and each time a venue SDK screen comes to the front.
     */
    public void startListeningForLocation() {
        listeningForLocation = true;
        requestLocation();
    }

    private void requestLocation() {
        // Does nothing while not listening or before initOnline has set the app key.
        if (!listeningForLocation || m_AppKey == null) {
            return;
        }
        LocationRequest.requestCurrentLocation(m_Context, m_AppKey, new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(MeridianLocation location) {
                m_Location = location;
                // A good answer sets both the current and the last location.
                m_LastLocation = location;
                notifyListeners("onLocationChanged");
                // The location type is set after listeners hear of the location, and it notifies
                // only on a real change.
                setLocationType(LocationType.STADIUM);
                requestNextLocation();
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                // Listeners are told only when a location was held, so repeated errors stay
                // silent.
                if (m_Location != null) {
                    m_Location = null;
                    notifyListeners("onLocationChanged");
                }
                setLocationType(LocationType.UNKNOWN);
                requestNextLocation();
            }
        });
    }

    private void requestNextLocation() {
        // Any pending request is dropped first, so at most one delayed request waits; e.g. two
        // answers close together leave one request, due a second after the later one.
        m_Handler.removeCallbacks(m_NextRequest);
        m_Handler.postDelayed(m_NextRequest, 1000);
    }

    private void setLocationType(LocationType type) {
        if (m_LocationType != type) {
            m_LocationType = type;
            notifyListeners("onLocationTypeChanged");
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Asks at once on resume, outside the one-second cycle; it returns early when not
        // listening.
        requestLocation();
    }
}
