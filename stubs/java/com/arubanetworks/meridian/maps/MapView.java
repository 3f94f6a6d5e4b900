// Stand-in for the Meridian indoor location SDK's MapView (not served by any registry). Plain renderer
// stand-in: an empty view that keeps its key, options, markers and route. On resume it reads the
// app's placemarks (Cloud) and reports the map and its placemarks loaded (or the map failed); a route set
// on it starts at its first step.
package com.arubanetworks.meridian.maps;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.arubanetworks.meridian.Cloud;
import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.location.MeridianOrientation;
import com.arubanetworks.meridian.maps.directions.Route;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    public interface MapEventListener {
        void onMapLoadStart();

        void onMapLoadFinish();

        void onMapLoadFail(Throwable error);

        void onMapRenderFinish();

        void onMapTransformChange(Matrix transform);

        void onPlacemarksLoadFinish();

        void onLocationUpdated(MeridianLocation location);

        void onOrientationUpdated(MeridianOrientation orientation);

        boolean onLocationButtonClick();
    }

    public interface MarkerEventListener {
        boolean onMarkerSelect(Marker marker);

        boolean onMarkerDeselect(Marker marker);

        boolean onCalloutClick(Marker marker);

        boolean onDirectionsClick(Marker marker);

        Marker markerForPlacemark(Placemark placemark);
    }

    public interface DirectionsEventListener {
        boolean onDirectionsStart();

        void onDirectionsReroute();

        boolean onRouteStepIndexChange(int index);

        boolean onDirectionsError(Throwable error);

        boolean onDirectionsClosed();

        void onUseAccessiblePathsChange();
    }

    private EditorKey appKey;
    private EditorKey mapKey;
    private EditorKey loadedKey;
    private MapOptions options = new MapOptions();
    private MapEventListener mapListener;
    private MarkerEventListener markerListener;
    private DirectionsEventListener directionsListener;
    private List<Marker> markers = new ArrayList<Marker>();
    private Route route;
    private boolean showsUserLocation;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public void setAppKey(EditorKey appKey) {
        this.appKey = appKey;
    }

    public void setMapKey(EditorKey mapKey) {
        this.mapKey = mapKey;
        if (resumed) {
            load();
        }
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public void setShowsUserLocation(boolean showsUserLocation) {
        this.showsUserLocation = showsUserLocation;
    }

    public MapOptions getOptions() {
        return options;
    }

    public void setOptions(MapOptions options) {
        this.options = options;
    }

    public void setMapEventListener(MapEventListener listener) {
        this.mapListener = listener;
    }

    public void setMarkerEventListener(MarkerEventListener listener) {
        this.markerListener = listener;
    }

    public void setDirectionsEventListener(DirectionsEventListener listener) {
        this.directionsListener = listener;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = new ArrayList<Marker>(markers);
    }

    /**
     * This stub has an empty body, so the view never moves; the Meridian SDK's map view scrolls to
     * show the given rectangle.
     */
    public void scrollToRect(RectF rect, float heading, boolean animated) {
    }

    public void setRoute(Route route) {
        this.route = route;
        if (route != null && mapKey == null && !route.getSteps().isEmpty()) {
            setMapKey(route.getSteps().get(0).getMap());
        }
        if (route != null && directionsListener != null) {
            directionsListener.onRouteStepIndexChange(0);
        }
    }

    public void onResume() {
        resumed = true;
        load();
    }

    public void onPause() {
        resumed = false;
    }

    private void load() {
        final EditorKey key = mapKey;
        if (key == null || key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Placemark> found = null;
                try {
                    found = Cloud.placemarks(appKey);
                } catch (Exception e) {
                    // the map fails to load
                }
                final List<Placemark> placemarks = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapListener == null || !key.equals(mapKey)) {
                            return;
                        }
                        mapListener.onMapLoadStart();
                        if (placemarks == null) {
                            loadedKey = null;
                            mapListener.onMapLoadFail(new java.io.IOException("Map " + key.getId() + " could not be read"));
                            return;
                        }
                        mapListener.onMapLoadFinish();
                        mapListener.onPlacemarksLoadFinish();
                        mapListener.onMapRenderFinish();
                    }
                });
            }
        }).start();
    }
}
