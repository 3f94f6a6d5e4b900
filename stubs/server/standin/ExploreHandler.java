/*
 * Keeps the POIs, the users and each user's one tracked target in memory for the life of the
 * handler; serve is synchronized, so calls that change crowdedness or targets do not interleave.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The venue SDK's explore backends, below /explore/, seeded from data/explore.json (points of interest,
 * users who share their location). The environment names them: poiBaseUrl, esClusterHost, canopyApiHost,
 * userLocationApiHost.
 * GET  pois/_search?q=Q&size=N        Elasticsearch-style hits of the POIs matching Q: terms joined by
 *                                     " OR ", each field:value (a bare value takes the field before it)
 * GET  es/poi/VENUE/ID                the POI as a search document ({"_source":...}); one venue, any name
 * PUT  canopy/api/v1/pois/ID.json {"poi":{"crowdedness":"green|yellow|red"}}  reports the crowdedness
 * GET  locations/api/v1/users         {"users":[{user_uuid,user_name}]} who share their location
 * GET  locations/api/v1/targets?user_uuid=U    {"targets":[{user_uuid}]} the users U tracks
 * POST locations/api/v1/targets {user_uuid,target_uuid}   U tracks the target (one at a time)
 * DELETE locations/api/v1/targets/T?user_uuid=U           U no longer tracks T
 * GET  locations/api/v1/locations/T   {user_uuid,display_name,map_id,x,y} of a sharing user
 * An unknown POI or user is refused with 404.
 */
public class ExploreHandler extends Backend {

    private static final Pattern ES_POI = Pattern.compile("es/poi/[^/]+/([^/]+)");
    private static final Pattern CANOPY_POI = Pattern.compile("canopy/api/v1/pois/([^/]+)\\.json");
    private static final String TRACKING = "locations/api/v1/";

    private final Map<String, JsonObject> mPois = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<String, JsonObject>();
    /** user to the user they track */
    private final Map<String, String> mTargets = new HashMap<String, String>();

    public ExploreHandler(Data data) throws java.io.IOException {
        JsonObject state = data.json("explore.json").getAsJsonObject();
        for (JsonElement poi : state.getAsJsonArray("pois")) {
            mPois.put(poi.getAsJsonObject().get("id").getAsString(), poi.getAsJsonObject());
        }
        for (JsonElement user : state.getAsJsonArray("users")) {
            mUsers.put(user.getAsJsonObject().get("user_uuid").getAsString(), user.getAsJsonObject());
        }
    }

    @Override
    public String path() {
        return "/explore/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        Matcher m;
        if (request.method.equals("GET") && request.path.equals("pois/_search")) {
            String size = request.params().get("size");
            return search(request.params().get("q"), size != null ? Integer.parseInt(size) : 10);
        } else if (request.method.equals("GET") && (m = ES_POI.matcher(request.path)).matches()) {
            JsonObject doc = new JsonObject();
            doc.addProperty("_id", m.group(1));
            doc.add("_source", poi(m.group(1)));
            return json(200, doc);
        } else if (request.method.equals("PUT") && (m = CANOPY_POI.matcher(request.path)).matches()) {
            JsonObject poi = poi(m.group(1));
            JsonElement level = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonObject("poi").get("crowdedness");
            if (level == null || !level.getAsString().matches("green|yellow|red")) {
                throw new Refusal(422, "crowdedness must be green, yellow or red");
            }
            poi.add("crowdedness", level);
            return json(200, poi);
        } else if (request.path.startsWith(TRACKING)) {
            return track(request, request.path.substring(TRACKING.length()));
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }

    private Reply search(String q, int size) {
        List<String[]> terms = new ArrayList<String[]>();
        // A term without a field before it matches the POI's id, unlike Elasticsearch, where a
        // bare query term searches the index's default fields.
        String field = "_id";
        for (String term : (q != null ? q : "").split(" OR ")) {
            int colon = term.indexOf(':');
            if (colon > 0) {
                field = term.substring(0, colon).trim();
            }
            terms.add(new String[]{field, term.substring(colon + 1).trim()});
        }
        JsonArray hits = new JsonArray();
        for (JsonObject poi : mPois.values()) {
            for (String[] term : terms) {
                JsonElement value = poi.get(term[0].equals("_id") ? "id" : term[0]);
                // A POI matches only when the field's whole string equals the term, unlike
                // Elasticsearch, which matches analyzed text.
                if (hits.size() < size && value != null && value.getAsString().equals(term[1])) {
                    JsonObject hit = new JsonObject();
                    hit.add("_source", poi);
                    hits.add(hit);
                    break;
                }
            }
        }
        JsonObject inner = new JsonObject();
        // The total counts only the hits returned, so it never exceeds size, unlike Elasticsearch,
        // whose total counts every matching document.
        inner.addProperty("total", hits.size());
        inner.add("hits", hits);
        JsonObject reply = new JsonObject();
        reply.add("hits", inner);
        return json(200, reply);
    }

    private Reply track(Request request, String call) {
        String user = request.params().get("user_uuid");
        if (request.method.equals("GET") && call.equals("users")) {
            JsonArray users = new JsonArray();
            for (JsonObject u : mUsers.values()) {
                JsonObject entry = new JsonObject();
                entry.add("user_uuid", u.get("user_uuid"));
                entry.add("user_name", u.get("user_name"));
                users.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("users", users);
            return json(200, reply);
        } else if (request.method.equals("GET") && call.equals("targets")) {
            JsonArray targets = new JsonArray();
            if (user != null && mTargets.containsKey(user)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("user_uuid", mTargets.get(user));
                targets.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("targets", targets);
            return json(200, reply);
        } else if (request.method.equals("POST") && call.equals("targets")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String target = body.get("target_uuid").getAsString();
            sharing(target);
            mTargets.put(body.get("user_uuid").getAsString(), target);
            return json(201, body);
        } else if (request.method.equals("DELETE") && call.startsWith("targets/")) {
            if (!call.substring(8).equals(mTargets.get(user))) {
                throw new Refusal(404, "Not tracked");
            }
            mTargets.remove(user);
            return json(200, new JsonObject());
        } else if (request.method.equals("GET") && call.startsWith("locations/")) {
            JsonObject u = sharing(call.substring(10));
            JsonObject reply = u.getAsJsonObject("location").deepCopy();
            reply.add("user_uuid", u.get("user_uuid"));
            reply.add("display_name", u.get("user_name"));
            return json(200, reply);
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }

    private JsonObject poi(String id) {
        JsonObject poi = mPois.get(id);
        if (poi == null) {
            throw new Refusal(404, "No POI " + id);
        }
        return poi;
    }

    private JsonObject sharing(String uuid) {
        JsonObject user = mUsers.get(uuid);
        if (user == null) {
            throw new Refusal(404, "No sharing user " + uuid);
        }
        return user;
    }
}
