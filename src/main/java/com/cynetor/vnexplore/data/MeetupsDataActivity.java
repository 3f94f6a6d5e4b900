/*
 * Keeps at most one current meetup, a place plus a set of participant contacts, in memory and
 * mirrors it as a JSON string in Settings. activate parses the stored string back through
 * MeetUp.create, which calls MeetupContact.createFromJSON for each participant. addMeetUp and
 * removeMeetUp change Settings and the in-memory field together. deactivate drops only the
 * in-memory copy and leaves Settings as it is. The static instance is set by initInstance and
 * cleared by clearInstance, and getInstance returns null outside that window.
 */
package com.cynetor.vnexplore.data;

import android.app.Application;

import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetupsDataActivity extends DataActivity {

    // Singleton instance
    protected static MeetupsDataActivity g_Instance = null;

    /**
     * Parsed copy of the stored meetup; null until activate finds one, and after deactivate or
     * removeMeetUp.
     */
    private MeetUp meetUp;

    public static MeetupsDataActivity initInstance(Application context)
    {
        // Replaces any earlier instance without deactivating it.
        g_Instance = new MeetupsDataActivity(context);
        return (g_Instance);
    }

    public static void clearInstance()
    {
        g_Instance = null;
    }

    public static MeetupsDataActivity getInstance()
    {
        return (g_Instance);
    }

    private MeetupsDataActivity(Application context)
    {
        super(context);
    }

    // DataActivity methods
    @Override
    public void activate()
    {
        super.activate();

        // A null stored string means no meetup is loaded; malformed JSON is logged and leaves
        // this.meetUp as it was.
        String meetUp = Settings.getInstance().getMeetUp();
        if (meetUp != null){

            try {
                JSONObject meetUpJson = new JSONObject(meetUp);
                this.meetUp = MeetUp.create(meetUpJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // Only the cached object is dropped; the Settings entry remains for a later activate to
        // parse again.
        this.meetUp = null;
    }

    public void addMeetUp(MeetUp meetUp){

        // Settings keeps a serialized snapshot while the field keeps the caller's object, so later
        // edits to that object reach storage only through another addMeetUp. A null argument
        // throws NullPointerException here.
        Settings.getInstance().setMeetUp(meetUp.toJSON());
        this.meetUp = meetUp;

    }

    public void removeMeetUp(){

        Settings.getInstance().setMeetUp(null);
        this.meetUp = null;

    }

    public MeetUp getMeetUp(){

        return this.meetUp;

    }

    //region MeetUp class
    public static class MeetUp
    {
        public String id;
        public String poiId;
        public String poiName;

        public Set<MeetupsDataActivity.MeetupContact> participants;

        public MeetUp(String id, String poiId, String poiName, Set<MeetupsDataActivity.MeetupContact> participants)
        {
            // The empty set is replaced two lines below, so participants is the caller's own set,
            // null included.
            this.participants = new HashSet<>();

            this.id = id;
            this.poiId = poiId;
            this.poiName = poiName;
            this.participants = participants;
        }

        /**
         * Each key is put in its own try, so a failure on one does not lose the others, and null
         * strings become JSON null. Participants are stored as JSON strings, not nested objects,
         * and the key is left out when the set is null or empty. For example, id "7", poiName
         * "Cafe" and one contact give
         * {"id":"7","poi_id":null,"poi_name":"Cafe","participants":["{\"name\":\"Ann\",...}"]}.
         */
        public String toJSON()
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                jsonObject.put("id", (id != null ? id : JSONObject.NULL));
            }
            catch (Exception e){}

            try
            {
                jsonObject.put("poi_id", (poiId != null ? poiId : JSONObject.NULL));
            }
            catch (Exception e){}

            try
            {
                jsonObject.put("poi_name", (poiName != null ? poiName: JSONObject.NULL));
            }
            catch (Exception e){}

            try
            {
                if (participants != null && participants.size() > 0)
                {
                    JSONArray participantsArray = new JSONArray ();

                    for (Iterator itr = participants.iterator (); itr.hasNext();) {

                        MeetupsDataActivity.MeetupContact meetUpContact = (MeetupsDataActivity.MeetupContact) itr.next();

                        participantsArray.put(meetUpContact.toJSON());
                    }

                    if (participantsArray.length() > 0){
                        jsonObject.put("participants", participantsArray);
                    }
                }
            }
            catch (Exception e){}

            return jsonObject.toString();
        }

        public static MeetUp create(JSONObject data)
        {
            MeetUp up = null;

            if (data != null)
            {
                // An explicit JSON null maps back to null, while an absent key gives optString's
                // empty string instead.
                String meetUpId = data.opt("id") == JSONObject.NULL ? null : data.optString("id");
                String poiId = data.opt("poi_id") == JSONObject.NULL ? null : data.optString("poi_id");
                String poiName = data.opt("poi_name") == JSONObject.NULL ? null : data.optString("poi_name");

                Set<MeetupsDataActivity.MeetupContact> participants = new HashSet<>();

                // Entries are parsed as text, which matches the strings toJSON writes. An entry
                // that fails to parse is logged and skipped, so the set can end up smaller than
                // the array.
                if (data.has("participants"))
                {
                    JSONArray participantsArray = data.optJSONArray("participants");
                    if (participantsArray != null && participantsArray.length() > 0)
                    {
                        for (int i=0; i < participantsArray.length(); i++) {

                            JSONObject meetUpJson = null;
                            try {
                                meetUpJson = new JSONObject(participantsArray.getString(i));

                                MeetupsDataActivity.MeetupContact currentContact = MeetupsDataActivity.MeetupContact.createFromJSON(meetUpJson);
                                participants.add(currentContact);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                // Non-null data always yields a MeetUp, with an empty participant set when the key
                // is missing or empty; null data returns null.
                up = new MeetUp(meetUpId, poiId, poiName, participants);
            }

            return up;
        }

    }
    //endregion MeetUp class

    //region MeetupContact class
    public static class MeetupContact
    {

        public String name;
        public String contact;
        public int type;

        public MeetupContact(String name, String contact, int type)
        {
            this.name = name;
            this.contact = contact;
            this.type = type;
        }

        public String toJSON()
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                jsonObject.put("name", (name != null ? name : JSONObject.NULL));
            }
            catch (Exception e){}

            try
            {
                jsonObject.put("contact", (contact != null ? contact : JSONObject.NULL));
            }
            catch (Exception e){}

            try
            {
                jsonObject.put("type", type);
            }
            catch (Exception e){}

            return jsonObject.toString();
        }

        public static MeetupContact createFromJSON(JSONObject data)
        {
            MeetupContact contact = null;

            if (data != null)
            {
                String name = data.opt("name") == JSONObject.NULL ? null : data.optString("name");
                String contactString = data.opt("contact") == JSONObject.NULL ? null : data.optString("contact");
                // A missing or non-numeric type reads as 0, which equals FaceBookContact.
                int type = data.optInt("type");

                contact = new MeetupContact(name, contactString, type);
            }

            return contact;
        }


        /**
         * Builds a contact from an object's text, prefixing that text with "088" for the contact
         * field. An Integer becomes a FaceBookContact and anything else a PhoneContact, so 42
         * gives name "42", contact "08842" and type 0. A null object throws NullPointerException.
         */
        public static MeetupContact create(Object object){

            int type = ContactType.PhoneContact;

            if (object instanceof Integer){
                type = ContactType.FaceBookContact;
            }

            return new MeetupContact(object.toString(), "088" + object.toString(), type);
        }

        /**
         * Int codes held in MeetupContact.type and written to JSON as plain numbers.
         */
        public static class ContactType {

            public final static int Unknown = -1;
            public final static int FaceBookContact = 0;
            public final static int PhoneContact = 1;

        }

    }
    //endregion MeetupContact class

}
