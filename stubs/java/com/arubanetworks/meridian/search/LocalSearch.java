// Stand-in for the Meridian indoor location SDK's LocalSearch (not served by any registry). It searches
// the app's placemarks from the cloud stand-in (Cloud). Queries are terms joined by
// " OR ", each "field:value" optionally followed by " AND field:value" / " AND NOT field:value"; the
// fields known are id and type. Times are straight-line walking times from the search location.
package com.arubanetworks.meridian.search;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.arubanetworks.meridian.Cloud;
import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.maps.directions.TransportType;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub does its matching and timing itself over the app's placemarks from Cloud, rather than
 * in any search service. Results keep placemark order, and a null query finds nothing. AND binds
 * tighter than OR, so "type:cafe AND NOT id:a OR id:b" keeps every cafe except a, plus b. Time is
 * meters divided by speed, in milliseconds, with 20 m added when the placemark's map is not the
 * location's map. For example, 28 m with ACCESSIBLE on the same map gives 28000 ms, and with no
 * location the time is 0.
 */
public class LocalSearch {
    private static final float LEVEL_CHANGE_METERS = 20f;

    public interface LocalSearchListener {
        void onSearchComplete(LocalSearchResponse response);

        void onSearchError(Throwable error);
    }

    public static class Builder {
        private EditorKey app;
        private LocalSearchListener listener;
        private MeridianLocation location;
        private TransportType transportType = TransportType.WALKING;
        private String query;

        public Builder setApp(EditorKey appKey) {
            this.app = appKey;
            return this;
        }

        public Builder setListener(LocalSearchListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLocation(MeridianLocation location) {
            this.location = location;
            return this;
        }

        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public LocalSearch build() {
            return new LocalSearch(this);
        }
    }

    private final EditorKey app;
    private final LocalSearchListener listener;
    private final MeridianLocation location;
    private final TransportType transportType;
    private final String query;

    private LocalSearch(Builder b) {
        app = b.app;
        listener = b.listener;
        location = b.location;
        transportType = b.transportType;
        query = b.query;
    }

    /** The placemark of the key, once its app's placemarks have been read. */
    public static Placemark findPlacemark(EditorKey key) {
        return Cloud.cached(key);
    }

    /** Meters per second. */
    public static float speed(TransportType transportType) {
        return transportType == TransportType.ACCESSIBLE ? 1.0f : 1.4f;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalSearchResult> results = new ArrayList<LocalSearchResult>();
                Exception error = null;
                try {
                    for (Placemark p : Cloud.placemarks(app)) {
                        if (query != null && matches(p, query)) {
                            results.add(new LocalSearchResult(p, time(p)));
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onSearchError(failure);
                        } else {
                            listener.onSearchComplete(new LocalSearchResponse(results));
                        }
                    }
                });
            }
        }).start();
    }

    private long time(Placemark p) {
        if (location == null || location.getPoint() == null) {
            return 0;
        }
        PointF a = location.getPoint();
        float meters = PointF.length(p.getPoint().x - a.x, p.getPoint().y - a.y);
        EditorKey map = p.getKey().getParent();
        if (map == null || !map.equals(location.getMap())) {
            meters += LEVEL_CHANGE_METERS;
        }
        return (long) (meters / speed(transportType) * 1000);
    }

    private static boolean matches(Placemark p, String query) {
        for (String term : query.split(" OR ")) {
            String[] parts = term.split(" AND ");
            boolean all = true;
            for (String part : parts) {
                boolean not = part.startsWith("NOT ");
                if (field(p, not ? part.substring(4) : part) == not) {
                    all = false;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean field(Placemark p, String atom) {
        int i = atom.indexOf(':');
        if (i < 0) {
            return false;
        }
        String name = atom.substring(0, i).trim();
        String value = atom.substring(i + 1).trim();
        if (name.equals("id")) {
            return value.equals(p.getKey().getId());
        }
        if (name.equals("type")) {
            return value.equals(p.getType());
        }
        return false;
    }
}
