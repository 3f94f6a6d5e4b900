/*
 * Handles the geofence transition intents delivered by the PendingIntent that
 * GeofenceRegistrationService registers, on the IntentService worker thread. On enter or exit it
 * updates the app-wide inside-geofence flag. When that flag actually changes and more than an hour
 * has passed since the last recorded notification time (kept in private preferences), it calls
 * createNotification. On every enter or exit it also sets all alert subscription groups to
 * subscribed or unsubscribed on a background task. Location errors and other transition values are
 * only logged.
 */
package com.cyromex.attstadium.android.service.geofence;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.VideoSplashActivity;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorvofen.alerts.PwAlertsSubscriptions;
import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.exceptions.PwException;

import java.util.List;

public class GeofenceTransitionService extends IntentService
{
    private static final String TAG = GeofenceTransitionService.class.getSimpleName();
    /**
     * Reassigned on every intent. The preferences file name is the package name followed by
     * "Geofence".
     */
    private SharedPreferences mPrefs;

    /**
     * The one id used by both notify and cancel, so a new notification replaces the old one and
     * removeNotification targets it.
     */
    private static final int NOTIFICATION_IDENTIFIER = -15641;

    /**
     * Holds epoch milliseconds. It is read as 0 when never written, so the first event always
     * passes the hour check.
     */
    private static final String PREF_LAST_NOTIFICATION_TIME = "LAST_NOTIFICATION_TIME";

    public GeofenceTransitionService()
    {
        super( "GeofenceTransitionService" );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        mPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "Geofence", Context.MODE_PRIVATE );
        Editor editor = mPrefs.edit();

        // These doubles only feed the log line. The decision uses the long comparison below.
        // Example: a notification saved at time t and an event at t + 1,800,000 ms gives a
        // difference that is not above 3,600,000 (60 × 60 × 1000), so no notification is shown.
        double current = System.currentTimeMillis();
        double last = mPrefs.getLong( PREF_LAST_NOTIFICATION_TIME, 0 );
        double result = current - last;
        double hour = 3.6E06;
        // at most one notification per hour
        boolean showNotification = ( System.currentTimeMillis() - mPrefs.getLong( PREF_LAST_NOTIFICATION_TIME, 0 ) > 3600000L );

        Log.d("FanZone", "Show geofence? current " + current + " last " + last + " result " + result + " hour " + hour + " allowing " + showNotification);

        // Reads the event data that the location services put in the delivered intent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent( intent );

