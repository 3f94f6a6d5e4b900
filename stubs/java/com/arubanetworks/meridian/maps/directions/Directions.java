// Stand-in for the Meridian indoor location SDK's Directions (not served by any registry). Plain stand-in:
// no path network, a route is the straight line between the two ends (plus one level change when they
// are on different maps); placemark ends are looked up among the app's placemarks (Cloud).
package com.arubanetworks.meridian.maps.directions;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.arubanetworks.meridian.Cloud;
import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.search.LocalSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub builds the route itself instead of asking any routing service. Placemarks are read off
 * the main thread first, and then each end is resolved on the main thread. It always returns
 * exactly one Route. A second, fixed 20 m step is added when the two ends are on different maps or
 * the first end has no map. Travel time is the total meters divided by LocalSearch.speed, so 60 m
 * walking gives about 43 s.
 */
public class Directions {
    static final float LEVEL_CHANGE_METERS = 20f;

    public interface DirectionsRequestListener {
        void onDirectionsRequestStart();

        void onDirectionsRequestCanceled();

        void onDirectionsRequestError(Throwable error);

        void onDirectionsRequestComplete(DirectionsResponse response);
    }

    public static class Builder {
        private final Directions directions = new Directions();

        public Builder setAppKey(EditorKey appKey) {
            directions.app = appKey;
            return this;
        }

        public Builder setSource(DirectionsSource source) {
            directions.source = source;
            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            directions.destination = destination;
            return this;
        }

        public Builder setListener(DirectionsRequestListener listener) {
            directions.listener = listener;
            return this;
        }

        public Builder setTransportType(TransportType transportType) {
            directions.transportType = transportType;
            return this;
        }

        public Directions build() {
            return directions;
        }
    }

    private EditorKey app;
    private DirectionsSource source;
    private DirectionsDestination destination;
    private DirectionsRequestListener listener;
    private TransportType transportType = TransportType.WALKING;

    public void calculate() {
        listener.onDirectionsRequestStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cloud.placemarks(app);
                } catch (Exception e) {
                    // the ends that are placemarks stay unknown
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        route();
                    }
                });
            }
        }).start();
    }

    private void route() {
        Placemark from = end(source);
        Placemark to = end(destination);
        if (from == null || to == null) {
            listener.onDirectionsRequestError(new IllegalArgumentException("Unknown route end"));
            return;
        }
        List<RouteStep> steps = new ArrayList<RouteStep>();
        EditorKey fromMap = from.getKey().getParent();
        EditorKey toMap = to.getKey().getParent();
        float distance = PointF.length(to.getPoint().x - from.getPoint().x, to.getPoint().y - from.getPoint().y);
        if (fromMap != null && fromMap.equals(toMap)) {
            steps.add(new RouteStep(fromMap, distance));
        } else {
            steps.add(new RouteStep(fromMap, distance));
            steps.add(new RouteStep(toMap, LEVEL_CHANGE_METERS));
        }
        float total = fromMap != null && fromMap.equals(toMap) ? distance : distance + LEVEL_CHANGE_METERS;
        Route route = new Route(steps, total / LocalSearch.speed(transportType));
        listener.onDirectionsRequestComplete(new DirectionsResponse(Collections.singletonList(route)));
    }

    private static Placemark end(DirectionsSource end) {
        if (end == null) {
            return null;
        }
        if (end.placemarkKey != null) {
            return LocalSearch.findPlacemark(end.placemarkKey);
        }
        if (end.map == null || end.point == null) {
            return null;
        }
        return new Placemark(new EditorKey(null, end.map), null, null, end.point);
    }
}
