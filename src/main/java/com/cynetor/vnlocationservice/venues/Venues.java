/*
 * Holds the app-wide venue list, the default venue, the venue the device is inside and the current
 * venue, as a singleton data activity. Venues come from cached storage at start and from the venue
 * service when online; each successful response is cached again. Location and IP change events
 * rescan all venues for the inside venue, and a venue-change push reloads the list. Listeners are
 * told of changes by method name through notifyListeners, matching the methods of the nested
 * Listener class.
 */
package com.cynetor.vnlocationservice.venues;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.OAuthJsonArrayRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.IPAddresses;
import com.cynetor.vnlocationservice.personas.Persona;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

public class Venues extends DataActivity
{
    /**
     * An explicit choice; getCurrentVenue falls back to defaultVenue while this is null.
     */
    protected Venue currentVenue;
    protected Venue defaultVenue;
    /**
     * Set only through setInsideVenue, and null after a scan finds no matching venue.
     */
    protected Venue insideVenue;
    protected Venue.List allVenues;
    protected static Venues g_Instance = null;
    /**
     * Written by Venue.isInVenueZone on a match and not cleared when a later scan finds nothing.
     */
    private String reasonInsideVenueDetected;
    /**
     * Non-null while a server request is in flight, which blocks duplicate loads. It is cleared in
     * didLoadVenues or deactivate.
     */
    private Request<?> venuesRequest;

    //region private members
    private CoreLocationManager.Listener coreLocationListener = new CoreLocationManager.Listener()
    {
        // Each location update rescans every venue.
        @Override
        public void onLocationChanged()
        {
            checkIsInVenueZone();
        }
    };

    private IPAddresses.Listener ipAddressesListener = new IPAddresses.Listener()
    {
        @Override
        public void onIPAddressChanged()
        {
            checkIsInVenueZone();
        }
    };

    private WebSocketActivity.Listener venuesListener = new WebSocketActivity.Listener()
    {
        @Override
        public void onVenuesChanged(JSONObject data)
        {
            // The pushed data is ignored; the whole list is fetched again, unless a request is
            // already pending.
            loadVenues();
        }
    };
    //endregion

    //region constructor
    public Venues(Application app)
    {
        super(app);
    }

