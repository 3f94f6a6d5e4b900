/*
 * Builds the requests this library sends to its content server, its locator server and a
 * directions server, and turns each reply into stored data or a result object. Each request class
 * passes a URL and an HTTP method to ServerRequest, supplies any form parameters through
 * appendNameValuePairs, turns the response stream into a message in parseResponse, and takes that
 * same message type in processMessage. Venue fetches parse protobuf replies and write them to
 * Database or LocatorDataCache. The locator requests come in order: the state request fills
 * InitializationState.locator with the mac address and sid that the location request puts in its
 * URL. The initialization request also rewrites the shared Globals venue, building, map and user
 * state.
 */
package com.weltazo.wflibrary.server;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.weltazo.android.locate.LocationEntity;
import com.weltazo.android.locate.LocatorDataCache;
import com.weltazo.wflibrary.analytics.AnalyticsEntity;
import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.GoogleOutdoorPath;
import com.weltazo.wflibrary.directions.GoogleOutdoorSegment;
import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPoint;
import com.weltazo.wflibrary.directions.OutdoorSegment;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider.LocationProviderType;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.MapState;
import com.weltazo.wflibrary.server.messages.FetchBuildingData.FetchedBuildingData;
import com.weltazo.wflibrary.server.messages.FetchCellData.FetchedCellData;
import com.weltazo.wflibrary.server.messages.FetchContentData.FetchedContentData;
import com.weltazo.wflibrary.server.messages.FetchInitializationData;
import com.weltazo.wflibrary.server.messages.FetchInitializationData.FetchedInitializationData;
import com.weltazo.wflibrary.server.messages.FetchLocatorData.FetchedLocatorData;
import com.weltazo.wflibrary.server.messages.FetchMapData.FetchedMapData;
import com.weltazo.wflibrary.server.messages.InitializationState;
import com.weltazo.wflibrary.server.messages.InitializationState.Locator;
import com.weltazo.wflibrary.utilities.DebugPreferences;
import com.weltazo.wflibrary.wifiscanner.BssidRssiPair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles contact with the server.
 */
public final class ServerRequestFactory {
    /**
     * Query suffix added to the protobuf fetch URLs and the initialize URL; the analytics upload
     * and connection test URLs go without it.
     */
    private final static String FORMAT = "?format=proto";

    /**
     * Most request classes are private, so callers get them through these factories; the
     * initialization and both locator factories return the concrete types, while the rest return
     * the ServerRequest type with the parsed message and result types filled in.
     */
    static FetchInitializationDataRequest createInitializationDataRequest(
            Iterable<BssidRssiPair> avgScanResult, double latitude, double longitude,
            double restrictedLatitude, double restrictedLongitude) {
        return new FetchInitializationDataRequest(avgScanResult, latitude, longitude,
                restrictedLatitude, restrictedLongitude);
    }

    static ServerRequest<FetchedBuildingData, Void> createBuildingDataRequest(long venueId) {
        return new FetchBuildingDataRequest(venueId);
    }

    static ServerRequest<FetchedCellData, Void> createCellDataRequest(long venueId) {
        return new FetchCellDataRequest(venueId);
    }

    static ServerRequest<FetchedMapData, Void> createMapDataRequest(long venueId) {
        return new FetchMapDataRequest(venueId);
    }

    static ServerRequest<FetchedLocatorData, Void> createLocatingDataRequest(Context context,
                                                                             long venueId) {
        return new FetchLocatorDataRequest(context, venueId);
    }

    static ServerRequest<FetchedContentData, Void> createContentDataRequest(long venueId) {
        return new FetchContentDataRequest(venueId);
    }

    static ServerRequest<String, Boolean> createConnectionCheckRequest() {
        return new WeltazoServerConnectionCheck();
    }

    static ServerRequest<Void, Void> createPostAnalyticsRequest(ArrayList<AnalyticsEntity> locations) {
        return new PostAnalyticsRequest(locations);
    }

    static ServerRequest<JSONObject, GoogleOutdoorPath> createGooglePathDataRequest(String pathName,
                                                                                    OutdoorPath path) {
        return new FetchGooglePathDataRequest(pathName, path);
    }

