/*
 * Wraps a Play services LocationClient that starts connecting on construction and tries again 15 s
 * after each failed connection. Callers register LocationListeners under a fast or slow speed.
 * Each speed has one internal LocationUpdatesListener, which is requested from the client on
 * connect or when its set gains a listener, and which passes each fix to a copy of that speed's
 * set. A third set holds one-shot wrappers for callers who asked for the last known location
 * before the client was connected; onConnected delivers that location to them and empties the set.
 * The three sets and the registered flags are all guarded by the lock on the locationListeners
 * array.
 */
package com.weltazo.android.locate;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.common.Disposable;

import java.util.HashSet;

/**
 * Provides user location with help of device's available location data providers (like GPS or Network)
 */
@Api
public class OutdoorLocationProvider implements Disposable {
    /**
     * The speed constants double as indexes into locationListeners, locationUpdaters and
     * UPDATE_REQUESTS.
     */
    public static final int UPDATES_SPEED_FAST = 0;
    public static final int UPDATES_SPEED_SLOW = 1;
    private static final String TAG = OutdoorLocationProvider.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Fast speed asks for a fix every 5000 ms at high accuracy, while the slow request below uses
     * 15000 ms at balanced power.
     */
    private static final LocationRequest URGENT_REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private static final LocationRequest NORMAL_REQUEST = LocationRequest.create()
            .setInterval(15000)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    /**
     * Indexed by speed constant, so the order must stay fast (0) then slow (1).
     */
    private static final LocationRequest[] UPDATE_REQUESTS = {URGENT_REQUEST, NORMAL_REQUEST};
    /**
     * Index of the third set, which holds pending last-known-location requests; addListener
     * rejects it as a speed.
     */
    private static final int UPDATES_LAST_KNOWN_POSITION = 2;
    /**
     * Wait before connecting again after a failed connection, as long as a slow update.
     */
    private static final long RECONNECT_DELAY_MS = 15000;
    /**
     * Reconnect attempts are posted to the main thread here, so dispose can cancel any that are
     * still pending.
     */
    private final Handler reconnectHandler = new Handler(Looper.getMainLooper());

    /**
     * Three sets indexed 0 (fast), 1 (slow) and 2 (last known); the array object is also the lock
     * for all shared state.
     */
    private final HashSet<LocationListener>[] locationListeners =
            new HashSet[]{new HashSet(), new HashSet(), new HashSet()};

    /**
     * The same updater instance is passed to both requestLocationUpdates and
     * removeLocationUpdates, so removal matches the earlier request.
     */
    private final LocationUpdatesListener[] locationUpdaters =
            new LocationUpdatesListener[]{
                    new LocationUpdatesListener(UPDATES_SPEED_FAST),
                    new LocationUpdatesListener(UPDATES_SPEED_SLOW)};

    private final LocationClient locationClient;

    public OutdoorLocationProvider(Context context) {
        LocationClientListener clientListener = new LocationClientListener();
        // One object serves as both the connection callback and the failure callback.
        this.locationClient = new LocationClient(context, clientListener, clientListener);
        // Connecting is asynchronous: isReady stays false until the client reports a connection.
        this.locationClient.connect();
    }

    @Api
    public boolean isReady() {
        return locationClient.isConnected();
    }

    /**
     * Returns the client's last location when connected. Otherwise it returns null and, if a
     * listener is given, queues it so onConnected calls it once with the location. A listener
     * passed while connected is not called; the caller only gets the return value.
     */
    @Api
    public Location getLastKnownLocation(LocationListener listener) {
        Location location = null;
        synchronized (locationListeners) {
            if (isReady()) {
                location = locationClient.getLastLocation();
            } else if (listener != null) {
                // Each call adds a new wrapper, so two calls with the same listener before
                // connecting queue two deliveries.
                LastKnownLocationListener wrapper = new LastKnownLocationListener(listener);
                locationListeners[UPDATES_LAST_KNOWN_POSITION].add(wrapper);
            }
        }
        return location;
    }

    @Api
    public void addListener(int gpsUpdatesSpeed, LocationListener locationListener)
            throws IllegalArgumentException {
        // Only 0 and 1 are accepted; for example, passing UPDATES_LAST_KNOWN_POSITION (2) throws.
        if (gpsUpdatesSpeed < 0 || gpsUpdatesSpeed > 1) {
            throw new IllegalArgumentException("Please use SPEED constants from " + TAG + " class.");
        }
        synchronized (locationListeners) {
            HashSet<LocationListener> listeners = locationListeners[gpsUpdatesSpeed];
            listeners.add(locationListener);
            // The registered flag stops a second request for the same speed. When the client is
            // not yet connected, onConnected makes the request later.
            if (locationClient != null && locationClient.isConnected() &&
                    !locationUpdaters[gpsUpdatesSpeed].isRegistered()) {
                locationClient.requestLocationUpdates(UPDATE_REQUESTS[gpsUpdatesSpeed],
                        locationUpdaters[gpsUpdatesSpeed]);
                locationUpdaters[gpsUpdatesSpeed].setRegistered(true);
            }
            log("addGpsListener");
        }
    }

