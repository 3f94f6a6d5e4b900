/*
 * Acts as a single shared entry point that sets up the profile, events, game, parking and
 * navigation singletons in its constructor and relays changes from core data to registered
 * SharedDataListeners. The expected order is initInstance, then preActivate to subscribe to
 * connectivity, environment, user, UI config, venue and persona changes, then activate to start
 * profile data, events, game, parking, the location service and UI module. Each subscribed change
 * is forwarded under an event name through notifyListeners. The activated flag is set by the
 * location service and passed on to the ActivateCallback given to activate. The remaining methods
 * pass calls through to RequestExecutor, UIConfigs, Stadium and Events.
 */
package com.cynetor.vnshared.data;

import android.app.Application;

import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vnlocationservice.LocationServiceInitializer;
import com.cynetor.vnlocationservice.personas.Personas;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Sections;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnprofile.Profile;
import com.cynetor.vnprofile.ProfileService;
import com.cynetor.vnprofile.data.ProfileData;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.data.game.Game;
import com.cynetor.vnshared.data.navigation.Navigation;
import com.cynetor.vnshared.data.parking.ParkingLots;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SharedData {
    /**
     * Set only by activate and read by setActivated.
     */
    private ActivateCallback activateCallback;
    private Application appContext;
    private boolean activated;
    /**
     * Listeners are notified in the order they were added.
     */
    private List<SharedDataListener> listeners;

    /**
     * Each of these listener fields turns one source's change into the event name that
     * notifyListeners dispatches on.
     */
    private DataActivity.Listener connectivityListener = new DataActivity.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onConnectivityChanged");
        }
    };
    private DataActivity.Listener environmentsListener = new DataActivity.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onEnvironmentsChanged");
        }
    };
    private User.Listener usersListener = new User.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onUsersChanged");
        }
    };

    private Events.Listener eventsListener = new Events.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onEventsChanged");
        }

        @Override
        public void onEventsFilterChanged() {
            notifyListeners("onEventsFilterChanged");
        }
    };
    private UIConfigs.Listener uiConfigsListener = new UIConfigs.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onUIConfigsChanged");
        }
    };
    private Venues.Listener venuesListener = new Venues.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onVenuesChanged");
        }
    };
    private Personas.Listener personasListener = new Personas.Listener() {
        @Override
        public void onStatusChanged() {
            notifyListeners("onPersonasChanged");
        }
    };

    /**
     * Stays null until initInstance runs, so getInstance returns null before that.
     */
    public static SharedData instance = null;

    private SharedData(Application appContext, ProfileService profileService) {
        this.appContext = appContext;
        listeners = new ArrayList<>();
        Profile.initInstance(profileService);
        ProfileData.initInstance(this.appContext);
        Events.initInstance(this.appContext);
        Game.initInstance(this.appContext);
        ParkingLots.initInstance(this.appContext);
        Navigation.Data.initInstance(this.appContext);
    }

    /**
     * Each call builds a new instance and runs every initInstance call in the constructor again,
     * replacing the earlier SharedData.
     */
    public static void initInstance(Application appContext, ProfileService profileService) {
        instance = new SharedData(appContext, profileService);
    }

    public static SharedData getInstance() {
        return instance;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Requires activate to have run first, because that is the only place activateCallback is set.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;

        activateCallback.onActivateChanged(this.activated);
    }

    public static class ActivateCallback {
        public void onActivateChanged(boolean activated) {
        }
    }

    /**
     * Only subscribes to changes. Nothing is started here, and events are subscribed to later in
     * activate.
     */
    public void preActivate() {
        Connectivity connectivity = Connectivity.getInstance();
        connectivity.addListener(connectivityListener);
        Environments environments = Environments.getInstance();
        environments.addListener(environmentsListener);
        User users = User.getInstance();
        users.addListener(usersListener);
        UIConfigs uiConfigs = UIConfigs.getInstance();
        uiConfigs.addListener(uiConfigsListener);
        Venues venues = Venues.getInstance();
        venues.addListener(venuesListener);

        Personas personas = Personas.getInstance();
        personas.addListener(personasListener);
    }

    public void activate(ActivateCallback cb) {
        activateCallback = cb;

        //Profile
        ProfileData.getInstance().activate();

        Events events = Events.getInstance();
        ParkingLots parkingLots = ParkingLots.getInstance();
        Game game = Game.getInstance();

        // Events and derivatives
        events.addListener(eventsListener);
        events.activate();
        events.initOnline(true);

        game.activate();
        game.initOnline(true);

        parkingLots.activate();
        parkingLots.initOnline(true);

        // The location service's activation result is what drives setActivated and, through it,
        // the caller's ActivateCallback.
        startLocationServiceLib();
        startWidgetsDataLib();
    }

    private void startLocationServiceLib() {
        LocationServiceInitializer.getInstance().start(new LocationServiceInitializer.ActivateCallback() {
            @Override
            public void onActivateChanged(boolean activated) {
                setActivated(activated);
            }
        });
    }

    private void startWidgetsDataLib() {
        CoreUIModule.getInstance().start();
    }

    /**
     * Success maps to cb.onResult(true) and failure to cb.onFail with the message. If a sign-in is
     * already pending, RequestExecutor drops this call and cb is never called.
     */
    public void canopyAuthenticate(String email, String password, final DataCallback cb) {
        RequestExecutor rq = RequestExecutor.getInstance();
        rq.authCanopy(email, password, new RequestExecutor.AuthCanopyCallback() {
            @Override
            public void onResult(boolean success, String errorMessage) {
                if (success) {
                    cb.onResult(true);
                } else {
                    cb.onFail(errorMessage);
                }
            }
        });
    }

    public void setSelectedConfig(String configName) {
        UIConfigs config = UIConfigs.getInstance();
        config.setSelectedEntry(configName);
    }

    public String getSelectedConfig() {
        UIConfigs config = UIConfigs.getInstance();
        return config.getSelectedEntry();
    }

    public Seat getSeat() {
        return Stadium.getInstance().getSeat();
    }

    /**
     * A failed load reaches cb.onResult with null, not cb.onFail, because RequestExecutor delivers
     * failures as a null result.
     */
    public void loadSections(final DataCallback cb) {
        RequestExecutor rq = RequestExecutor.getInstance();
        rq.loadSections(new RequestExecutor.SectionsCallback() {
            @Override
            public void onResult(Sections sections) {
                cb.onResult(sections);
            }
        });
    }

    /**
     * Seat failures also arrive as cb.onResult(null). A call made while another seats request is
     * pending gets no callback at all.
     */
    public void loadSeats(String section, final DataCallback cb) {
        RequestExecutor rq = RequestExecutor.getInstance();
        rq.loadSeats(section, new RequestExecutor.SeatsCallback() {
            @Override
            public void onResult(JSONArray sections) {
                cb.onResult(sections);
            }
        });
    }

    public Events.GameEvent getEvent(String eventId) {
        return Events.getInstance().getEvent(eventId);
    }

    public Events.List getEvents(String venueUuId) {
        return Events.getInstance().getEvents(venueUuId);
    }

    public Events.GameEvent getNextEvent() {
        return Events.getInstance().getNextEvent();
    }

    public boolean isChildEventUuid(String eventUuid, String parentEventUuid) {
        return Events.getInstance().isChildEventUuid(eventUuid, parentEventUuid);
    }

    public List getList() {
        return Events.getInstance().getList();
    }

    /**
     * There is no duplicate check, so a listener added twice receives every event twice.
     */
    public void addListener(SharedDataListener listener) {
        listeners.add(listener);
    }

    /**
     * Dispatch is by exact event name. A name matching none of the branches calls nothing on any
     * listener.
     */
    private void notifyListeners(String event) {
        for (SharedDataListener listener : listeners) {
            if (event.equals("onConnectivityChanged")) {
                listener.onConnectivityChanged();
            } else if (event.equals("onEnvironmentsChanged")) {
                listener.onEnvironmentsChanged();
            } else if (event.equals("onUsersChanged")) {
                listener.onUsersChanged();
            } else if (event.equals("onEventsFilterChanged")) {
                listener.onEventsFilterChanged();
            } else if (event.equals("onEventsChanged")) {
                listener.onEventsChanged();
            } else if (event.equals("onUIConfigsChanged")) {
                listener.onUIConfigsChanged();
            } else if (event.equals("onVenuesChanged")) {
                listener.onVenuesChanged();
            } else if  (event.equals("onPersonasChanged")) {
                listener.onPersonasChanged();
            }
        }
    }
}