    /**
     * A configured subclass needs a public constructor taking an Application. On any failure the
     * stack trace is printed, null is returned and the previous singleton stays in place; a
     * successful call replaces it.
     */
    public static Venues initInstance(Application app)
    {
        Venues venues = null;

        try {
            String className = CoreDataModule.getInstance().getCoreDataService().venuesClassName;
            if (className == null) {
                venues = new Venues(app);
                g_Instance = venues;
            } else {
                Class<?> cls = Class.forName(className);
                Constructor<?> constr = cls.getConstructor(Application.class);
                venues = (Venues) constr.newInstance((Object) app);
                g_Instance = venues;

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        return venues;
    }

    public static void clearInstance()
    {
        g_Instance = null;
    }

    public static Venues getInstance()
    {
        return g_Instance;
    }
    //endregion

    //region public methods
    public String getReasonInsideVenueDetected(){
        return reasonInsideVenueDetected;
    }

    public void setReasonInsideVenueDetected(String str){
        reasonInsideVenueDetected = str;
    }

    /**
     * Returns the venue's "name" value, not its display name.
     */
    public String getCurrentVenueName() {
        Venue venue = getCurrentVenue();
        return venue == null ? null : venue.getVenueName();
    }

    @Override
    protected Class<Venues.Listener> getListenerClass()
    {
        // this need to be defined in every derived class that has listeners
        // this crazy Java generics syntax returns the Class of the specific Listener class
        return Venues.Listener.class;  // need to use .class to get Class
    }

    public void setCurrentVenue(Venue venue)
    {
        currentVenue = venue;
        notifyListeners("onVenueChanged");
    }

    /**
     * Listeners hear about the inside venue first; a non-null inside venue then also becomes
     * current and fires onVenueChanged. A null inside venue leaves the current venue as it is.
     */
    public void setInsideVenue(Venue venue)
    {
        insideVenue = venue;
        notifyListeners("onInsideVenueChanged");
        if (insideVenue != null)
        {
            setCurrentVenue(insideVenue);
        }
    }

    public Venue getCurrentVenue()
    {
        return (currentVenue == null) ? defaultVenue : currentVenue;
    }

    public Venue getDefaultVenue()
    {
        return defaultVenue;
    }

    public Venue getInsideVenue()
    {
        return insideVenue;
    }

    public Venue.List getAllVenues()
    {
        return allVenues;
    }
    //endregion

    //region Activity override methods
    @Override
    public void activate()
    {
        super.activate();

        // These registrations must be paired with deactivate, and the three singletons must
        // already exist.
        CoreLocationManager.getInstance().addListener(coreLocationListener);
        IPAddresses.getInstance().addListener(ipAddressesListener);
        WebSocketActivity.getInstance().addListener(venuesListener);

    }

    @Override
    public void deactivate()
    {
        super.deactivate();

        CoreLocationManager.getInstance().removeListener(coreLocationListener);
        IPAddresses.getInstance().removeListener(ipAddressesListener);
        WebSocketActivity.getInstance().removeListener(venuesListener);

        // Cancelling with Volley stops the response from being delivered. The guard is reset so
        // that a later loadVenues can start again.
        if (venuesRequest != null)
        {
            venuesRequest.cancel();
            venuesRequest = null;
        }
    }

    @Override
    public void initFromStorage()
    {
        super.initFromStorage();

        // Runs only when the base storage failed. It counts as a success when cached JSON parsed
        // into a list.
        if (m_StorageSucceeded == false)
        {
            // try YOUR entity-level storage, if applicable
            this.loadVenuesFromStorage();
            this.updateDefaultVenue();
            m_StorageSucceeded = allVenues != null;
        }
    }

    @Override
    public void initOnline(boolean online)
    {
        super.initOnline(online);

        // get status
        int status = this.getStatus();

        // Loads only while status is at most 1, so the values this class sets (2, 3 and 4) prevent
        // repeat loads through this path.
        if (online && status <= 1)
        {
            // attempt to load from the service (i.e. server)
            this.loadVenues();
        }
    }
    
    private void loadVenuesFromStorage()
    {
        Object venuesData = Storage.getInstance().getData(Storage.DataType.VENUES);
        if (venuesData != null)
        {
            try
            {
                // Non-string data is ignored, and a parse error is printed while allVenues is left
                // unchanged.
                String data = (venuesData instanceof String) ? (String)venuesData : null;
                if (data != null)
                {
                    JSONArray venuesArray = new JSONArray(data);
                    Venue.List venues = Venue.List.fromJSON(venuesArray);
                    this.allVenues = venues;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume(Activity activity)
    {
        super.onResume(activity);
        checkIsInVenueZone();
        
    }

    //endregion

    //region Venues methods

    private void loadVenues()
    {
        // make sure not already building request
        if (venuesRequest == null)
        {
            Environments.Environment env = Environments.getInstance().getEnvironment();
            if (env != null)
            {
                String baseUrl = env.getVenueServiceHost();
                if (baseUrl != null)
                {
                    // set the intermediate state
                    this.setStatus(2);

                    // The parameter is joined with '&', so the host value must already contain a
                    // query string.
                    String url = String.format("%s&active=all", baseUrl);

                    // get user auth provider, which may not be set yet
                    OAuth authProvider = User.getInstance().getUserAuthProvider();

                    OAuthJsonArrayRequest request = new OAuthJsonArrayRequest(url, authProvider,
                            new Response.Listener<JSONArray>()
                            {
                                @Override
                                public void onResponse(JSONArray response)
                                {
                                    // A parsed response is cached as raw JSON text for
                                    // loadVenuesFromStorage. A null response or an error passes
                                    // null, which keeps the previous list.
                                    if (response != null)
                                    {
                                        Venue.List venuesData = Venue.List.fromJSON(response);
                                        didLoadVenues(venuesData);

                                        // and store it
                                        Storage.getInstance().setData(Storage.DataType.VENUES, response.toString());
                                    }
                                    else
                                    {
                                        didLoadVenues(null);
                                    }
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    didLoadVenues(null);
                                }
                            }
                    );

                    // Stored before enqueueing so that a callback always finds and clears the
                    // field.
                    venuesRequest = request;

                    Requests.getInstance().getQueue().add(request);
                }
            }
        }
    }

    /**
     * The status is 3 whenever some list exists, even one loaded from storage after a failed
     * fetch, and 4 only when there is none. The default and inside venues are then recomputed.
     */
    private void didLoadVenues(Venue.List venues)
    {
        venuesRequest = null;

        if (venues != null)
        {
            this.allVenues = venues;
        }

        // set the appropriate state
        this.setStatus((this.allVenues != null) ? 3 : 4);

        this.updateDefaultVenue();
        checkIsInVenueZone();
    }

    /**
     * Picks the first venue flagged default and notifies listeners. When no venue is flagged, the
     * earlier default is kept; it is reset only when there is no list.
     */
    private void updateDefaultVenue()
    {
        if (this.allVenues != null)
        {
            for (Venue venue : this.allVenues)
            {
                if (venue.isDefault == true)
                {
                    this.defaultVenue = venue;
                    this.notifyListeners("onVenueChanged");
                    break;
                }
            }
        }
        else
        {
            this.defaultVenue = null;
        }
    }

    protected void checkIsInVenueZone()
    {
        // Without a list the inside venue is left untouched. Otherwise the first venue that
        // matches, in list order, becomes the inside venue, and null is passed when none matches.
        if (allVenues != null)
        {
            Venue venue = null;

            for (Venue v : allVenues)
            {
                if (v.isInVenueZone() == true)
                {
                    venue = v;
                    break;
                }
            }

            setInsideVenue(venue);
        }
    }

    //endregion

    public void setCurrentVenuePersona(Persona persona)
    {
        // Requires a current or default venue to exist, because getCurrentVenue can return null.
        getCurrentVenue().setPersona(persona);
        this.notifyListeners("onCurrentVenuePersonaChanged");

    }

    /**
     * Empty defaults, so subclasses override only the events they need; method names must match
     * the strings passed to notifyListeners.
     */
    public static class Listener extends DataActivity.Listener
    {
        public void onVenueChanged()
        {

        }

        public void onInsideVenueChanged()
        {

        }

        public void onCurrentVenuePersonaChanged()
        {

        }
    }
}
