/*
 * Registers a single circular geofence with the location services each time the service is
 * started, using the fetched app config or a default AppConfig when the fetch fails. Transitions
 * go to GeofenceTransitionService through a PendingIntent. Control runs from onStartCommand
 * through the config callback, setupGeofences and startGeofenceRequest, which builds and connects
 * a GoogleApiClient. onConnected then issues the add or remove chosen by mRequestType. The add
 * result, a connection failure and a suspension each end in cleanup, which stops the service for
 * the stored start id.
 */
package com.cyromex.attstadium.android.service.geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.AppConfigCallback;
import com.cyromex.attstadium.android.io.cme.CancelableCallback;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.service.geofence.models.ATTGeofence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrationService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public enum REQUEST_TYPE
    {
        ADD, REMOVE
    }

    private static final String TAG = GeofenceRegistrationService.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set just before connect and cleared when a request ends. startGeofenceRequest returns early
     * while it is true.
     */
    private boolean mInProgress;

    private REQUEST_TYPE mRequestType;
    private List<Geofence> mGeofences = null;
    /**
     * stopSelfResult stops the service only if this is the most recent start id. An older request
     * finishing therefore does not stop a newer start.
     */
    private int mStartId;

    /**
     * Both outcomes feed setupGeofences. Failure passes null, so default config values are used.
     * The wrapper lets onDestroy cancel it.
     */
    private CancelableCallback<AppConfig> mAppConfigCallback = new CancelableCallback<AppConfig>( new AppConfigCallback()
    {
        @Override
        public void success( AppConfig config )
        {
            Log.d( TAG, "CME Config: " + config );
            if ( config != null )
            {
                AttStadiumApplication.getInstance().setAppConfig( config );
            }
            setupGeofences( config );
        }

        @Override
        public void failure( String error )
        {
            Log.d( TAG, "Failed to get config: " + error );
            setupGeofences( null );
        }
    } );

    /**
     * Returns true only for SUCCESS. Any other code is logged with its error string.
     */
    protected boolean servicesConnected()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );

        if ( resultCode == ConnectionResult.SUCCESS )
        {
            Log.d( TAG, "Google Play services is available." );
            return true;
        }
        else
        {
            Log.e( TAG, "Google Play services is not available: " + GooglePlayServicesUtil.getErrorString( resultCode ) );
        }
        return false;
    }

    @Override
    public void onConnectionFailed( @NonNull ConnectionResult result )
    {
        // Clearing the client and the flag lets a later start build a fresh client.
        mInProgress = false;
        mGoogleApiClient = null;

        cleanup();
    }

    private GeofencingRequest getGeofencingRequest()
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, an enter event fires at once if the device is already inside
        // the fence when it is added.
        builder.setInitialTrigger( GeofencingRequest.INITIAL_TRIGGER_ENTER );
        builder.addGeofences( mGeofences );
        return builder.build();
    }

    @Override
    public void onConnected( Bundle dataBundle )
    {
        // mRequestType and mGeofences were set in startGeofenceRequest before connect, so they are
        // ready when this callback runs.
        switch( mRequestType )
        {
            case ADD:
                if ( mGeofences != null )
                {
                    LocationServices.GeofencingApi.addGeofences( mGoogleApiClient, getGeofencingRequest(), getTransitionPendingIntent() ).setResultCallback( new ResultCallback<Status>()
                    {
                        @Override
                        public void onResult( @NonNull Status status )
                        {
                            // Any status reaches onGeofenceRequestCompleted, which logs it, clears
                            // mInProgress, disconnects and stops the service.
                            onGeofenceRequestCompleted( status.getStatusCode() );
                        }
                    } );
                }
                break;
            case REMOVE:
                if ( mGeofences != null )
                {
                    // Removal is by request id, so these ids must match the ones used when adding,
                    // such as "1" from setupGeofences.
                    List<String> ids = new ArrayList<String>();
                    for ( Geofence geofence : mGeofences )
                    {
                        ids.add( geofence.getRequestId() );
                    }
                    LocationServices.GeofencingApi.removeGeofences( mGoogleApiClient, ids );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionSuspended( int i )
    {
        mInProgress = false;
        mGoogleApiClient = null;

        cleanup();
    }

    private void initGoogleApiClient()
    {
        mGoogleApiClient = new GoogleApiClient.Builder( this ).addApi( LocationServices.API ).addScope( Drive.SCOPE_FILE )
                .addConnectionCallbacks( this ).addOnConnectionFailedListener( this ).build();
    }

    private void startGeofenceRequest( List<Geofence> geofences, REQUEST_TYPE type )
    {
        // A null list, unavailable Play services or a pending request drops the call. Nothing is
        // queued for later.
        if ( geofences == null || !servicesConnected() || mInProgress )
        {
            return;
        }

        // A new client is built for each request, with this service as its connection and failure
        // listener.
        initGoogleApiClient();

        mGeofences = geofences;

        mRequestType = type;

        mInProgress = true;
        // connect is asynchronous. The outcome arrives in onConnected, onConnectionFailed or
        // onConnectionSuspended.
        mGoogleApiClient.connect();

    }

    private void addGeofences( List<Geofence> geofences )
    {
        startGeofenceRequest( geofences, REQUEST_TYPE.ADD );
    }

    private void removeGeofences( List<Geofence> geofences )
    {
        startGeofenceRequest( geofences, REQUEST_TYPE.REMOVE );
    }

    /**
     * Get the PendingIntent pointing to the service that handles geofence
     * transitions
     */
    private PendingIntent getTransitionPendingIntent()
    {
        Intent intent = new Intent( this, GeofenceTransitionService.class );
        // With the same target, request code 0 and FLAG_UPDATE_CURRENT, repeated calls resolve to
        // one PendingIntent rather than adding new ones.
        return PendingIntent.getService( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Called from the add result callback with any status code. Success and failure are only
     * logged differently before the teardown.
     */
    private void onGeofenceRequestCompleted( int statusCode )
    {
        if ( statusCode == CommonStatusCodes.SUCCESS )
        {
            Log.d( TAG, "Success adding/removing geofences" );
        }
        else
        {
            Log.e( TAG, "Error adding/removing geofences" );
        }

        mInProgress = false;
        mGoogleApiClient.disconnect();
        cleanup();
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        Log.d( TAG, "Starting geofence registration service" );

        mStartId = startId;
        mInProgress = false;

        AttStadiumApplication.getInstance().getCMEApi().getAppConfig( mAppConfigCallback );

        // If the process dies before stopping, the system restarts the service with the same
        // intent, which triggers a new config fetch.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        Log.d( TAG, "Destroying geofence registration service" );
        mAppConfigCallback.cancel();
        super.onDestroy();
    }

    private void cleanup()
    {
        Log.d( TAG, "Operation complete. cleaning up" );
        stopSelfResult( mStartId );
    }

    private void setupGeofences( AppConfig config )
    {

        List<Geofence> geofences = new ArrayList<Geofence>();

        // in case the app config was not available.
        if ( config == null )
        {
            config = new AppConfig();
        }

        // The single fence uses request id "1". The expiration and transition types come from
        // ATTGeofence constants.
        ATTGeofence attGeofence = new ATTGeofence( "1", config.getGeoFenceLatitude(), config.getGeoFenceLongitude(), config.getGeoFenceRadius(), ATTGeofence.GEOFENCE_EXPIRATION_TIME, ATTGeofence.GEOFENCE_TRANSITIONS );
        geofences.add( attGeofence.toGeofence() );

        Log.d( TAG, "Setting up geofences" );
        addGeofences( geofences );
    }
}
