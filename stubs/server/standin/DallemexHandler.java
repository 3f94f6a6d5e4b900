package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The feedback API, below /dallemex/, as the app's DallemexApi calls it. The entity tree, FAQ, social
 * messages, metadata and point rules are seeded from data/dallemex.json (an entity's "metadata" names its
 * metadata set, inherited by its children); reports live in memory.
 * GET  embedded_application_data?id=ID   {entity (with its children), faq_dictionary, social_messages}
 * GET  snitchable_metadata?snitchable[external_id]=ID[&snitchable[external_source]=S]  the place's metadata
 * POST snitches (form: entity[..], snitch[..], repeated keys "..[]")  stores the report;
 *      {message (html), user_stats} counted over the stored reports of snitch[device_id]
 * GET  snitches?device_id=D              {"snitches": [stored reports of D]} (not called by the app)
 * An unknown entity is refused with 404.
 */
public class DallemexHandler extends Backend {

    private final JsonObject mData;
    private final List<JsonObject> mSnitches = new ArrayList<JsonObject>();

    public DallemexHandler(Data data) throws java.io.IOException {
        mData = data.json("dallemex.json").getAsJsonObject();
    }

    @Override
    public String path() {
        return "/dallemex/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        String route = request.method + " " + request.path;
        Map<String, String> params = request.params();
        if (route.equals("GET embedded_application_data")) {
            JsonObject reply = new JsonObject();
            reply.add("entity", served(find(params.get("id"), null)[0]));
            reply.add("faq_dictionary", mData.get("faq_dictionary"));
            reply.add("social_messages", mData.get("social_messages"));
            return json(200, reply);
        } else if (route.equals("GET snitchable_metadata")) {
            String set = find(params.get("snitchable[external_id]"), params.get("snitchable[external_source]"))[1]
                    .get("metadata").getAsString();
            return json(200, mData.getAsJsonObject("metadata").get(set));
        } else if (route.equals("POST snitches")) {
            return json(200, submit(form(request.body)));
        } else if (route.equals("GET snitches")) {
            JsonObject reply = new JsonObject();
            reply.add("snitches", of(params.get("device_id")));
            return json(200, reply);
        }
        throw new Refusal(404, "No such call: " + request.method + " /dallemex/" + request.path);
    }

    private JsonObject submit(JsonObject form) {
        JsonObject entity = find(text(form, "entity[external_id]"), text(form, "entity[external_source]"))[0];
        String device = text(form, "snitch[device_id]");
        if (device.isEmpty()) {
            throw new Refusal(400, "No snitch[device_id]");
        }
        mSnitches.add(form);
        JsonObject points = mData.getAsJsonObject("points");
        int snitches = 0;
        int heroes = 0;
        for (JsonElement snitch : of(device)) {
            snitches++;
            if (!text(snitch.getAsJsonObject(), "snitch[hero]").isEmpty()) {
                heroes++;
            }
        }
        int total = snitches * points.get("snitch").getAsInt() + heroes * points.get("hero").getAsInt();
        int perStar = points.get("star").getAsInt();
        int stars = Math.min(points.get("max_stars").getAsInt(), total / perStar);
        JsonObject stats = new JsonObject();
        stats.addProperty("points_needed", stars == points.get("max_stars").getAsInt() ? 0 : perStar - total % perStar);
        stats.addProperty("snitch_points", total);
        stats.addProperty("stars", stars);
        stats.addProperty("total_heroes_made", heroes);
        stats.addProperty("total_snitches", snitches);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "<b>Thank you!</b> Your feedback on " + entity.get("name").getAsString()
                + " has been sent.");
        reply.add("user_stats", stats);
        return reply;
    }

    private JsonArray of(String device) {
        JsonArray reports = new JsonArray();
        for (JsonObject snitch : mSnitches) {
            if (text(snitch, "snitch[device_id]").equals(device)) {
                reports.add(snitch);
            }
        }
        return reports;
    }

    /** The entity with this id (and source, if given) and the one holding its metadata set, or a 404. */
    private JsonObject[] find(String id, String source) {
        JsonObject[] found = find(mData.getAsJsonObject("entity"), mData.getAsJsonObject("entity"), id);
        if (found == null || source != null && !source.isEmpty() && !source.equals(text(found[0], "external_source"))) {
            throw new Refusal(404, "No such entity: " + id);
        }
        return found;
    }

    private static JsonObject[] find(JsonObject entity, JsonObject withMetadata, String id) {
        if (entity.has("metadata")) {
            withMetadata = entity;
        }
        if (entity.get("external_id").getAsString().equals(id)) {
            return new JsonObject[] {entity, withMetadata};
        }
        if (entity.has("children")) {
            for (JsonElement child : entity.getAsJsonArray("children")) {
                JsonObject[] found = find(child.getAsJsonObject(), withMetadata, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entity as the app reads it: without the stand-in's "metadata" keys. */
    private static JsonObject served(JsonObject entity) {
        JsonObject copy = entity.deepCopy();
        copy.remove("metadata");
        if (copy.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : entity.getAsJsonArray("children")) {
                children.add(served(child.getAsJsonObject()));
            }
            copy.add("children", children);
        }
        return copy;
    }

    /** A form-encoded body; a key ending in "[]" collects its values in an array. */
    private static JsonObject form(String body) {
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = decode(pair.substring(0, eq));
                String value = decode(pair.substring(eq + 1));
                if (key.endsWith("[]")) {
                    if (!form.has(key)) {
                        form.add(key, new JsonArray());
                    }
                    form.getAsJsonArray(key).add(value);
                } else {
                    form.addProperty(key, value);
                }
            }
        }
        return form;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }
}
