package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The push-alerts service that the alerts SDK stand-in (com.dorvofen.alerts) calls, below /alerts/. Signed
 * requests only (Apps). The subscription groups are seeded from data/alerts.json, none subscribed; the
 * saved subscriptions and reported clicks live in memory.
 * GET  groups                                      {"groups":[{name,subscribed}]}
 * PUT  subscriptions {"subscriptions":[{name,subscribed}]}   saves them; the groups as GET groups
 * POST clicks {"uniqueId"}                          records a notification click
 * GET  clicks                                      {"clicks":[uniqueId]} (not called by the app)
 * An unknown group is refused with 404.
 */
public class AlertsHandler extends Backend {

    private final Apps mApps;
    private final Map<String, Boolean> mGroups = new LinkedHashMap<String, Boolean>();
    private final JsonArray mClicks = new JsonArray();

    public AlertsHandler(Apps apps, Data data) throws java.io.IOException {
        mApps = apps;
        for (JsonElement group : data.json("alerts.json").getAsJsonObject().getAsJsonArray("groups")) {
            mGroups.put(group.getAsString(), false);
        }
    }

    @Override
    public String path() {
        return "/alerts/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        mApps.params(request);
        String route = request.method + " " + request.path;
        JsonObject body = request.body.isEmpty() ? null : JsonParser.parseString(request.body).getAsJsonObject();
        if (route.equals("PUT subscriptions") && body != null) {
            for (JsonElement item : body.getAsJsonArray("subscriptions")) {
                String name = item.getAsJsonObject().get("name").getAsString();
                if (!mGroups.containsKey(name)) {
                    throw new Refusal(404, "No such group: " + name);
                }
                mGroups.put(name, item.getAsJsonObject().get("subscribed").getAsBoolean());
            }
        } else if (route.equals("POST clicks") && body != null) {
            mClicks.add(body.get("uniqueId"));
            return json(201, body);
        } else if (route.equals("GET clicks")) {
            JsonObject reply = new JsonObject();
            reply.add("clicks", mClicks);
            return json(200, reply);
        } else if (!route.equals("GET groups")) {
            throw new Refusal(404, "No such call: " + request.method + " /alerts/" + request.path);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, Boolean> group : mGroups.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", group.getKey());
            item.addProperty("subscribed", group.getValue());
            groups.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("groups", groups);
        return json(200, reply);
    }
}