    static ServerLocatorStateRequest createServerLocatorStateRequest(Context context,
                                                                     InitializationState state) {
        return new ServerLocatorStateRequest(context, state);
    }

    static ServerLocatorLocationRequest createServerLocatorLocationRequest(
            Locator locator) {
        return new ServerLocatorLocationRequest(locator);
    }

    /**
     * GET request for a venue's buildings, whose protobuf reply is written to Database and yields
     * no result.
     */
    private static final class FetchBuildingDataRequest extends
            ServerRequest<FetchedBuildingData, Void> {

        FetchBuildingDataRequest(long venueId) {
            // The URL is built before the object exists, so a static helper is needed; venue 7
            // gives the server base followed by "7/buildings?format=proto".
            super(getFetchBuildingDataUrl(venueId), RequestType.HTTP_GET);
        }

        @Override
        protected final FetchedBuildingData parseResponse(InputStream dataStream) throws Exception {
            return FetchedBuildingData.parseFrom(dataStream);
        }

        @Override
        protected final Void processMessage(FetchedBuildingData buildingData) throws Exception {
            // The reply is only stored, so the result is always null.
            Database.insertBuildingData(buildingData);
            return null;
        }

        private static String getFetchBuildingDataUrl(long venueId) {
            String url = Globals.getServer() + venueId + "/buildings" + FORMAT;
            return url;
        }

        /**
         * A GET with no form parameters, so nothing is added.
         */
        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }
    }

    /**
     * GET request for a venue's cells, parsed as protobuf and written to Database.
     */
    private static final class FetchCellDataRequest
            extends ServerRequest<FetchedCellData, Void> {

        FetchCellDataRequest(long venueId) {
            super(getFetchCellDataUrl(venueId), RequestType.HTTP_GET);
        }

        @Override
        protected FetchedCellData parseResponse(InputStream dataStream) throws Exception {
            return FetchedCellData.parseFrom(dataStream);
        }

        @Override
        protected Void processMessage(FetchedCellData cellData) throws Exception {
            Database.insertCellData(cellData);
            return null;
        }

        private static String getFetchCellDataUrl(long venueId) {
            String url = Globals.getServer() + venueId + "/cells" + FORMAT;
            return url;
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }

    }

    /**
     * GET request for a venue's locator data, which replaces the cached entries for that venue
     * rather than going to Database.
     */
    private static final class FetchLocatorDataRequest
            extends ServerRequest<FetchedLocatorData, Void> {

        Context context;
        private final long venueId;

        FetchLocatorDataRequest(Context context, long venueId) {
            super(getFetchLocatorDataUrl(venueId), RequestType.HTTP_GET);
            this.venueId = venueId;
            // Keeping the application context means the request does not hold the caller's own
            // context while it waits; a null context throws here.
            this.context = context.getApplicationContext();
        }

        @Override
        protected FetchedLocatorData parseResponse(InputStream dataStream) throws Exception {
            return FetchedLocatorData.parseFrom(dataStream);
        }

        @Override
        protected Void processMessage(FetchedLocatorData message) throws Exception {
            // venueId is kept as a field because the cache is keyed by venue and the reply's list
            // is passed as it stands.
            LocatorDataCache.updateCache(context, venueId, message.getVenueLocatorDataList());
            return null;
        }

        private static String getFetchLocatorDataUrl(long venueId) {
            String url = Globals.getServer() + venueId + "/locator" + FORMAT;
            return url;
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }

    }

    /**
     * GET request for a venue's content; unlike the building and map requests it keeps venueId,
     * because insertContentData needs the venue alongside the message.
     */
    private static final class FetchContentDataRequest extends
            ServerRequest<FetchedContentData, Void> {

        private final long venueId;

        public FetchContentDataRequest(long venueId) {
            super(getFetchContentDataUrl(venueId), RequestType.HTTP_GET);
            this.venueId = venueId;
        }

        @Override
        protected FetchedContentData parseResponse(InputStream dataStream) throws Exception {
            return FetchedContentData.parseFrom(dataStream);
        }

        @Override
        protected Void processMessage(FetchedContentData contentData) throws Exception {
            Database.insertContentData(contentData, venueId);
            return null;
        }

        private static String getFetchContentDataUrl(long venueId) {
            String url = Globals.getServer() + venueId + "/content" + FORMAT;
            return url;
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {

        }
    }

    /**
     * GET request for a venue's maps, parsed as protobuf and written to Database.
     */
    private static final class FetchMapDataRequest
            extends ServerRequest<FetchedMapData, Void> {

        protected FetchMapDataRequest(long venueId) {
            super(getFetchMapDataUrl(venueId), RequestType.HTTP_GET);
        }

        @Override
        protected final FetchedMapData parseResponse(InputStream data) throws Exception {
            return FetchedMapData.parseFrom(data);
        }

        @Override
        protected final Void processMessage(FetchedMapData mapData) throws Exception {
            Database.insertMapData(mapData);
            return null;
        }

        private static String getFetchMapDataUrl(long venueId) {
            String url = Globals.getServer() + venueId + "/maps" + FORMAT;

            return url;
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }
    }

    /**
     * POST request that uploads a batch of analytics entries as one JSON form field and ignores
     * the server's reply.
     */
    private static class PostAnalyticsRequest
            extends ServerRequest<Void, Void> {

        /**
         * Filled once in the constructor and only turned into a string when the form parameters
         * are appended.
         */
        JSONObject holder = new JSONObject();

        PostAnalyticsRequest(ArrayList<AnalyticsEntity> locations) {

            // The venue is read from Globals.VENUE_ID when the request is built, so entries are
            // filed under whatever venue is current at that moment, not the venue they were
            // recorded in.
            super(getFetchAnalyticsUrl(Globals.VENUE_ID), RequestType.HTTP_POST);

            try {
                // The resulting body looks like
                // {"user_id":"demoUserID","scans":[{"map":3,"cell":12,"x":40,"y":7,"time":...}]},
                // with one scans entry per AnalyticsEntity in list order.
                holder.put("user_id", "demoUserID");
                JSONArray array = new JSONArray();
                for (AnalyticsEntity location : locations) {
                    JSONObject entry = new JSONObject();
                    entry.put("map", location.getMapId());
                    entry.put("cell", location.getCellId());
                    entry.put("x", location.getX());
                    entry.put("y", location.getY());
                    entry.put("time", location.getTime());
                    array.put(entry);
                }

                holder.put("scans", array);

            } catch (JSONException e) {
                // A JSON failure is only printed, so the request is still built and posts whatever
                // was put into holder before the failure.
                e.printStackTrace();
            }
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {

            // The whole payload goes as a single form field named analytics.
            nameValuePairs.add(new BasicNameValuePair("analytics", holder.toString()));
        }

        @Override
        protected Void parseResponse(InputStream dataStream) throws Exception {
            // The reply body is not read and the result is always null.
            return null;
        }

        @Override
        protected Void processMessage(Void v) throws Exception {
            return null;
        }

        private static String getFetchAnalyticsUrl(long venueId) {
            // No format suffix here, since the reply is not parsed as protobuf.
            String url = Globals.getServer() + venueId + "/upload_analytics";

            return url;
        }
    }

    /**
     * Returns the mac address sent to the locator server, letting debug preferences override the
     * Wi-Fi adapter's address.
     */
    private static String getMacAddress(Context context) {
        String macAddress;
        // The override applies only in debuggable builds and only when a non-null address is
        // stored; otherwise the code falls through to the Wi-Fi adapter.
        if (Globals.getDebuggable()) {
            DebugPreferences prefs = new DebugPreferences(context);
            macAddress = prefs.getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the address from the current Wi-Fi connection info.
        macAddress = wifiManager.getConnectionInfo().getMacAddress();
        return macAddress;
    }

    /**
     * GET to the locator server that registers this device for a venue and building and fills
     * state.locator with the location model, sid and refresh interval from the JSON reply.
     */
    static class ServerLocatorStateRequest extends ServerRequest<JSONObject, Void> {
        private final InitializationState state;
        private final String macAddress;

        ServerLocatorStateRequest(Context context, InitializationState state) {
            // The super call must come first, so the URL is built by a static helper that looks up
            // the mac address on its own; the constructor then reads it again for the field.
            super(getUrl(context, state), RequestType.HTTP_GET);
            this.state = state;
            this.macAddress = getMacAddress(context);
        }

        private static String getUrl(Context context, InitializationState state) {
            String macAddress = getMacAddress(context);

            // For mac address m, venue 5 and building 9 this yields the locator base followed by
            // "init/m/5/9/".
            return Globals.getLocatorServer() + "init/" + macAddress + "/" + state.venueId
                    + "/" + state.buildingId + "/";
        }

        @Override
        protected JSONObject parseResponse(InputStream dataStream) throws Exception {
            String json = StreamHelper.readString(dataStream);
            return new JSONObject(json);
        }

        @Override
        protected Void processMessage(JSONObject responseJson) throws Exception {
            // optString gives an empty string when "locmodel" is missing, and that empty string is
            // what LocationProviderType.parse receives.
            LocationProviderType type = LocationProviderType.parse(responseJson
                    .optString("locmodel"));
            // A fresh Locator replaces any earlier one, so values from a previous call do not
            // carry over.
            state.locator = new Locator(type);
            // The mac address is kept on the locator because ServerLocatorLocationRequest builds
            // its URL from it.
            state.locator.macAddress = this.macAddress;

            JSONObject engineData = responseJson.optJSONObject("enginedata");
            // Without "enginedata" the locator keeps its type and mac address but gets no sid or
            // refresh value.
            if (engineData != null) {
                state.locator.sid = engineData.optString("sid");
                // A missing "client_refresh" gives 0; otherwise the value is scaled by 1000, so 30
                // becomes 30000.
                state.locator.refresh = engineData.optLong("client_refresh") * 1000;
            }

            return null;
        }
    }

    /**
     * GET to the locator server for the device's current position, turned into a LocationEntity on
     * the nearest cell of the reported map.
     */
    static class ServerLocatorLocationRequest extends
            ServerRequest<JSONObject, LocationEntity> {

        ServerLocatorLocationRequest(
                Locator locator) {
            // The locator must already hold the mac address and sid set by
            // ServerLocatorStateRequest, since both go into the URL.
            super(getUrl(locator), RequestType.HTTP_GET);
        }

        private static String getUrl(Locator locator) {
            // For mac address m and sid s this yields the locator base followed by
            // "location/m/s/".
            return Globals.getLocatorServer() + "location/" + locator.macAddress + "/"
                    + locator.sid + "/";
        }

        @Override
        protected JSONObject parseResponse(InputStream dataStream) throws Exception {
            return new JSONObject(StreamHelper.readString(dataStream));
        }

        @Override
        protected LocationEntity processMessage(JSONObject response) throws Exception {
            JSONObject engineData = response.optJSONObject("enginedata");
            LocationEntity locationEntity = null;
            // With no "enginedata" in the reply the result is null.
            if (engineData != null) {
                // Coordinates are truncated toward zero, so 12.9 becomes 12; a missing value gives
                // NaN, which casts to 0.
                int x = (int)engineData.optDouble("x");
                int y = (int)engineData.optDouble("y");
                long mapid= engineData.optLong("mapId");
                // The cell is the one Database finds closest to the truncated point on that map; a
                // missing "mapId" gives map 0.
                long cellId = Database.getClosestCell(x, y, mapid);


                locationEntity = new LocationEntity(cellId, x, y, 1, mapid, 0, 1);
            }

            return locationEntity;
        }
    }

    /**
     * POST that sends position and averaged Wi-Fi scan results to the initialize endpoint, then
     * sets the current venue, building, map and user state in Globals from the reply and returns
     * them as an InitializationState.
     */
    static class FetchInitializationDataRequest
            extends
            ServerRequest<FetchedInitializationData, InitializationState> {

        /**
         * Action codes compared with the reply's getAction value in processMessage.
         */
        private final static int ACTION_NOT_SUPPORTED = 0;
        private final static int ACTION_FULL = 1;
        private final static int ACTTION_BASIC = 2;
        private final static int ACTION_OUTDOOR = 3;
        private final Iterable<BssidRssiPair> scanResults;
        /**
         * These initial values are always replaced by the constructor arguments.
         */
        private double latitude = 48.463417;
        private double longitude = -123.31252;
        private double restrictedLatitude;
        private double restrictedLongitude;

        public FetchInitializationDataRequest(Iterable<BssidRssiPair> avgScanResult,
                                              double latitude, double longitude, double restrictedLatitude,
                                              double restrictedLongitude) {
            // Everything sent travels as form parameters in appendNameValuePairs, so the URL
            // carries only the format suffix.
            super(getFetchInitializationDataUrl(), RequestType.HTTP_POST);
            this.scanResults = avgScanResult;
            this.latitude = latitude;
            this.longitude = longitude;
            this.restrictedLatitude = restrictedLatitude;
            this.restrictedLongitude = restrictedLongitude;
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
            nameValuePairs.add(new BasicNameValuePair("weltazoId", "demoTest"));
            // Numbers become text through string concatenation, so 48.5 is sent as "48.5".
            nameValuePairs.add(new BasicNameValuePair("latitude", latitude + ""));
            nameValuePairs.add(new BasicNameValuePair("longitude", longitude + ""));
            nameValuePairs.add(new BasicNameValuePair("restrictVenueLatitude", restrictedLatitude
                    + ""));
            nameValuePairs.add(new BasicNameValuePair("restrictVenueLongitude", restrictedLongitude
                    + ""));
            // The outdoor-data flag is always sent as "1".
            nameValuePairs.add(new BasicNameValuePair("useOutdoorData", "1"));
            
            // Each scan result becomes its own field, numbered from zero: bssid0, bssid1 and so
            // on, with the pair's toString as value; an empty scan adds none.
            int num = 0;

            for (BssidRssiPair bssidRssiPair : scanResults) {
                nameValuePairs
                        .add(new BasicNameValuePair("bssid" + num, bssidRssiPair.toString()));
                num++;
            }
        }

        @Override
        public FetchedInitializationData parseResponse(InputStream dataStream)
                throws Exception {

            return FetchInitializationData.FetchedInitializationData.parseFrom(dataStream);
        }

        @Override
        public InitializationState processMessage(FetchedInitializationData message) {
            // The action chooses how Globals are set; only the full and outdoor actions keep a
            // venue from the reply.
            switch (message.getAction()) {
                case ACTION_FULL:
                    Globals.VENUE_ID = message.getCurrentVenueId();
                    Globals.BUILDING_ID = message.getCurrentBuildingId();
                    Globals.MAP_ID = message.getCurrentMapId();
                    Globals.userState = MapState.INDOOR;
                    break;
                case ACTION_OUTDOOR:
                    // Outdoor keeps the venue but clears building and map to 0.
                    Globals.VENUE_ID = message.getCurrentVenueId();
                    Globals.BUILDING_ID = 0;
                    Globals.MAP_ID = 0;
                    Globals.userState = MapState.OUTDOOR;
                    break;
                case ACTION_NOT_SUPPORTED:
                // Action 0, action 2 and any unknown code all land here and mark the venue,
                // building and map as -1 and the state invalid.
                default:
                    Globals.VENUE_ID = -1;
                    Globals.BUILDING_ID = -1;
                    Globals.MAP_ID = -1;
                    Globals.userState = MapState.INVALID;
                    break;
            }

            // The whole reply is stored no matter which action came back, and only after Globals
            // have been updated.
            Database.insertInitializationData(message);
            InitializationState result = new InitializationState();
            // The returned ids are read back from Globals, so they match the values the switch
            // just wrote; the cell id comes straight from the reply.
            result.venueId = Globals.VENUE_ID;
            result.buildingId = Globals.BUILDING_ID;
            result.mapId = Globals.MAP_ID;
            result.cellId = message.getCurrentCellId();
            return result;
        }

        private static String getFetchInitializationDataUrl() {
            String url = Globals.getServer() + "initialize" + FORMAT;
            return url;
        }
    }

    /**
     * GET to the server's connection test endpoint, reporting true only when the reply text is
     * "true" in any letter case.
     */
    private static class WeltazoServerConnectionCheck extends ServerRequest<String, Boolean> {

        WeltazoServerConnectionCheck() {
            super(Globals.getServer() + "connection_test", RequestType.HTTP_GET);
        }

        @Override
        public String parseResponse(InputStream dataStream) throws Exception {
            // The start-of-input delimiter makes the whole stream one token; an empty stream has
            // no token and next() throws.
            return new Scanner(dataStream).useDelimiter("\\A").next();
        }

        @Override
        public Boolean processMessage(String message) throws Exception {
            // Comparison ignores case only, so "TRUE" passes but "true" with a trailing newline
            // does not.
            return message.equalsIgnoreCase("true");
        }

        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }

    }

    /**
     * GET to a directions server for a path's outdoor legs, turned into a GoogleOutdoorPath
     * holding one segment per step, named after the path and its start and end buildings.
     */
    private final static class FetchGooglePathDataRequest
            extends ServerRequest<JSONObject, GoogleOutdoorPath> {
        private static final String FETCH_GOOGLE_PATH_DATA_LOG_TAG = FetchGooglePathDataRequest.class.getSimpleName();
        private static final String WAYPOINT_SEPARATOR = "|";
        private static final String PARAM_WAYPOINTS = "waypoints";
        private static final String PARAM_DESTINATION = "destination";
        private static final String PARAM_ORIGIN = "origin";
        private static final String PARAM_MODE = "mode";
        private final OutdoorPath path;
        private final String name;

        public FetchGooglePathDataRequest(String name, OutdoorPath path) {
            super(getUrl(path), RequestType.HTTP_GET);
            this.name = name;
            this.path = path;
        }

        @Override
        protected JSONObject parseResponse(InputStream dataStream) throws Exception {
            return new JSONObject(StreamHelper.readString(dataStream));
        }

        @Override
        protected GoogleOutdoorPath processMessage(JSONObject json) throws Exception {
            GoogleOutdoorPath result = null;

            // getJSONArray throws when "routes" is missing; an empty array gives a null result.
            JSONArray routes = json.getJSONArray("routes");
            if (routes == null || routes.length() < 1) {
                // no route found
                return result;
            }
            // The path's first and last segments give the end points used to name the buildings;
            // an empty segment list throws here.
            List<OutdoorSegment> segments = this.path.getSegments();
            OutdoorPoint start = segments.get(0).getStartPoint();
            OutdoorPoint end = segments.get(segments.size() - 1).getEndPoint();


            String startBuilding = null;
            String endBuilding = null;


            // A map id above 0 marks an indoor point, whose building name comes from its map's
            // building; otherwise the name stays null.
            if (start.getMapId() > 0) {
                MapEntity startMap = Database.getMap(start.getMapId());
                startBuilding = Database.getBuilding(startMap.getBuildingId()).getName();
            }
            if (end.getMapId() > 0) {
                MapEntity endMap = Database.getMap(end.getMapId());
                endBuilding = Database.getBuilding(endMap.getBuildingId()).getName();
            }

            result = new GoogleOutdoorPath(name, startBuilding, endBuilding);

            // Only the first route is used, even when the reply holds several.
            JSONObject route = routes.getJSONObject(0);
            JSONArray legs = route.getJSONArray("legs");

            int legsCount = legs.length();
            // Steps from all legs go into one flat list, in leg order and then step order, so a
            // reply with legs of 3 and 2 steps gives 5 segments.
            for (int l = 0; l < legsCount; l++) {
                JSONObject leg = legs.getJSONObject(l);
                JSONArray steps = leg.getJSONArray("steps");

                int stepsCount = steps.length();
                for (int i = 0; i < stepsCount; i++) {
                    JSONObject step = steps.getJSONObject(i);
                    GoogleOutdoorSegment segment = parseSegment(step);
                    result.addGoogleSegment(segment);
                }
            }

            return result;
        }

        /**
         * Missing "lat" or "lng" gives NaN rather than an error.
         */
        private static OutdoorPoint parsePoint(JSONObject json) {
            double lat = json.optDouble("lat");
            double lng = json.optDouble("lng");
            return new OutdoorPoint(lat, lng);
        }

        /**
         * Builds one segment from a step: its decoded polyline, start and end points, instruction
         * text, duration and distance.
         */
        private static GoogleOutdoorSegment parseSegment(JSONObject json) {
            String points = json.optJSONObject("polyline").optString("points");
            List<OutdoorPoint> polyline = parsePolyline(points);

            JSONObject start = json.optJSONObject("start_location");
            JSONObject end = json.optJSONObject("end_location");

            OutdoorPoint startPoint = parsePoint(start);
            OutdoorPoint endPoint = parsePoint(end);

            String instruction = json.optString("html_instructions");
            // Duration and distance use the numeric "value" field of each object.
            long duration = json.optJSONObject("duration").optLong("value");
            int distance = json.optJSONObject("distance").optInt("value");

            GoogleOutdoorSegment result = new GoogleOutdoorSegment(startPoint, endPoint);
            result.setPolyline(polyline);
            result.setInstuction(instruction);
            result.setDistance(distance);
            result.setDuration(duration);

            return result;
        }

        // decodes an encoded polyline string into its points
        private static List<OutdoorPoint> parsePolyline(String encoded) {
            ArrayList<OutdoorPoint> polyline = new ArrayList<OutdoorPoint>();
            // index runs across the whole string and is shared by the latitude and longitude
            // reads, so each pass through the outer loop takes exactly one point.
            int index = 0;
            int len = encoded.length();
            // lat and lng hold running totals, because each encoded pair is a change from the
            // previous point, not an absolute position.
            int lat = 0, lng = 0;

            while (index < len) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 gives six bits: the low five carry data, and a value
                    // of 32 or more means another chunk follows; '?' gives 0 and ends the number
                    // at once.
                    b = encoded.charAt(index++) - 63;
                    // Chunks arrive lowest bits first, so each one is shifted 5 bits further left
                    // than the last.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit is the sign: result 4 decodes to 2, while result 5 decodes to ~2,
                // which is -3.
                int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // Totals are in units of 1e-5 degrees, so a total of 4846342 gives 48.46342.
                double realLat = lat / 1E5;
                double realLng = lng / 1E5;
                OutdoorPoint p = new OutdoorPoint(realLat, realLng);
                polyline.add(p);
            }

            return polyline;
        }

        /**
         * Builds the directions URL from the path's mode and its ';'-separated points: the first
         * becomes the origin, the last the destination and any between become '|'-joined
         * waypoints.
         */
        private static String getUrl(OutdoorPath path) {
            Uri.Builder urlBuilder = Uri.parse(Globals.getDirectionsServer() + "?sensor=false").buildUpon();
            urlBuilder.appendQueryParameter(PARAM_MODE, path.getMode().getValue());

            // split drops trailing empty strings, so "a;" yields one element and is rejected
            // below.
            String[] coords = path.getPoints().split(";");

            // the path needs at least two points to build a path from
            if (coords.length < 2) {
                throw new IllegalArgumentException("Not enough points to create path");
            }

            String start = null;
            String end = null;
            StringBuilder waypoints = new StringBuilder();

            // the only parameters that cannot be null are start and end, so
            // those are assigned if they exist. otherwise the rest are all
            // waypoints
            for (int i=0; i<coords.length; i++) {
                // For "a;b;c;d" this gives origin a, destination d and waypoints "b|c"; with only
                // two points waypoints stays empty.
                if (i == 0) {
                    start = coords[i];
                }
                else if (i == coords.length -1) {
                    end = coords[i];
                }
                // escape the last one so we don't have a dangling '|'
                else if (i == coords.length -2) {
                    waypoints.append(coords[i]);
                }
                else {
                    waypoints.append(coords[i]).append(WAYPOINT_SEPARATOR);
                }
            }
            // Uri.Builder encodes each value as it is added, so the raw coordinate text can go in
            // as it stands.
            urlBuilder.appendQueryParameter(PARAM_ORIGIN, start);
            urlBuilder.appendQueryParameter(PARAM_DESTINATION, end);
            urlBuilder.appendQueryParameter(PARAM_WAYPOINTS, waypoints.toString());

            String url = urlBuilder.build().toString();
            return urlBuilder.build().toString();
        }

        /**
         * All parameters travel in the URL query, so no form parameters are added.
         */
        @Override
        protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception {
        }
    }
}