        if ( geofencingEvent.hasError() )
        {
            int errorCode = geofencingEvent.getErrorCode();
            Log.e( TAG, "Location Services error: " + Integer.toString( errorCode ) );

        }
        else
        {
            int transition = geofencingEvent.getGeofenceTransition();

            if ( transition == Geofence.GEOFENCE_TRANSITION_ENTER )
            {
                // The notification fires only on a real change of the flag. Repeated enter events
                // while the flag is already set skip it but still reach registerAlerts.
                if ( !AttStadiumApplication.getInstance().isInsideAttStadiumGeofence() )
                {
                    AttStadiumApplication.getInstance().setInsideAttStadiumGeofence( true );

                    if ( showNotification )
                    {
                        createNotification( true );

                        // The time is saved only when a notification is created, so suppressed
                        // events do not push the hour window forward. apply writes asynchronously.
                        editor.putLong( PREF_LAST_NOTIFICATION_TIME, System.currentTimeMillis() );
                        editor.apply();
                    }

                    Log.e( TAG, "Entered geofence" );
                }
                // Runs on every enter event, even when the flag was already set.
                registerAlerts();
            }
            else if ( transition == Geofence.GEOFENCE_TRANSITION_EXIT )
            {
                if ( AttStadiumApplication.getInstance().isInsideAttStadiumGeofence() )
                {
                    AttStadiumApplication.getInstance().setInsideAttStadiumGeofence( false );

                    if ( showNotification )
                    {
                        createNotification( false );

                        editor.putLong( PREF_LAST_NOTIFICATION_TIME, System.currentTimeMillis() );
                        editor.apply();
                    }

                    Log.e( TAG, "Left geofence" );
                }
                // Runs on every exit event, even when the flag was already clear.
                unregisterAlerts();
            }
            else
            {
                // Reached by any transition value other than enter or exit.
                Log.e( TAG, "Geofence transition error: " + Integer.toString( transition ) );
            }
        }

    }

    /**
     * Picks one of four config messages from the gameday and enter/exit cases. getAppConfig's
     * result is dereferenced, so the app config must already be set. Enter adds a content intent
     * that opens VideoSplashActivity. Exit has none.
     */
    @SuppressLint( "NewApi" ) public void createNotification( boolean enter )
    {
        // Prepare intent which is triggered if the
        // notification is selected

        String message;
        PendingIntent intent;

        // The sound is referenced by an android.resource URI made from the package name and the
        // raw resource id.
        Uri soundUri = Uri.parse( "android.resource://" + getPackageName() + "/" + R.raw.stadium_ring_tone );

        Notification noti;
        AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();

        boolean gameday = AttStadiumApplication.isGameday();

        if ( enter )
        {
            Intent notificationIntent = new Intent( getApplicationContext(), VideoSplashActivity.class );
            intent = PendingIntent.getActivity( this, 0, notificationIntent, 0 );
        }
        else
        {
            intent = null;
        }

        if ( gameday )
        {
            if ( enter )
            {
                message = appConfig.getWelcomeMessageGameday();
            }
            else
            {
                message = appConfig.getExitMessageGameday();
            }
        }
        else
        {
            if ( enter )
            {
                message = appConfig.getWelcomeMessageNonGameday();
            }
            else
            {
                message = appConfig.getExitMessageNonGameday();
            }
        }

        // Build notification
        Notification.Builder builder = new Notification.Builder( this ).setContentTitle( message ).setSound( soundUri )
                .setContentIntent( intent ).setSmallIcon( R.drawable.ic_notification_36 )
                .setLargeIcon( BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher ) );
        // Notification.Builder.build exists from Jelly Bean on. Older versions use
        // getNotification, and the lint suppression covers the newer call.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            noti = builder.build();
        }
        else
        {
            noti = builder.getNotification();
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );

        // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only the enter notification is posted. For exit the built notification is not passed to
        // notify.
        if ( enter )
        {
            notificationManager.notify( NOTIFICATION_IDENTIFIER, noti );
        }

    }

    /**
     * Cancels whatever is shown under the shared identifier.
     */
    public void removeNotification()
    {

        NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.cancel( NOTIFICATION_IDENTIFIER );
    }

    /**
     * On an AsyncTask it loads every subscription group, marks each one subscribed and saves the
     * list back. A PwException is printed and null is returned, which onPostExecute then skips.
     */
    private void registerAlerts()
    {
        Log.d( TAG, "registerAlerts" );

        AsyncTask<String, Integer, List<PwSubscription>> task = new AsyncTask<String, Integer, List<PwSubscription>>()
        {
            @Override
            protected List<PwSubscription> doInBackground( String... params )
            {
                List<PwSubscription> pwSubscriptions = null;

                try
                {
                    pwSubscriptions = PwAlertsSubscriptions.getSubscriptionGroups( getApplicationContext() );
                    for ( int i = 0; i < pwSubscriptions.size(); i++ )
                    {
                        pwSubscriptions.get( i ).setIsSubscribed( true );
                        Log.d( "pwSubscriptions", pwSubscriptions.toString() );
                    }

                    PwAlertsSubscriptions.saveSubscriptions( getApplicationContext(), pwSubscriptions );

                }
                catch ( PwException e )
                {
                    e.printStackTrace();
                    pwSubscriptions = null;
                }

                return pwSubscriptions;
            }

            @Override
            protected void onPostExecute( List<PwSubscription> pwSubscriptions )
            {
                super.onPostExecute( pwSubscriptions );

                // Null means the load or save failed in doInBackground.
                if ( pwSubscriptions != null )
                {
                    for ( int i = 0; i < pwSubscriptions.size(); i++ )
                    {
                        Log.d( "pwSubscriptions", pwSubscriptions.toString() );
                    }
                }

            }
        };

        task.execute();
    }

    /**
     * Mirrors registerAlerts but marks every subscription group unsubscribed before saving.
     */
    private void unregisterAlerts()
    {
        Log.d( TAG, "unregisterAlerts" );

        AsyncTask<String, Integer, List<PwSubscription>> task = new AsyncTask<String, Integer, List<PwSubscription>>()
        {
            @Override
            protected List<PwSubscription> doInBackground( String... params )
            {
                List<PwSubscription> pwSubscriptions = null;

                try
                {
                    pwSubscriptions = PwAlertsSubscriptions.getSubscriptionGroups( getApplicationContext() );
                    for ( int i = 0; i < pwSubscriptions.size(); i++ )
                    {
                        pwSubscriptions.get( i ).setIsSubscribed( false );
                        Log.d( TAG, pwSubscriptions.toString() );
                    }

                    PwAlertsSubscriptions.saveSubscriptions( getApplicationContext(), pwSubscriptions );

                }
                catch ( PwException e )
                {
                    e.printStackTrace();
                    // Returning null tells onPostExecute to skip logging.
                    pwSubscriptions = null;
                }

                return pwSubscriptions;
            }

            @Override
            protected void onPostExecute( List<PwSubscription> pwSubscriptions )
            {
                super.onPostExecute( pwSubscriptions );

                if ( pwSubscriptions != null )
                {
                    for ( int i = 0; i < pwSubscriptions.size(); i++ )
                    {
                        Log.d( TAG, pwSubscriptions.toString() );
                    }
                }

            }
        };

        task.execute();
    }
}
