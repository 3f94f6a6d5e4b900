// Stand-in for Google Play services' GeofencingApi (not served by any registry). It keeps the registered
// geofences; there is no location hardware, so positions are fed in through updateLocation, which sends
// each enter/exit transition to the geofence's PendingIntent like the real service does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final class Registered {
        Geofence geofence;
        PendingIntent intent;
        int initialTrigger;
        long expiresAt;
        Boolean inside;
    }

    private final Map<String, Registered> fences = new LinkedHashMap<String, Registered>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        for (Geofence g : request.geofences) {
            Registered r = new Registered();
            r.geofence = g;
            r.intent = intent;
            r.initialTrigger = request.initialTrigger;
            // The client and its connection are ignored, and the library's limit of 100 geofences
            // per app is not enforced.
            r.expiresAt = g.expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + g.expirationDuration;
            fences.put(g.requestId, r);
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            fences.remove(id);
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Reports the device at this location: every geofence whose side changed fires its transition. */
    public void updateLocation(Context context, Location location) {
        List<Intent> sends = new ArrayList<Intent>();
        List<PendingIntent> targets = new ArrayList<PendingIntent>();
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Registered> it = fences.values().iterator(); it.hasNext(); ) {
                Registered r = it.next();
                if (now >= r.expiresAt) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), r.geofence.latitude, r.geofence.longitude, distance);
                boolean inside = distance[0] <= r.geofence.radius;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                boolean fire = r.inside == null
                        ? (r.initialTrigger & transition) != 0
                        : r.inside != inside;
                r.inside = inside;
                if (fire && (r.geofence.transitionTypes & transition) != 0) {
                    // The intent carries only the transition, not the triggering geofences or
                    // location the library adds, and one goes out per fence.
                    Intent fill = new Intent();
                    fill.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
                    sends.add(fill);
                    targets.add(r.intent);
                }
            }
        }
        for (int i = 0; i < sends.size(); i++) {
            try {
                targets.get(i).send(context, 0, sends.get(i));
            } catch (PendingIntent.CanceledException e) {
                // the receiver is gone, as with a cancelled intent on a device
            }
        }
    }
}