    @Api
    public void removeListener(LocationListener locationListener) {
        synchronized (locationListeners) {
            // The caller does not say which speed it used, so the listener is removed from every
            // set.
            locationListeners[UPDATES_SPEED_FAST].remove(locationListener);
            locationListeners[UPDATES_SPEED_SLOW].remove(locationListener);
            locationListeners[UPDATES_LAST_KNOWN_POSITION].remove(locationListener);
            if (locationClient != null && locationClient.isConnected()) {
                // Updates for a speed stop as soon as its set is empty, and its flag is reset so a
                // later addListener requests them again.
                if (locationListeners[UPDATES_SPEED_FAST].isEmpty()) {
                    locationClient.removeLocationUpdates(locationUpdaters[UPDATES_SPEED_FAST]);
                    locationUpdaters[UPDATES_SPEED_FAST].setRegistered(false);
                }

                if (locationListeners[UPDATES_SPEED_SLOW].isEmpty()) {
                    locationClient.removeLocationUpdates(locationUpdaters[UPDATES_SPEED_SLOW]);
                    locationUpdaters[UPDATES_SPEED_SLOW].setRegistered(false);
                }
            }
            log("removeGpsListener");
        }
    }

    /**
     * Stops both update streams, drops pending reconnects, disconnects and clears all sets; queued
     * last-known listeners are discarded without a callback.
     */
    @Override
    public void dispose() {
        if (locationClient != null) {
            synchronized (locationListeners) {
                if (locationClient.isConnected()) {
                    locationClient.removeLocationUpdates(locationUpdaters[UPDATES_SPEED_FAST]);
                    locationClient.removeLocationUpdates(locationUpdaters[UPDATES_SPEED_SLOW]);
                    locationUpdaters[UPDATES_SPEED_FAST].setRegistered(false);
                    locationUpdaters[UPDATES_SPEED_SLOW].setRegistered(false);
                }
                // Pending reconnects are cancelled before disconnecting, so a queued connect
                // cannot reopen the client afterwards.
                reconnectHandler.removeCallbacksAndMessages(null);
                locationClient.disconnect();

                locationListeners[UPDATES_SPEED_FAST].clear();
                locationListeners[UPDATES_SPEED_SLOW].clear();
                locationListeners[UPDATES_LAST_KNOWN_POSITION].clear();
            }
            log("dispose");
        }
    }

    private class LocationClientListener implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Every failure triggers a reconnect after RECONNECT_DELAY_MS, with no limit.
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationClient.connect();
                }
            }, RECONNECT_DELAY_MS);
        }

        @Override
        public void onDisconnected() {
        }

        /**
         * Requests updates for each speed that has listeners, which covers listeners added while
         * disconnected, and then flushes the queued last-known listeners.
         */
        @Override
        public void onConnected(Bundle bundle) {
            synchronized (locationListeners) {
                if (!locationListeners[UPDATES_SPEED_FAST].isEmpty()) {
                    locationClient.requestLocationUpdates(UPDATE_REQUESTS[UPDATES_SPEED_FAST],
                            locationUpdaters[UPDATES_SPEED_FAST]);
                    locationUpdaters[UPDATES_SPEED_FAST].setRegistered(true);
                }
                if (!locationListeners[UPDATES_SPEED_SLOW].isEmpty()) {
                    locationClient.requestLocationUpdates(UPDATE_REQUESTS[UPDATES_SPEED_SLOW],
                            locationUpdaters[UPDATES_SPEED_SLOW]);
                    locationUpdaters[UPDATES_SPEED_SLOW].setRegistered(true);
                }

                // Whatever this returns, null included, is handed to every queued listener.
                Location location = locationClient.getLastLocation();
                HashSet<LocationListener> listeners =
                        new HashSet<LocationListener>(locationListeners[UPDATES_LAST_KNOWN_POSITION]);
                // The set is copied and then cleared, so each queued wrapper is called exactly
                // once on this connection.
                locationListeners[UPDATES_LAST_KNOWN_POSITION].clear();
                for (LocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }

                log("onConnected");
            }
        }
    }

    /**
     * Internal listener registered with the client for one speed; it forwards each fix to that
     * speed's external listeners.
     */
    private class LocationUpdatesListener implements LocationListener {
        /**
         * Read and written only while the locationListeners lock is held.
         */
        private boolean isRegistered = false;
        private final int speedIndex;

        public LocationUpdatesListener(int speedIndex) {
            this.speedIndex = speedIndex;
        }

        public boolean isRegistered() {
            return isRegistered;
        }

        public void setRegistered(boolean registered) {
            isRegistered = registered;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Listeners run while the lock is held, over a copy of the set, so a listener may add or
            // remove listeners from inside this callback.
            synchronized (locationListeners) {
                HashSet<LocationListener> listeners = new HashSet<LocationListener>(
                        OutdoorLocationProvider.this.locationListeners[speedIndex]);
                for (LocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        }
    }

    /**
     * One-shot forwarder queued by getLastKnownLocation; a null target is skipped.
     */
    private static class LastKnownLocationListener implements LocationListener {
        private LocationListener listener;

        public LastKnownLocationListener(LocationListener locationListener) {
            this.listener = locationListener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }

    private void log(String s) {
    }
}
