/*
 * Exercises the stadium geofence under Robolectric against the in-process StandInServer. Each test
 * gets the app to queue GeofenceRegistrationService. It then runs the queued services itself
 * through runStartedService and reports device positions with moveTo, so the geofencing API fires
 * enter and exit transitions. The effects of the transition service are checked through three
 * things: the "gameday" alert subscription group, the application's inside-geofence flag and the
 * notifications it posts. Every test shares the application singleton mApp, which setUp fetches
 * after starting the server and media playback.
 */
package com.cyromex.attstadium.android.service.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.activity.VideoSplashActivity;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.dorvofen.alerts.PwAlertsSubscriptions;
import com.dorvofen.alerts.models.PwSubscription;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

/** The stadium geofence: registration, enter/exit handling with alert subscriptions, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * Read in setUp once the server runs. Every test takes the config from it and inspects the
     * service and activity starts queued on it.
     */
    private AttStadiumApplication mApp;

    @Before
    public void setUp() {
        // Started first in every test, before any activity or service below can make a request.
        StandInServer.startInProcess();
        TestHost.playMedia();
        mApp = AttStadiumApplication.getInstance();
    }

    @Test
    public void mainActivityRegistersTheConfigGeofence() throws Exception {
        // Setting up MainActivity is what queues the registration service. The test then runs that
        // service and waits until it stops itself, which marks registration as done.
        Robolectric.buildActivity(MainActivity.class).setup();
        final Service registration = runStartedService(GeofenceRegistrationService.class);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(registration).isStoppedBySelf();
            }
        }));
        AppConfig config = mApp.getAppConfig();
        // The fence's centre and radius used by moveTo below come from this config.
        assertEquals("app-config", config.getId());

        // A device outside, then just within the radius: one enter, sent to the transition service.
        moveTo(config, config.getGeoFenceRadius() * 1.05);
        // At 1.05 times the radius the device is still outside, so no transition fires and nothing
        // is queued.
        assertNull(shadowOf(mApp).getNextStartedService());
        // At 0.95 times the radius the device is inside. A 100 m radius, for example, puts it 95 m
        // north of the centre, which must queue one enter.
        moveTo(config, config.getGeoFenceRadius() * 0.95);
        Intent enter = shadowOf(mApp).getNextStartedService();
        assertEquals(GeofenceTransitionService.class.getName(), enter.getComponent().getClassName());
        // Moving back out to 1.05 times the radius must queue a second start, the exit.
        moveTo(config, config.getGeoFenceRadius() * 1.05);
        assertNotNull("and an exit", shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void enterSubscribesAndNotifiesExitClears() throws Exception {
        // Here registration is scheduled directly on the application rather than through
        // MainActivity. runRegistration then runs the queued service to completion.
        mApp.scheduleGeofenceRegistration();
        runRegistration();
        AppConfig config = mApp.getAppConfig();

        // Zero metres north puts the device on the fence centre, so an enter fires. runTransition
        // then executes the queued GeofenceTransitionService.
        moveTo(config, 0);
        runTransition();
        // The subscription change finishes asynchronously, so the test polls rather than asserting
        // at once.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return gamedaySubscribed();
            }
        }));
        assertTrue(mApp.isInsideAttStadiumGeofence());
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted on enter. Sending its content intent must start
        // VideoSplashActivity.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notification.contentIntent.send();
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VideoSplashActivity.class.getName(), tap.getComponent().getClassName());

        // Three times the radius is well outside, so this exit must unsubscribe gameday and clear
        // the inside flag.
        moveTo(config, config.getGeoFenceRadius() * 3);
        runTransition();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return !gamedaySubscribed();
            }
        }));
        assertFalse(mApp.isInsideAttStadiumGeofence());
    }

    @Test
    public void reEnteringWithinTheHourPostsNoNotification() throws Exception {
        mApp.scheduleGeofenceRegistration();
        runRegistration();
        AppConfig config = mApp.getAppConfig();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        moveTo(config, 0);
        runTransition();
        // Lets the enter's work, including its notification, run before cancelAll empties the
        // manager. After that, only a later post could make the count non-zero.
        TestHost.runFor(300);
        notifications.cancelAll();
        moveTo(config, config.getGeoFenceRadius() * 3);
        runTransition();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return !AttStadiumApplication.getInstance().isInsideAttStadiumGeofence();
            }
        }));
        // The second enter must set the inside flag again but post nothing. Because cancelAll
        // emptied the manager, any post would show up in the count below.
        moveTo(config, 0);
        runTransition();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return AttStadiumApplication.getInstance().isInsideAttStadiumGeofence();
            }
        }));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void bootRegistersTheGeofenceAgain() throws Exception {
        // A reboot drops every geofence.
        LocationServices.GeofencingApi.removeGeofences(null, Collections.singletonList("1"));
        // The boot broadcast must queue the registration service again. runFor gives the receiver
        // time before runRegistration takes that start from the queue.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.runFor(100);
        runRegistration();
        // An enter at the centre after re-registration proves the fence is active again.
        moveTo(mApp.getAppConfig(), 0);
        assertEquals(GeofenceTransitionService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Takes the next queued GeofenceRegistrationService and runs it. Fails if runUntil reports
     * that the service never stopped itself.
     */
    private void runRegistration() throws Exception {
        final Service registration = runStartedService(GeofenceRegistrationService.class);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(registration).isStoppedBySelf();
            }
        }));
    }

    /**
     * Runs the transition service without waiting. Callers poll for its effects themselves.
     */
    private void runTransition() throws Exception {
        runStartedService(GeofenceTransitionService.class);
    }

    /** Does what the system does with the app's next started service of this class: creates and starts it. */
    private <T extends Service> T runStartedService(Class<T> type) {
        Intent intent;
        // Queued starts of other service classes are taken off the queue and discarded until one
        // of this class turns up. The assertion fails once the queue empties without a match.
        do {
            intent = shadowOf(mApp).getNextStartedService();
            assertNotNull(type.getSimpleName() + " started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        // create comes before startCommand, matching the system's onCreate then onStartCommand
        // order. Flags 0 and start id 1 correspond to a first start.
        controller.startCommand(0, 1);
        return controller.get();
    }

    /** Reports the device the given distance north of the config's geofence centre. */
    private void moveTo(AppConfig config, double metersNorth) {
        Location location = new Location("test");
        // Dividing metres by 111195 turns them into degrees of latitude. For example, 95 m north
        // adds about 0.000854 degrees. Longitude is left unchanged, so the distance to the centre
        // is purely north-south.
        location.setLatitude(config.getGeoFenceLatitude() + metersNorth / 111195.0);
        location.setLongitude(config.getGeoFenceLongitude());
        // Hands the fix to LocationServices.GeofencingApi, whose transitions the assertions
        // observe as queued service starts.
        LocationServices.GeofencingApi.updateLocation(mApp, location);
    }

    /**
     * Returns the gameday group's subscribed state. An exception from the subscriptions library,
     * or a missing group, fails the test instead of reading as unsubscribed.
     */
    private boolean gamedaySubscribed() {
        try {
            for (PwSubscription group : PwAlertsSubscriptions.getSubscriptionGroups(mApp)) {
                if (group.getName().equals("gameday")) {
                    return group.isSubscribed();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no gameday group");
    }
}
