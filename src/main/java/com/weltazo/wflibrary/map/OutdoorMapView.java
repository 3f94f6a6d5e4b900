/*
 * Embeds a Google Map that shows the user's position with an accuracy circle, route polylines, and
 * markers for buildings and content items. Marker ids map back to their entities so that
 * info-window taps reach the listener as typed objects. Camera updates requested before the first
 * camera-change event are held in initUpdate. That first event registers the click listeners,
 * places a location marker for any location already received, and replays the held update. After
 * that, each event reports the integer zoom level to the zoom listener, but only when that level
 * changes.
 */
package com.weltazo.wflibrary.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weltazo.wflibrary.content.WFOutdoorContent;
import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.utilities.ResourseUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Receives camera changes from onViewCreated onward; the info-window and marker click callbacks
 * are only registered in the first onCameraChange, so they stay silent until the map has reported
 * a camera position.
 */
public class OutdoorMapView extends SupportMapFragment
                            implements GoogleMap.OnInfoWindowClickListener,
                                        GoogleMap.OnCameraChangeListener,
                                        GoogleMap.OnMarkerClickListener {

    private static final String LOG_TAG = OutdoorMapView.class.getSimpleName();

    /**
     * onBuildingMarkerClicked fires for markers added by showBuildings and onOverlayMarkerClicked
     * for markers added by showOverlays, in both cases when the marker's info window is tapped
     * rather than the marker itself.
     */
    public interface OnOutdoorMapMarkerClickListener {
        void onBuildingMarkerClicked(BuildingEntity buildingEntity);
        void onOverlayMarkerClicked(WFOutdoorContent outdoorContent);
    }

    /**
     * The level passed is the floored camera zoom, so 14.7 arrives as 14.
     */
    public interface OnMapZoomChangeListener {
        void onMapZoomLevelChanged(int zoomLevel);
    }

    /**
     * Fires when the marker placed by updateLocationMarker is tapped.
     */
    public interface OnMapMyLocationClickListener {
        void onMapMyLocationClick();
    }

    /**
     * Becomes true on the first onCameraChange; until then animateCamera only stores its update in
     * initUpdate.
     */
    private boolean isInitialized = false;
    /**
     * Starts at -1, a level the floored zoom never takes, so the first camera change always
     * reports a level.
     */
    private int savedZoomLevel = -1;

    private Marker myLocationMarker;
    /**
     * Kept separately from the marker so a location received before the map is ready can be drawn
     * later by onCameraChange and used by animateToMyLocation.
     */
    private Location myLocation;
    /**
     * Created in the same branch as myLocationMarker, so whenever the marker is non-null this
     * overlay is too.
     */
    private GroundOverlay myLocationAccuracy;

    /**
     * Keyed by the id of the Marker returned from addMarker, which lets onInfoWindowClick resolve
     * a tapped marker back to its content.
     */
    private HashMap<String, WFOutdoorContent> contentMap = new HashMap<String, WFOutdoorContent>();
    private HashMap<String, BuildingEntity> buildingsMap = new HashMap<String, BuildingEntity>();
    /**
     * Keyed by path title, so adding a second path with the same title replaces the stored
     * polyline reference.
     */
    private HashMap<String, Polyline> paths = new HashMap<String, Polyline>();

    /**
     * Holds only the most recent update requested before initialization; earlier ones are
     * overwritten.
     */
    private CameraUpdate initUpdate;
    private OnMapZoomChangeListener zoomListener;
    private OnOutdoorMapMarkerClickListener markerClickListener;
    private OnMapMyLocationClickListener myLocationClickListener;

    /**
     * Bound to the main looper so the marker work in updateLocationMarker runs on the UI thread
     * whichever thread delivers the location.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Read once in onViewCreated; polylines drawn by addPath take this color.
     */
    private int pathColor;

    public void setOnZoomChangeListener(OnMapZoomChangeListener onZoomChangeListener) {
        this.zoomListener = onZoomChangeListener;
    }

    public void setOnOutdoorMapMarkerClickListener(OnOutdoorMapMarkerClickListener onContentClickListener) {
        this.markerClickListener = onContentClickListener;
    }

    public void setOnMapMyLocationClickListener(OnMapMyLocationClickListener onMyLocationClickListener) {
        this.myLocationClickListener = onMyLocationClickListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resolves the color resource by name and takes the default-state color of the returned
        // list.
        pathColor = ResourseUtils.getColor(getActivity(), "wf_outdoor_path").getDefaultColor();

        GoogleMap map = getMap();
        // Only the camera listener is set here; the remaining listeners wait for onCameraChange.
        map.setOnCameraChangeListener(this);

        UiSettings settings = map.getUiSettings();
        // Disable rotate and tilt gestures.
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);

        // Enable zoom controls
        settings.setZoomControlsEnabled(true);

        // Enable all gesture except rotate and tilt
        settings.setZoomGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setScrollGesturesEnabled(true);

    }

    /**
     *
     *   Map Controls
     *
     */

    public void zoomIn(){
        // CameraUpdateFactory.zoomIn animates one zoom level closer; zoomOut below moves one level
        // out.
        getMap().animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut(){
        getMap().animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Updates the location and moves the marker to the corresponding position.
     * @param location
     */
    public void updateLocationMarker(Location location){
        // A null location is ignored and the previously stored location is kept.
        if(location == null) {
            return;
        } else {
            // Stored before the map check, so even when the map is unavailable the location
            // survives for onCameraChange to draw.
            this.myLocation = location;
        }

        GoogleMap map;
        // getMap may return null or throw before the fragment's map exists; either case just
        // leaves the location stored.
        try {
            map = getMap();
            if(map == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        final LatLng latlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

        // Post a runnable that runs on UI thread.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The first call creates the marker and overlay; later calls only move them and
                // resize the circle.
                if(myLocationMarker != null){
                    // Move the marker to the new location
                    myLocationMarker.setPosition(latlng);
                    myLocationAccuracy.setPosition(latlng);

                    // Resize the accuracy overlay
                    myLocationAccuracy.setDimensions(myLocation.getAccuracy() * 2.0f);
                } else {
                    Context context = getActivity();

                    // Add Marker to the map
                    BitmapDrawable objDrawable = (BitmapDrawable) ResourseUtils.getDrawable(context, "ic_user_small");
                    // Anchor 0.5, 0.5 centers the icon on the position instead of pinning its
                    // bottom edge there.
                    myLocationMarker = map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(objDrawable.getBitmap())));

                    // Add Location Accuracy overlay
                    BitmapDrawable circleImage = (BitmapDrawable) ResourseUtils.getDrawable(context, "map_accuracy_overlay");
                    // Only the width is given, so the overlay height follows the image's aspect
                    // ratio; transparency 0.6 makes the circle 60% see-through.
                    myLocationAccuracy = map.addGroundOverlay(new GroundOverlayOptions()
                    .position(latlng, myLocation.getAccuracy() * 2.0f)
                    .image(BitmapDescriptorFactory.fromBitmap(circleImage.getBitmap()))
                    .transparency(0.6f));
                }
            }
        });
    }

    public void animateToMyLocation(){
        // Recenters on the last stored location at the current zoom; does nothing until a location
        // has arrived.
        GoogleMap map = getMap();
        if(map != null && myLocation != null){
            LatLng latlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLng(latlng));
        }
    }

    /**
     * Adds the received navigation path to the map.
     * @param path
     */
    public void addPath(final Path path){
        GoogleMap map = getMap();
        if(map == null || path == null) {
            return;
        }

        OutdoorPath outdoorPath = path.getOutdoorPath();
        if(outdoorPath == null) {
            return;
        }

        List<OutdoorSegment> segments = outdoorPath.getSegments();
        // An empty segment list draws nothing and leaves the camera where it is.
        if(segments.isEmpty()) {
            return;
        }

        // Bounds start at the first segment's start point and grow with each segment's end point,
        // so segments A to B and B to C draw the line A, B, C.
        double minLat, maxLat, minLng, maxLng;

        OutdoorSegment firstSegment = segments.get(0);
        maxLat = minLat = firstSegment.getStartPoint().getLatitude();
        maxLng = minLng = firstSegment.getStartPoint().getLongitude();

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(minLat, minLng));

        for(int i = 0, size = segments.size(); i < size; i++) {
            OutdoorSegment segment = segments.get(i);
            double latitude = segment.getEndPoint().getLatitude();
            double longitude = segment.getEndPoint().getLongitude();

            minLat = Math.min(latitude, minLat);
            maxLat = Math.max(latitude, maxLat);

            minLng = Math.min(longitude, minLng);
            maxLng = Math.max(longitude, maxLng);

            LatLng latlng = new LatLng(latitude, longitude);
            polylineOptions.add(latlng);
        }

        Polyline polyline = map.addPolyline(polylineOptions);
        polyline.setColor(pathColor);
        // Stored under the title so removePath can find it by the same path's title.
        paths.put(path.getTitle(), polyline);

        LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        // Fits the whole route with 12 pixels of padding; going through animateCamera defers the
        // move if the map has not reported a camera position yet.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 12);
        animateCamera(cameraUpdate);
    }

    /**
     * Removes a previously added navigation path.
     * @param path The path to be removed.
     */
    public void removePath(Path path) {
        // Looks up by title, so it removes the polyline most recently stored under that title.
        Polyline polyline = paths.get(path.getTitle());
        if(polyline != null) {
            polyline.remove();
        }
    }

    /**
     * removes all paths from the map.
     */
    public void removeAllPaths() {
        // Removes every stored polyline from the map.
        Collection<Polyline> polyLines = paths.values();
        for(Polyline polyline : polyLines) {
            polyline.remove();
        }
    }

    public void showOverlays(List<WFOutdoorContent> overlaysList){
        GoogleMap map = getMap();
        if(map != null){
            Resources resources = getActivity().getResources();
            for(WFOutdoorContent content : overlaysList){
                double longitude = content.getLongitude();
                double latitude = content.getLatitude();
                // The icon resource must be a bitmap drawable, or this cast throws
                // ClassCastException.
                BitmapDrawable iconDrawable = (BitmapDrawable) resources.getDrawable(content.getIconId());

                // Add marker for the drawable to the map.
                Marker marker = map.addMarker(new MarkerOptions()
                .title(content.getTitle())
                .icon(BitmapDescriptorFactory.fromBitmap(iconDrawable.getBitmap()))
                .position(new LatLng(latitude, longitude)));

                // Save the content info for each marker for knowing the exact marker clicked.
                contentMap.put(marker.getId(), content);
            }
        }
    }

    public void showBuildings(List<BuildingEntity> buildings){
        GoogleMap map = getMap();
        if(map != null){
            // One bitmap is decoded and reused for every building marker.
            BitmapDrawable marker = (BitmapDrawable) ResourseUtils.getDrawable(getActivity(), "ic_marker_location");
            for(BuildingEntity building : buildings){
                double latitude = building.getLatitude();
                double longitude = building.getLongitude();

                // Add marker for the drawable to the map.
                Marker buildingMarker = map.addMarker(new MarkerOptions()
                .title(building.getName())
                .icon(BitmapDescriptorFactory.fromBitmap(marker.getBitmap()))
                .position(new LatLng(latitude, longitude)));

                // Save the building info for easily getting the clicked marker object
                buildingsMap.put(buildingMarker.getId(), building);
            }
        }
    }

    public void animateCamera(CameraUpdate cameraUpdate){
        // Before initialization only the latest update is kept and onCameraChange replays it;
        // afterwards the camera animates at once.
        if(!isInitialized) {
            initUpdate = cameraUpdate;
        } else {
            getMap().animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if(markerClickListener != null){
            // Both maps are checked independently; a marker id from either map fires the matching
            // callback.
            if(buildingsMap.containsKey(marker.getId())){
                markerClickListener.onBuildingMarkerClicked(buildingsMap.get(marker.getId()));
            }
            if(contentMap.containsKey(marker.getId())){
                markerClickListener.onOverlayMarkerClicked(contentMap.get(marker.getId()));
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Check if myLocation marker is clicked
        if(myLocationMarker != null && marker.getId().equals(myLocationMarker.getId())) {
            if(myLocationClickListener != null) {
                myLocationClickListener.onMapMyLocationClick();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The setup runs once, on the first camera position the map reports.
        if(!isInitialized){
            GoogleMap map = getMap();
            map.setOnInfoWindowClickListener(this);
            map.setOnMarkerClickListener(this);

            // Show my location marker if a location is already known
            if(myLocationMarker == null && myLocation != null) {
                // Draws a location that arrived while the map was not yet ready to take a marker.
                updateLocationMarker(myLocation);
            }

            if(initUpdate != null){
                GoogleMap googleMap = getMap();
                googleMap.animateCamera(initUpdate);
                initUpdate = null;
            }
        }
        // Set after the setup block, so any later animateCamera call animates directly.
        isInitialized = true;

        // Flooring means moving from 14.2 to 14.9 reports nothing, while reaching 15.0 reports 15.
        int newLevel = (int) Math.floor(cameraPosition.zoom);
        if(newLevel != savedZoomLevel){
            if(zoomListener != null){
                zoomListener.onMapZoomLevelChanged(newLevel);
            }
            savedZoomLevel = newLevel;
        }
    }
}
