/*
 * Keeps the device's last known location, polling the fused location provider from Google Play
 * services on a background timer and notifying listeners when the position moves. A
 * GoogleApiClient is built in the constructor and connected in onResume. Both a successful
 * connection and each timer tick run requestLocation. onPause stops the timer and disconnects, so
 * polling runs only between onResume and onPause. Every accepted fix is also persisted through
 * Settings, and activate reads it back so a fresh instance starts from the stored location. One
 * instance is held statically and replaced by each initInstance call.
 */
package com.cynetor.vnlocationservice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class CoreLocationManager extends DataActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends DataActivity.Listener {
        public void onLocationChanged() {}
    }

    @Override protected Class<Listener> getListenerClass() { return Listener.class; }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;

    /**
     * Polling period in milliseconds: 5 * 60 * 1000 = 300000, i.e. one check every five minutes.
     */
    public static final int LOCATION_CHECK_TIME = 5 * 60 * 1000;

    /**
     * Null until initInstance runs, so getInstance callers before initialisation receive null.
     */
    protected static CoreLocationManager g_Instance = null;

    protected GoogleApiClient mGoogleApiClient = null;
    protected Location m_LastLocation;
    protected Timer m_Timer = null;

    public Location getLocation() { return m_LastLocation; }
    /**
     * Writes through to Settings so the value survives a restart and can be restored by activate.
     */
    public void setLocation(Location location) {
        m_LastLocation = location;
        Settings.getInstance().setLastKnownLocation(m_LastLocation);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public CoreLocationManager(Application context) {
        super(context);
        buildGoogleApiClient();

    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(m_Context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // AppModuleInterface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void activate() {
        super.activate();

        // The stored location is only a fallback, so a fix already held in memory is never
        // overwritten by the older persisted one.
        Location lastLocation = Settings.getInstance().getLastKnownLocation();
        if (m_LastLocation == null) {
            m_LastLocation = lastLocation;
        }
    }

    @Override public void deactivate() {
        super.deactivate();
        stopTimer();
    }

    @Override public void onActivityResult(Activity fromActivity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(fromActivity, requestCode, resultCode, data);
    }

    @Override public void initFromStorage() {
        super.initFromStorage();
    }

    @Override public void initOnline(boolean reachable) {
        super.initOnline(reachable);
        // Starts polling only from status 0 or 1. It sets status 3 when a timer exists afterwards
        // and 4 when startTimer failed to create one.
        if (reachable && (getStatus() <= 1)) {
            startTimer();
            setStatus((m_Timer != null) ? 3 : 4);
        }
    }

    @Override public void refresh() {
        super.refresh();
    }

    @Override public void reload() {
    }

    @Override public void clear() {
        super.clear();
        stopTimer();
    }

    @Override public void onPause(Activity fromActivity) {
        super.onPause(fromActivity);
        stopTimer();
        // Disconnecting only when connected avoids touching a client that never finished
        // connecting. onResume reconnects it.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }


    @Override public void onResume(Activity fromActivity) {
        super.onResume(fromActivity);
        // The timer is started before connect(). Ticks that fire before the connection completes
        // do nothing because requestLocation checks isConnected.
        startTimer();
        mGoogleApiClient.connect();

    }

    protected void stopTimer() {
        // A null timer means polling is already stopped, so repeated calls from deactivate, clear
        // and onPause leave status untouched.
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = null;
            setStatus(0);
        }
    }

    protected void startTimer() {
        try {
            // The null guard makes startTimer idempotent, so onResume and initOnline can both call
            // it without scheduling two timers.
            if (m_Timer == null) {
                m_Timer = new Timer();
                m_Timer.schedule(new TimerTask() {
                    @Override public void run() {
                        CoreLocationManager.this.requestLocation();
                    }
                }, 10, LOCATION_CHECK_TIME);
                setStatus(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Location
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void requestLocation() {
       // A tick while disconnected is skipped entirely rather than queued.
       if(mGoogleApiClient.isConnected()){
           boolean locationChanged;
           // Reading and storing the location under the instance lock keeps the timer thread and
           // the onConnected path from interleaving updates to m_LastLocation.
           synchronized (this) {
               Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
               // The change is computed before storing. Because compareLocations treats a null on
               // either side as a difference, the first fix after startup always counts as
               // changed.
               locationChanged = !compareLocations(m_LastLocation, location);
               if (location != null){
                    setLocation(location);
                }
           }
            // Listeners are notified outside the lock and on the calling thread. For timer ticks
            // that thread is the timer's background thread.
            if(locationChanged){
               notifyListeners("onLocationChanged");
           }
       }
    }

    public boolean compareLocations(Location location1, Location location2) {
        // Only latitude and longitude are compared, with exact double equality. A fix that differs
        // only in accuracy, altitude or time counts as the same place.
        return (location1 != null && location2 != null && location1.getLatitude() == location2.getLatitude()
                && location1.getLongitude() == location2.getLongitude());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Instance
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static CoreLocationManager initInstance(Application context) {
        g_Instance = new CoreLocationManager(context);
        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static CoreLocationManager getInstance() {
        return g_Instance;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Fetches a location as soon as the client connects instead of waiting for the next
        // five-minute tick.
        requestLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately after a suspension so polling resumes without waiting for
        // onResume.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
