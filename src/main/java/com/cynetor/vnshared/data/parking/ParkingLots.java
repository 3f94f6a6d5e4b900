/*
 * Loads the parking-lot catalogue, caches the raw JSON in Storage, and answers lookups by lot
 * uuid, by sublot name, and for the placeholder unknown lot. The singleton starts from the stored
 * copy in initFromStorage, fetches over the network on the first online init or on refresh, and
 * swaps in the new List when the request's listener fires. The nested List parses hits into
 * ParkingLot objects and builds a uuid map. Each ParkingLot carries its directions, sublot names,
 * image specs and colour. m_Request is non-null only while a fetch is in flight.
 */
package com.cynetor.vnshared.data.parking;

import android.app.Application;
import android.graphics.Color;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingLots extends DataActivity {

    protected static ParkingLots g_Instance = null;

    /**
     * Set when a fetch is queued and reset in didLoadLots; refreshLots checks it to avoid starting
     * a second fetch.
     */
    protected com.android.volley.Request<?> m_Request = null;

    /**
     * The last successfully parsed list, from storage or from the network; a failed fetch leaves
     * the previous list in place.
     */
    protected List m_List = null;

    
    // ------------------------------------------------------------------------
    // ParkingType

    
    public interface ParkingType {
        public int fromString(String color);
        public String getName(int color);
        public int getHeadingImageId(int color);
        public int getListImageId(int color);
        public int getCardImageId(int color);
        public int getColor(int color);
    }

    
    // -------------------------------------------------------------------------
    // ConfigImageSpec


    public static class ConfigImageSpec {
        
        /**
         * Stays 0.0 when the spec has no "size-ratio" object or neither of its parts is positive.
         */
        private double heightRatio;
        private String url;
        private JSONObject data;


        public ConfigImageSpec(JSONObject json) {
            // Keeps the raw object, even null, so getData returns exactly what was passed in.
            data = json;
            
            if (data != null) {
                url = data.optString("url");
                JSONObject sizeRatio = data.optJSONObject("size-ratio");
                if (sizeRatio != null) {
                    // optDouble returns NaN for a missing key, and NaN > 0 is false, so a missing
                    // "h" falls through to "w".
                    double h = sizeRatio.optDouble("h");
                    if (h > 0) {
                        heightRatio = h;
                    } else {
                        double w = sizeRatio.optDouble("w");
                        if (w > 0) {
                            // Only the width part is inverted: a "w" of 2 gives a ratio of 0.5.
                            heightRatio = (1 / w);
                        }
                    }
                }
            }
        }
        
        
        public String getAbsoluteUrl() {
            return "";
        }
        
        
        // ---------------------------------------------------------------------
        // GET/SET

        
        public void setHeightRatio(double h) {
            heightRatio = h;
        }
        
        
        public void setUrl(String s) {
            url = s;
        }

        
        public String getUrl() {
            return url;
        }


        public double getHeightRatio() {
            return heightRatio;
        }

        
        public JSONObject getData() {
            return data;
        }

    }
    
    
    // -------------------------------------------------------------------------
    // ParkingLotDirection
    
    
    public static class ParkingLotDirection {
        
        private String label;
        private String mapUrl;
        private String overlay;
        
        
        /**
         * load has no null check of its own, so construction goes through fromJSON, which returns
         * null for null input.
         */
        protected ParkingLotDirection(JSONObject json) {
            load(json);
        }
        
        
        protected static ParkingLotDirection fromJSON(JSONObject json) {
            return (json != null) ? new ParkingLotDirection(json) : null;
        }
        
        
        /**
         * optString gives empty strings, not null, for missing keys.
         */
        protected void load(JSONObject json) {
            label = json.optString("label");
            mapUrl = json.optString("map_url");
            overlay = json.optString("overlay");
        }
        
            
        // ---------------------------------------------------------------------
        // GET
        
        
        public String getLabel() {
            return label;
        }
        
        
        public String getMapUrl() {
            return mapUrl;
        }


        public String getOverlay() {
            return overlay;
        }

        
        public static class List extends ArrayList<ParkingLotDirection> {

            private static final long serialVersionUID = 1L;
            
            
            protected List() {}
            
            
            protected List(JSONArray json) {
                load(json);
            }
            
            
            public static List fromJSON(JSONArray json) {
                return (json != null) ? new List(json) : null;
            }
            
            
            protected void load(JSONArray json) {
                clear();
                
                int n = (json != null) ? json.length() : 0;
                for (int i = 0; i < n; ++i) {
                    // Null or non-object entries are skipped, so the list can be shorter than the
                    // array.
                    ParkingLotDirection lot = ParkingLotDirection.fromJSON(json.optJSONObject(i));
                    if (lot != null) {
                        add(lot);
                    }
                }
            }
        }
    }
    
    
    // -------------------------------------------------------------------------
    // ParkingLot
    
    
    public static class ParkingLot {
        
        protected String lotUuid;
        protected String displayName;
        protected String shortDisplayName;
        /**
         * Null when the source has no "directions" array.
         */
        protected ParkingLotDirection.List directions;
        protected java.util.List<String> subLots;
        protected ConfigImageSpec listImageSpec;
        protected ConfigImageSpec detailImageSpec;
        protected ConfigImageSpec cardImageSpec;
        /**
         * Stays 0 when "hex_color" is absent or empty.
         */
        protected int color;
        
        
        protected ParkingLot(JSONObject json) {
            load(json);
        }


        protected static ParkingLot fromJSON(JSONObject json) {
            return (json != null) ? new ParkingLot(json) : null;
        }


        protected void load(JSONObject json) {
            // Each hit wraps the lot fields in its "_source" object.
            JSONObject source = json.optJSONObject("_source");
            lotUuid = source.optString("lot_uuid");
            displayName = source.optString("display_name");
            shortDisplayName = source.optString("short_display_name");
            directions = ParkingLotDirection.List.fromJSON(source.optJSONArray("directions"));
            // These sublot names are what getParkingLotByName searches.
            subLots = Utils.JSON.optList(source.optJSONArray("sublots"));
            // The image specs are created even from null sub-objects, so once load completes their
            // getters return objects.
            listImageSpec = new ConfigImageSpec(source.optJSONObject("list_block"));
            detailImageSpec = new ConfigImageSpec(source.optJSONObject("detail"));
            cardImageSpec = new ConfigImageSpec(source.optJSONObject("card"));
            
            String colorStr = source.optString("hex_color", null);
            if (Utils.Str.lenght(colorStr) > 0) {
                // Accepts the colour strings Color.parseColor understands, such as "#RRGGBB";
                // other text makes it throw IllegalArgumentException.
                this.color = Color.parseColor(colorStr);
            }
        }

        
        // ---------------------------------------------------------------------
        // GET
        
        
        public String getLotUuid() {
            return lotUuid;
        }


        public String getDisplayName() {
            return displayName;
        }

        
        public String getShortDisplayName() {
            return shortDisplayName;
        }

        
        public ParkingLotDirection.List getDirections() {
            return directions;
        }


        public java.util.List<String> getSubLots() {
            return subLots;
        }
        
        
        public ConfigImageSpec getListImageSpec() {
            return listImageSpec;
        }


        public ConfigImageSpec getDetailImageSpec() {
            return detailImageSpec;
        }


        public ConfigImageSpec getCardImageSpec() {
            return cardImageSpec;
        }


        public int getColor() {
            return color;
        }

        
    }
    

    // -------------------------------------------------------------------------
    // List

    
    public static class List extends ArrayList<ParkingLot> {
        
        private static final long serialVersionUID = 1L;


        /**
         * Fetches the lots with the user's OAuth provider; both parsed results and failures reach
         * the listener.
         */
        public static class Request extends OAuthJsonRequest<List> {

            public Request(String url, Response.Listener<List> listener) {
                super(
                    Method.GET,
                    url,
                    null,
                    User.getInstance().getUserAuthProvider(),
                    listener,
                    null);
            }
            

            @Override
            protected Response<List> parseNetworkResponse(NetworkResponse response) {
                
                Response<List> instance;
                
                try {
                    JSONObject lotsData = OAuthJsonRequest.parseResponseJsonObject(response);
                    if (lotsData != null) {
                        // The raw JSON is stored before parsing so initFromStorage can rebuild the
                        // same list on a later start.
                        Storage.getInstance().setData(Storage.DataType.PARKING_LOTS, lotsData.toString());
                    }
                    // When parseResponseJsonObject returns null, the response is still a success,
                    // carrying a null list.
                    instance = Response.success(List.fromJSON(lotsData), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    instance = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    instance = Response.error(new ParseError(je));
                }
                
                return instance;
            }
            

            @Override
            public void deliverError(VolleyError error) {
                // Errors are delivered as a null response, so didLoadLots still runs, clears
                // m_Request and keeps the previous list.
                deliverResponse(null);
            }
            
        }


        /**
         * Filled in load from every lot whose uuid is non-empty and is not the placeholder's.
         */
        protected Map<String, ParkingLot> lotsMap = new HashMap<String, ParkingLot>(); 
        
        /**
         * The placeholder lot that load removed from the list, or null if the response had none.
         */
        protected ParkingLot unknown = null;
        
        
        public List(JSONObject json) {
            load(json);
        }

        
        public static List fromJSON(JSONObject json) {
            return (json != null) ? new List(json) : null;
        }
        

        public void load(JSONObject json) {
            JSONObject hitsJson = (json != null) ? json.optJSONObject("hits") : null;
            JSONArray list = (hitsJson != null) ? hitsJson.optJSONArray("hits") : null;
            
            // A missing "hits" object or array at either level gives an empty list.
            int n = (list != null) ? list.length() : 0;
            for (int i = 0; i < n; ++i) {
                ParkingLot item = ParkingLot.fromJSON(list.optJSONObject(i));
                if (item != null) add(item);
            }

            // The map and the placeholder are rebuilt only after every hit has been added.
            lotsMap = new HashMap<String, ParkingLot>();
            unknown = null;
            
            // The all-zero uuid marks the placeholder lot for unknown locations
            for (int i = size() - 1; i >= 0; --i) {
                // Walking backwards lets remove(i) drop the placeholder without shifting entries
                // not yet visited. For duplicate uuids the lower index is put last and wins: with
                // the same uuid at indexes 0 and 2, the map ends on the lot at index 0.
                ParkingLot item = get(i);
                
                String uuid = item.getLotUuid();
                if (uuid != null) {
                    if (uuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // The matched lot is then reachable only through unknown, not through
                        // iteration or lotsMap.
                        unknown = item;
                        remove(i);
                    } else if (uuid.length() > 0) {
                        lotsMap.put(uuid, item);
                    }
                }
            }
        }
        
    }
    

    public ParkingLots(Application application) {
        super(application);
    }

    
    // -------------------------------------------------------------------------
    // ACTIVATION

    
    @Override
    public void activate() {
        super.activate();
    }

    
    @Override
    public void deactivate() {
        super.deactivate();
    }

    
    // -------------------------------------------------------------------------
    // INIT

    
    @Override
    public void initFromStorage() {
        super.initFromStorage();
        
        // Loads only when the superclass has not already marked storage as succeeded; success here
        // means a list was parsed from the stored string.
        if (!m_StorageSucceeded) {
            loadLotsFromStorage();
            m_StorageSucceeded = (m_List != null);
        }
    }

    
    @Override
    public void initOnline(boolean firstInit) {
        super.initOnline(firstInit);
        
        if (firstInit) {
            // Status 2 is set when a fetch is queued, so a status above 1 skips this first-init
            // fetch.
            if (getStatus() <= 1) {
                loadLots();
            }
        }
    }

    
    // -------------------------------------------------------------------------
    // REFRESH


    @Override
    public void refresh() {
        super.refresh();
        refreshLots();
    }
    
    
    @Override
    public void clear() {
        super.clear();
        clearLots();
    }

    
    public void refreshLots() {
        // Skips when a fetch is already in flight or no auth provider is present.
        if ((m_Request == null) && canLoadLots()) {
            loadLots();
        }
    }
    
    
    private boolean canLoadLots() {
        return (User.getInstance().getUserAuthProvider() != null);
    }
    
    
    private void loadLotsFromStorage() {
        Object data = Storage.getInstance().getData(Storage.DataType.PARKING_LOTS);
        // Stored text that fails to parse is logged and leaves m_List unchanged.
        if (data != null && data instanceof String) {
            try {
                m_List = List.fromJSON(new JSONObject((String)data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    private void loadLots() {
        User.getInstance().getUserAuthProvider();

        Environments.Environment env = Environments.getInstance().getEnvironment();
        // Without an environment or a lots URL, nothing is queued and the status is left as it
        // was.
        String url = (env != null) ? env.getLotsUrl() : null;

        if (url != null) {
            if (m_Request != null) {
                // A fetch still in flight is cancelled, so Volley delivers only the newest request
                // to didLoadLots.
                m_Request.cancel();
            }
            
            m_Request = new List.Request(url, new Response.Listener<List>() {
                @Override
                public void onResponse(List response) {
                    didLoadLots(response);
                }
            });
            
            Requests.getInstance().getQueue().add(m_Request);
            setStatus(2);
        }
    }

    
    private void didLoadLots(List list) {
        m_Request = null;
        if (list != null) m_List = list;
        // After a null response, a previously held list still gives status 3, so 4 is set only
        // when no list is held.
        setStatus((m_List != null) ? 3 : 4);
    }

    
    private void clearLots() {
        if (m_List != null) {
            // Emptying the list before dropping the reference also empties any List a caller
            // obtained from getList.
            m_List.clear();
            m_List = null;
        }
    }

    
    public List getList() {
        return m_List;
    }
    
    
    public ParkingLot getParkingLotByUuid(String uuid) {
        // A null or unmatched uuid, or the placeholder's uuid, gives null.
        return (m_List != null) ? m_List.lotsMap.get(uuid) : null;
    }
    
    
    public ParkingLot getParkingLotByName(String displayName) {
        if (displayName != null && m_List != null) {
            // Matches the name exactly against each lot's sublot names, not its display name. The
            // first lot in list order wins, and the placeholder lot is never searched.
            for (ParkingLot lot: m_List) {
                java.util.List<String> subLots = lot.getSubLots();
                if (subLots != null) {
                    for (String item: subLots) {
                        if (item.equals(displayName)) {
                            return lot;
                        }
                    }
                }
            }
        }
        
        return null;
    }

    
    public ParkingLot getUnknownParkingLot() {
        return (m_List != null) ? m_List.unknown : null;
    }
    
    
    // -------------------------------------------------------------------------
    // INSTANCE
    
    
    public static ParkingLots initInstance(Application app) {
        // Each call replaces the shared instance; getInstance returns null until this runs and
        // again after clearInstance.
        g_Instance = new ParkingLots(app);
        return g_Instance;
    }


    public static void clearInstance() {
        g_Instance = null;
    }

    
    public static ParkingLots getInstance() {
        return g_Instance;
    }

}
