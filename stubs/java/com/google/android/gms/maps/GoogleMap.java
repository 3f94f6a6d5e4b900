// Stand-in for Google Maps' GoogleMap (not served by any registry). Plain renderer stand-in: it keeps the
// camera and the shapes added to it and reports camera changes; nothing is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Shape;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MAX_ZOOM = 21f;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Shape> shapes = new ArrayList<Shape>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraListener;
    private boolean myLocationEnabled;
    private int nextId;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(shapes, "m" + nextId++, options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(shapes, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(shapes, options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(shapes, options);
    }

    public void clear() {
        shapes.clear();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The duration is ignored: the camera jumps at once, and only onFinish is ever called, on a
     * later main-thread turn, unlike the real map, which animates.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(2f, Math.min(MAX_ZOOM, next.zoom)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                reportCamera();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known location while the my-location layer is on. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(new GoogleApiClient.Builder(context).build());
    }

    /**
     * The listener is dropped, so this stub never reports long clicks, marker clicks or
     * info-window clicks.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /** The listener also gets the current camera once, as a map does when it is first laid out. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportCamera();
            }
        });
    }

    private void reportCamera() {
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }
}
