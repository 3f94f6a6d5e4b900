/*
 * Represents one venue parsed from a JSON object and decides whether the device is currently at
 * it. load reads every field with fallbacks and attaches each persona from the Personas singleton
 * whose venue names include this venue's display name. isInVenueZone first compares the current
 * GPS fix against a centre point and threshold, then the device IP against the venue's local
 * addresses, and records which test matched in the Venues singleton. The nested GPS, Point and
 * PolygonLocation types parse sub-objects. Venue.List builds venues from a JSON array, optionally
 * through a configured class name, and finds the first venue containing given coordinates.
 */
package com.cynetor.vnlocationservice.venues;

import android.location.Location;

import com.cynetor.vncoredata.BaseEntity;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.IPAddresses;
import com.cynetor.vnlocationservice.personas.Persona;
import com.cynetor.vnlocationservice.personas.Personas;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Venue extends BaseEntity implements Serializable
{
    private String uuid;

    /**
     * Set through setCode from the "code" key, falling back to -100 when the key is absent or not
     * numeric.
     */
    protected int code;
    /**
     * The display name from "display_name"; personas are matched against this value, not against
     * venueName, which comes from "name".
     */
    private String name;
    private String venueName;
    private String imageUrl;
    private GPS gpsLocation;
    /**
     * Parsed from one comma-separated string and compared by exact string equality in
     * isInVenueZone(String).
     */
    private java.util.List<String> ipAddresses;
    private String address;
    private String privacyPolicy;
    private String termsOfService;
    private String venueRules;
    private java.util.List<PolygonLocation> meridianMapsLocation;
    private String orderAheadStandUuid;
    private String intermissionStandUuid;
    private boolean canOrderFoodConcessions;
    private boolean canOrderFoodDelivery;
    private boolean canOrderAhead;
    private boolean canOrderIntermission;
    private boolean allowCartPromoCode;
    private boolean fmHasMenuImages;
    private boolean fmHasMenuDetailImages;
    public boolean isDefault;
    /**
     * After a load with non-null data this list is non-empty, because an empty list is replaced by
     * the single entry "gps".
     */
    private java.util.List<String> locationDeterminers;
    private boolean standUsesSeatLocation;
    /**
     * Stays null unless at least one persona matches, so callers of getPersonas must handle null.
     */
    private Persona.List personas;
    /**
     * Never set by load; only setPersona changes it.
     */
    private Persona currentPersona;

    /**
     * super(data) runs before load, so when a subclass overrides load, the override runs before
     * that subclass's own field initializers.
     */
    public Venue(JSONObject data)
    {
        super(data);
        load(data);
    }

    protected void load(JSONObject data)
    {
        // With null data every field keeps its Java default, including a null locationDeterminers
        // list.
        if (data != null)
        {
            String uuid = data.optString("uuid");
            int code = data.optInt("code", -100);
            String name = data.optString("display_name");
            String venueName = data.optString("name");
            String address = data.optString("display_address");
            String privacyPolicy = data.optString("privacy_policy");
            String termsOfService = data.optString("terms_of_service");
            String venueRules = data.optString("venue_rules");
            String imageUrl = data.optString("venue_image_url");

            GPS gpsLocation = null;
            // Without a "gps" object gpsLocation stays null, and the coordinate check then always
            // returns false.
            JSONObject gpsData = data.optJSONObject("gps");
            if (gpsData != null)
            {
                gpsLocation = GPS.fromJSON(gpsData);
            }

            java.util.List<PolygonLocation> meridianMapsLocation = null;
            JSONArray meridianMapsLocationData = data.optJSONArray("meridian_maps");

            // An absent "meridian_maps" leaves the list null while an empty array gives an empty
            // list; a non-object entry yields a null PolygonLocation, which is still added.
            if(meridianMapsLocationData != null)
            {
                JSONObject jsonPolygonLocation;
                meridianMapsLocation = new ArrayList<>();
                PolygonLocation polygonLocation;
                for (int i = 0; i < meridianMapsLocationData.length(); i++ )
                {
                    jsonPolygonLocation = meridianMapsLocationData.optJSONObject(i);
                    polygonLocation = PolygonLocation.fromJSON(jsonPolygonLocation);
                    meridianMapsLocation.add(polygonLocation);
                }
            }

            java.util.List<String> ipAddresses = Utils.JSON.optList(data.optString("local_ip_addresses"), ",");
            java.util.List<String> locationDeterminers = Utils.JSON.optList(data.optJSONArray("location_determiners"));
            // Falls back to GPS-only detection when the JSON lists no determiners.
            if (locationDeterminers.size() == 0)
            {
                locationDeterminers.add("gps");
            }
            // The explicit null fallback makes a missing stand uuid null instead of the empty
            // string that org.json optString returns by default.
            String orderAheadStandUuid = data.optString("order_ahead_stand_uuid",null);
            String intermissionStandUuid = data.optString("intermission_stand_uuid",null);
            Boolean isDefault = data.optBoolean("default_venue", false);
            // These flags use optBoolean without a default, so a missing or non-boolean value
            // becomes false.
            Boolean canOrderFoodConcessions = data.optBoolean("can_order_food_concessions");
            Boolean canOrderFoodDelivery = data.optBoolean("can_order_food_delivery");
            Boolean canOrderAhead = data.optBoolean("can_order_ahead", false);
            Boolean canOrderIntermission = data.optBoolean("can_order_intermission", false);
            Boolean allowCardPromoCode = data.optBoolean("allow_cart_promo_code");
            // Set data
            this.uuid = uuid;
            this.name = name;
            this.venueName = venueName;
            this.setCode(code);
            this.gpsLocation = gpsLocation;
            this.ipAddresses = ipAddresses;
            this.imageUrl = imageUrl;
            this.address = address;
            this.privacyPolicy = privacyPolicy;
            this.termsOfService = termsOfService;
            this.venueRules = venueRules;
            this.meridianMapsLocation = meridianMapsLocation;
            this.orderAheadStandUuid = orderAheadStandUuid;
            this.intermissionStandUuid = intermissionStandUuid;
            this.isDefault = isDefault;
            this.locationDeterminers = locationDeterminers;
            this.canOrderFoodConcessions = canOrderFoodConcessions;
            this.canOrderFoodDelivery = canOrderFoodDelivery;
            this.canOrderAhead = canOrderAhead;
            this.canOrderIntermission = canOrderIntermission;
            this.allowCartPromoCode = allowCardPromoCode;

            // Unlike the other flags, the two menu-image flags default to true when absent.
            this.fmHasMenuImages = data.optBoolean("fm_has_menu_images" , true);
            this.fmHasMenuDetailImages = data.optBoolean("fm_has_menu_detail_images" , true);
            this.standUsesSeatLocation = data.optBoolean("stand_uses_seat_location");
            // When the Personas singleton or its list doesn't exist yet, personas stays null.
            // Matching personas are appended, so calling load again on the same object adds them a
            // second time.
            if (Personas.getInstance() != null) {
                Persona.List personaList = Personas.getInstance().getPersonas();
                if (personaList != null) {
                    for (Persona persona : personaList) {
                        if (persona.getVenueNames().contains(this.name)) {
                            if (this.personas == null) {
                                this.personas = new Persona.List();
                            }
                            this.personas.add(persona);
                        }
                    }
                }
            }
        }
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

    public String getName()
    {
        return name;
    }

    public String getVenueName() { return venueName; }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public GPS getGpsLocation()
    {
        return gpsLocation;
    }

    public java.util.List<String> getIpAddresses()
    {
        return ipAddresses;
    }

    public String getAddress()
    {
        return address;
    }

    public String getPrivacyPolicy()
    {
        return privacyPolicy;
    }

    public String getTermsOfService()
    {
        return termsOfService;
    }

    public String getVenueRules()
    {
        return venueRules;
    }

    public java.util.List<PolygonLocation> getMeridianMapsLocation()
    {
        return meridianMapsLocation;
    }

    public String getOrderAheadStandUuid()
    {
        return orderAheadStandUuid;
    }

    public String getIntermissionStandUuid()
    {
        return intermissionStandUuid;
    }

    public boolean isCanOrderAhead()
    {
        return canOrderAhead;
    }

    public boolean isCanOrderFoodDelivery()
    {
        return canOrderFoodDelivery;
    }

    public boolean isCanOrderIntermission()
    {
        return canOrderIntermission;
    }

    public boolean isCanOrderFoodConcessions()
    {
        return canOrderFoodConcessions;
    }

    public boolean isAllowCartPromoCode()
    {
        return allowCartPromoCode;
    }

    public boolean getFmHasMenuImages()
    {
        return fmHasMenuImages;
    }

    public boolean getFmHasMenuDetailImages() {
        return fmHasMenuDetailImages;
    }

    public java.util.List<String> getLocationDeterminers()
    {
        return locationDeterminers;
    }

    public boolean isStandUsesSeatLocation() {
        return standUsesSeatLocation;
    }

    public Persona.List getPersonas() { return personas; }

    public Persona getPersona() { return currentPersona; }

    /**
     * Venues.setCurrentVenuePersona sets this on the current venue and then notifies listeners.
     */
    public void setPersona(Persona persona) {
        currentPersona = persona;
    }

    //Checks the current GPS location first, then the current IP address
    public boolean isInVenueZone()
    {
        boolean rc = false;
        // The GPS test runs only when "gps" is among the determiners; otherwise control goes
        // straight to the IP test.
        boolean hasGpsDeterminer = this.locationDeterminers.contains("gps");
        Location location = CoreLocationManager.getInstance().getLocation();
        // A GPS match wins and stores "GPS" as the reason. The IP test still runs when GPS is
        // configured but there is no fix or the fix lies outside. When neither matches, the reason
        // already stored in Venues is left unchanged.
        if (hasGpsDeterminer && location != null && isInVenueZone(location.getLatitude(), location.getLongitude()))
        {
            Venues.getInstance().setReasonInsideVenueDetected("GPS");
            rc = true;
        }
        else
        {
            // The IP test is not gated by locationDeterminers, so it applies whatever determiners
            // the venue lists.
            String ip = IPAddresses.getInstance().getIpAddress();
            if (ip != null && isInVenueZone(ip))
            {
                Venues.getInstance().setReasonInsideVenueDetected("WIFI_IP");
                rc = true;
            }
        }
        return rc;
    }

    //Checks if the given lat and long is inside the venue zone
    protected boolean isInVenueZone(double lat, double lng)
    {
        boolean rc = false;
        if (gpsLocation != null)
        {
            // Check GPS
            double vLat = gpsLocation.getLat();
            double vLong = gpsLocation.getLng();
            double vThreshold = gpsLocation.getThreshold();

            // The distance is scaled by 1000 before it is compared with the threshold, and the
            // boundary counts as inside. For example, a result of 0.25 becomes 250 and is inside
            // for a threshold of 300. A NaN threshold from missing JSON never compares true.
            double distanceMeters = Utils.Location.getDistance(vLat, vLong, lat, lng) * 1000.0;
            rc = (distanceMeters <= vThreshold);
        }
        return rc;
    }

    protected boolean isInVenueZone(String ip)
    {
        boolean rc = false;
        // An empty ip returns false without scanning the list.
        if (Utils.Str.lenght(ip) != 0)
        {
            // The scan stops at the first exact match.
            for (String ipAddr : this.ipAddresses)
            {
                if (Utils.Str.equals(ipAddr, ip))
                {
                    rc = true;
                    break;
                }
            }
        }
        return rc;
    }


    public boolean hasLocationDependentServiceType() {
        return true;
    }

    /**
     * Splits the terms text into lines and wraps them as {"content":[{"text":...},...]}. It
     * returns null when the terms are empty.
     */
    public JSONObject getTermsOfServiceAsJson(){
        String tos = getTermsOfService();
        JSONObject ret = null;
        if(!Utils.Str.isEmpty(tos)){
            java.util.List<Map<String, Object>> termsL = new ArrayList<Map<String, Object>>();
            // CRLF is tried first, and LF is used when that gives at most one piece. For "a\nb",
            // the CRLF split gives one item, so the LF split gives "a" and "b". Java's split drops
            // trailing empty strings.
            String[] items = tos.split("\\r\\n");
            if ((items == null) || (items.length <= 1))
            {
                items = tos.split("\\n");
            }
            for (String item : items) {
                Map<String, Object> item1 = new HashMap<String, Object>();
                item1.put("text", item);
                termsL.add(item1);
            }
            ret = new JSONObject();
            try {
                ret.put("content", termsL);
            } catch (JSONException ex) {
                // On failure the stack trace is printed and an object without "content" is
                // returned.
                ex.printStackTrace();
            }

        }
        return ret;
    }


    public static class Point implements Serializable
    {
        public double x;
        public double y;

        public Point(double x, double y)
        {
            this.x = x;
            this.y = y;
        }

        public static Point fromJSON(JSONObject data)
        {
            Point rc = null;
            if (data != null)
            {
                // org.json optDouble returns NaN for a missing or non-numeric coordinate.
                double x = data.optDouble("x");
                double y  = data.optDouble("y");

                rc = new Point(x, y);
            }

            return rc;
        }

        public static class List extends ArrayList<Point>
        {
            private final static long serialVersionUID = 1;

            public List()
            {

            }

            protected List(JSONArray list)
            {
                this.load(list);
            }

            /**
             * A null array gives a null list rather than an empty one.
             */
            public static List fromJSON(JSONArray list)
            {
                return list != null ? new List(list) : null;
            }

            protected void load(JSONArray list)
            {
                // load replaces the contents, and non-object entries are skipped rather than
                // stored as null.
                this.clear();

                int count = list != null ? list.length() : 0;
                for (int i=0;i<count;i++)
                {
                    JSONObject jsonData = list.optJSONObject(i);
                    Point point = null;
                    if (jsonData != null)
                    {
                        point = Point.fromJSON(jsonData);
                    }

                    if (point != null)
                    {
                        this.add(point);
                    }
                }
            }
        }
    }

    public static class PolygonLocation implements Serializable
    {
        public String mapId;
        public java.util.List<Point> points;

        public PolygonLocation(String uuid, java.util.List<Point> points)
        {
            this.mapId = uuid;
            this.points = points;
        }

        public static PolygonLocation fromJSON(JSONObject data)
        {
            PolygonLocation polygonLocation = null;
            if (data != null)
            {
                String id = data.optString("map_id");
                double y  = data.optDouble("y");
                // points is null when the "points" key is absent.
                java.util.List<Point> points = Point.List.fromJSON(data.optJSONArray("points"));

                polygonLocation = new PolygonLocation(id, points);
            }

            return polygonLocation;
        }
    }

    public static class GPS implements Serializable
    {
        private double lat;
        private double lng;
        private double threshold;

        public GPS(double lat, double lng, double threshold)
        {
            this.lat = lat;
            this.lng = lng;
            this.threshold = threshold;
        }

        public double getLat()
        {
            return lat;
        }

        public double getLng()
        {
            return lng;
        }

        public double getThreshold()
        {
            return threshold;
        }

        /**
         * The longitude is read from the "long" key. Missing keys become NaN, and a NaN threshold
         * makes every distance comparison false.
         */
        public static GPS fromJSON(JSONObject data)
        {
            GPS gps = null;
            if (data != null)
            {
                double lat = data.optDouble("lat");
                double lng = data.optDouble("long");
                double threshold = data.optDouble("distance_threshold");

                gps = new GPS(lat, lng, threshold);
            }

            return gps;
        }
    }

    public static class List extends ArrayList<Venue>
    {
        private final static long serialVersionUID = 1;

        public List()
        {

        }

        protected List(JSONArray list)
        {
            this.load(list);
        }

        public static List fromJSON(JSONArray list)
        {
            List newList = null;
            if (list != null)
            {
                newList = new List(list);
            }

            return newList;
        }

        protected void load(JSONArray list)
        {
            this.clear();

            int count = (list != null) ? list.length() : 0;
            // With no configured class name each entry becomes a plain Venue; otherwise
            // createVenueObject builds the named class by reflection.
            CoreDataService coreService = CoreDataModule.getInstance().getCoreDataService();
            String className = coreService.venueClassName;

            for (int i=0; i< count; i++)
            {
                JSONObject jsonData = list.optJSONObject(i);
                Venue item = null;
                if (className == null) {
                    item = new Venue(jsonData);
                } else {
                    item = createVenueObject(className, jsonData);
                }
                // Entries whose construction returned null are dropped, so the list can be shorter
                // than the array.
                if (item != null)
                {
                    this.add(item);
                }
            }
        }

        /**
         * The named class needs a public constructor taking a JSONObject, and the instance must be
         * a Venue. Any exception, from a missing class to a failed cast, is swallowed and null is
         * returned.
         */
        private Venue createVenueObject(String className, JSONObject jsonData){
            Venue item = null;
            try {
                Class<?> cls = Class.forName(className);
                Constructor<?> constr = cls.getConstructor(JSONObject.class);
                item = (Venue) constr.newInstance((Object) jsonData);
            } catch(Exception e){

            }
            return item;
        }

        /**
         * Returns the first venue, in list order, whose GPS zone contains the point, so list order
         * decides overlapping zones. It returns null when none matches. Determiners and IP
         * addresses play no part.
         */
        public Venue getVenueByGPS(double latitude, double longitude)
        {
            Venue rcVenue = null;
            for (Venue venue : this)
            {
                boolean isInside = venue.isInVenueZone(latitude, longitude);
                if (isInside)
                {
                    rcVenue = venue;
                    break;
                }
            }

            return rcVenue;
        }
    }
}
