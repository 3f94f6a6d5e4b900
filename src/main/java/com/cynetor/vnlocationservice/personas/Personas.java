/*
 * Keeps the app's single list of personas and notifies DataActivity listeners through
 * onPersonasChanged when it changes. initInstance creates the shared instance, either of this
 * class or of the class named by the core data service's personaClassName. The list comes from
 * three sources: stored JSON in initFromStorage, the environment's persona JSON when going online,
 * and a request to the personas service. That request is fired by web-socket change events, whose
 * listener is registered only between activate and deactivate. Environment and network loads both
 * cache the raw JSON in Storage.
 */
package com.cynetor.vnlocationservice.personas;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.OAuthJsonArrayRequest;
import com.cynetor.vncoredata.data.http.Requests;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

public class Personas extends DataActivity {

    /** Singleton instance. */
    protected static Personas g_Instance = null;

    /** This class's listener. */
    public static class Listener extends DataActivity.Listener {
        public void onPersonasChanged() {}
    };

    /** All personas. */
    protected Persona.List allPersonas;

    /**
     * A named class must extend Personas and have a public constructor taking Application. Any
     * failure, including a bad cast, is printed and returns null while leaving g_Instance
     * unchanged.
     */
    public static Personas initInstance(Application application) {
        Personas personas = null;

        try {
            CoreDataModule instance = CoreDataModule.getInstance();
            CoreDataService coreService =  instance.getCoreDataService();
            String className = coreService.personaClassName;
            if (className == null) {
                personas = new Personas(application);
                g_Instance = personas;
            } else {
                Class<?> personasClass = Class.forName(className);
                Constructor<?> cons = personasClass.getConstructor(Application.class);
                personas = (Personas) cons.newInstance(application);
                g_Instance = personas;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return personas;
    }


    public static void clearInstance() {
        g_Instance = null;
    }

    public static Personas getInstance() {
        return g_Instance;
    }

    /** Default constructor. */
    public Personas(Application application) {
        super(application);
    }


    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }


    public Persona.List getPersonas() {
        return allPersonas;
    }

    @Override
    public void activate() {
        super.activate();
        // Registered here and removed in deactivate, so change events only trigger reloads while
        // active.
        WebSocketActivity.getInstance().addListener(personasListener);

    }

    @Override
    public void deactivate() {
        super.deactivate();
        WebSocketActivity.getInstance().removeListener(personasListener);
        // Cancelling and clearing the pending request lets a later loadPersonas start a new one,
        // since that method refuses to run while a request is held.
        if (personasRequest != null) {
            personasRequest.cancel();
            personasRequest = null;
        }
    }



    @Override
    public void initFromStorage() {
        super.initFromStorage();

        // Falls back to the stored persona JSON only when the base storage load did not succeed,
        // and counts as success only if a list was parsed.
        if (!m_StorageSucceeded) {
            loadPersonasFromStorage();
            m_StorageSucceeded = (allPersonas != null);
        }
    }

    @Override
    public void initOnline(boolean newOnline) {
        super.initOnline(newOnline);

        if (newOnline) {
            // Skipped once status is above 1; every load path here sets 2, 3 or 4.
            if (getStatus() <= 1) {
                loadPersonaFromEnvironment();
            }
        }
    }

    private void loadPersonaFromEnvironment() {
        try {
            JSONArray personasJSON = Environments.getInstance().getEnvironment().getPersonasJSON();
            // fromJSON returns null for a null array, and didLoadPersonas then keeps whatever list
            // was already held.
            Persona.List loadedEligiblePersonas = Persona.List.fromJSON(personasJSON);
            didLoadPersonas(loadedEligiblePersonas);
            String jsonStr = personasJSON != null ? personasJSON.toString() : null;
            Storage.getInstance().setData(Storage.DataType.PERSONAS, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing threw, so status ends at 3 and listeners hear onPersonasChanged a
        // second time after didLoadPersonas.
        setStatus(3);
        notifyListeners("onPersonasChanged");

    }

    /** Load persona data from storage. */
    private void loadPersonasFromStorage() {
        Object storedItems = Storage.getInstance().getData(Storage.DataType.PERSONAS);
        // Anything other than a stored String leaves allPersonas as it was.
        if ((storedItems == null) || !(storedItems instanceof String)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray((String)storedItems);
            // A parse failure is printed and leaves allPersonas unchanged.
            allPersonas = Persona.List.fromJSON(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Load personas from the personas service. */
    private void loadPersonas() {
        // Allows one request at a time; personasRequest is cleared by didLoadPersonas or
        // deactivate.
        if (personasRequest != null) {
            return;
        }

        // Obtain current environment.
        Environments.Environment env = Environments.getInstance().getEnvironment();
        if (env == null) {
            return;
        }

        // Load personas from server.
        String urlpath = env.getPersonasServiceHost();
        if (urlpath == null) {
            return;
        }

        // Status changes only once a request will actually be queued; the early returns above
        // leave it as it was.
        setStatus(2);

        OAuth oAuth = User.getInstance().getUserAuthProvider();
        personasRequest = new OAuthJsonArrayRequest(urlpath, oAuth, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                   Persona.List loadedEligiblePersonas = Persona.List.fromJSON(response);
                   didLoadPersonas(loadedEligiblePersonas);
                   Storage.getInstance().setData(Storage.DataType.PERSONAS, response.toString());
                } else {
                    didLoadPersonas(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors and null responses both end in didLoadPersonas(null), keeping the last
                // good list.
                didLoadPersonas(null);
            }
        });
        Requests.getInstance().getQueue().add(personasRequest);
    }

    /**
     * Status becomes 3 whenever any list is held, else 4. A first fetch that fails with nothing
     * stored gives 4, while a failure after an earlier success keeps the old list and gives 3.
     */
    private void didLoadPersonas(Persona.List newPersonas) {
        personasRequest = null;
        if (newPersonas != null) {
            allPersonas = newPersonas;
        }
        setStatus((allPersonas != null) ? 3 : 4);
        notifyListeners("onPersonasChanged");
    }



    private Request<?> personasRequest;
    /**
     * The change payload is ignored; any personas change event triggers a full reload from the
     * service.
     */
    private WebSocketActivity.Listener personasListener = new WebSocketActivity.Listener() {
        @Override
        public void onPersonasChanged(JSONObject changes) {
            Personas.this.loadPersonas();
        }
    };
}
