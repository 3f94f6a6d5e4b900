/*
 * Builds persona records from JSON web data. Each Persona reads its uuid, names, venue name list
 * and four ordering flags in load, which its constructor calls after the base entity has seen the
 * same object. Persona.List turns a JSON array into personas. It creates plain Persona objects,
 * or, when the core data service names a persona class, instances of that class through
 * reflection. Entries whose reflective construction fails are left out of the list.
 */
package com.cynetor.vnlocationservice.personas;

import android.text.TextUtils;
import android.util.Log;

import com.cynetor.vncoredata.BaseEntity;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Persona extends BaseEntity implements Serializable {


    private String uuid;
    private String name;
    private String displayName;
    private ArrayList<String> venueNames = new ArrayList<>();
    Boolean canOrderFoodConcessions;
    Boolean canOrderFoodDelivery;
    Boolean canOrderAhead;
    Boolean canOrderIntermission;

    public Persona(JSONObject fromWebData) {
        super(fromWebData);

        // Subclasses that override load have it called here, during construction, before their own
        // field initializers have run.
        this.load(fromWebData);
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<String> getVenueNames() {
        return venueNames;
    }

    protected void load(JSONObject jsonObject) {
        if (jsonObject != null) {
            // org.json optString returns an empty string for a missing key, so these three fields
            // are never null once a JSON object was given.
            this.uuid = jsonObject.optString("uuid");
            this.name = jsonObject.optString("name");
            this.displayName = jsonObject.optString("display_name");
            JSONArray jArr = jsonObject.optJSONArray("venue_names");
            if (jArr != null) {
                for (int k=0; k<jArr.length();k++) {
                    String val = jArr.optString(k);
                    // Null or empty names are skipped, so ["A", "", "B"] yields [A, B].
                    if (!TextUtils.isEmpty(val)) {
                        this.venueNames.add(val);
                    }
                }
            }

            // optBoolean defaults to false here as well, so all four flags are non-null after a
            // load with JSON and stay null when the JSON was null.
            this.canOrderFoodConcessions = jsonObject.optBoolean("can_order_food_concessions");
            this.canOrderFoodDelivery = jsonObject.optBoolean("can_order_food_delivery");
            this.canOrderAhead = jsonObject.optBoolean("can_order_ahead", false);
            this.canOrderIntermission = jsonObject.optBoolean("can_order_intermission",false);
        }
    }


    /** List of personas. */

    public static class List extends ArrayList<Persona> {
        private static final long serialVersionUID = 1L;

        /**
         * Default constructor.
         */
        public List() {
        }

        protected List(JSONArray fromWebData) {
            super();
            load(fromWebData);
        }

        /** Initialize new list from JSON data. */
        public static List fromJSON(final JSONArray fromWebData) {
            // A null array gives a null list rather than an empty one, so callers must check for
            // null.
            return (fromWebData != null) ? (new List(fromWebData)) : null;
        }

        /** Load personas from JSON data, using the configured persona class if any. */
        protected void load(JSONArray fromWebData) {
            // Clearing first makes a repeated load replace the contents instead of appending to
            // them.
            clear();

            int arrayLength = ((fromWebData != null) ? fromWebData.length() : 0);
            CoreDataService coreService = CoreDataModule.getInstance().getCoreDataService();
            // The class name is read once, and the same class is used for every element of this
            // load.
            String className = coreService.personaClassName;
            for (int i = 0; i < arrayLength; i++) {
                JSONObject jsonData = fromWebData.optJSONObject(i);
                Persona persona = null;
                if (className == null) {
                    persona = new Persona(jsonData);
                } else {
                    persona = this.createPersonaObject(className, jsonData);
                }
                // Only the reflective path can yield null, in which case the element is dropped.
                if (persona  != null) {
                    add(persona);
                }
            }
        }


        /** Instantiate the named persona subclass; returns null on failure. */
        private Persona createPersonaObject(String className, JSONObject data) {
            // The named class must be a Persona subclass with a public constructor taking a
            // JSONObject. Any failure, including a bad cast or an exception inside that
            // constructor, is logged and returns null.
            Persona persona = null;

            try {
                Class<?> personaClass = Class.forName(className);
                Constructor<?> cons = personaClass.getConstructor(JSONObject.class);
                persona = (Persona)cons.newInstance(data);
            } catch (Exception e) {
                Log.e("Persona", "Could not create persona of class " + className, e);
            }

            return persona;
        }


    }
}
