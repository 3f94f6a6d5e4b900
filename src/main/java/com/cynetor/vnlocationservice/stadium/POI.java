package com.cynetor.vnlocationservice.stadium;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A point of interest of the venue as the POI search service keeps it. The id is the indoor map
 * placemark id; the crowdedness is the last reported "green", "yellow" or "red".
 */
public class POI {

    private String identifier;
    private String name;
    private String mapId;
    private float x, y;
    private int walkupCrowdedness;

    /**
     * Takes a search hit or document ({"_source":{...}}) or the bare object.
     */
    public POI(JSONObject json) {
        JSONObject source = (json != null) ? json.optJSONObject("_source") : null;
        if (source == null) {
            source = (json != null) ? json : new JSONObject();
        }
        identifier = source.optString("id", null);
        name = source.optString("name", null);
        mapId = source.optString("map_id", null);
        x = (float) source.optDouble("x", 0);
        y = (float) source.optDouble("y", 0);
        walkupCrowdedness = 1 + java.util.Arrays.asList("green", "yellow", "red").indexOf(source.optString("crowdedness"));
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * 0 unknown, 1 low, 2 medium, 3 high.
     */
    public int getWalkupCrowdedness() {
        return walkupCrowdedness;
    }

    public static class List extends ArrayList<POI> {

        /**
         * Reads the search reply {"hits":{"hits":[...]}}.
         */
        public static List fromJSON(JSONObject json) {
            List list = new List();
            JSONObject hits = (json != null) ? json.optJSONObject("hits") : null;
            JSONArray items = (hits != null) ? hits.optJSONArray("hits") : null;
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i) != null) {
                    list.add(new POI(items.optJSONObject(i)));
                }
            }
            return list;
        }
    }

    /**
     * GET of a POI search URL; failures reach the listener as a null list.
     */
    public static class Request extends OAuthJsonRequest<List> {

        public Request(Response.Listener<List> listener, String url) {
            super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), listener, null);
        }

        @Override
        protected Response<List> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(List.fromJSON(parseResponseJsonObject(response)), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            deliverResponse(null);
        }
    }
}
