package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * The content engine that the CME SDK stand-in (com.dorvofen.cme.PwCMEModule) calls, below /cme/. Signed
 * requests only (Apps).
 * GET  containers                                  {"containers":[{id,name}]}
 * GET  containers/ID/structures?limit=N            {"structures":[{id,name,children}]}
 * GET  containers/ID/contents?structureId=S&parentId=P&limit=N&offset=M   {"contents":[data + id]}
 *      (structureId -1: the container's own content)
 * GET  containers/ID/content                       the container's own (first) content {id,...,data}
 * GET  containers/ID/contents/CID                  {id,containerId,structureId,parentId,data}
 * POST containers/ID/contents {structureId,parentId,data}   201 with the new content
 * PUT  contents/CID {structureId,parentId,data}    the updated content (the given data fields merged)
 */
public class CmeHandler extends Backend {

    private final Apps mApps;
    private final ContentStore mStore;

    public CmeHandler(Apps apps, ContentStore store) {
        mApps = apps;
        mStore = store;
    }

    @Override
    public String path() {
        return "/cme/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        mApps.params(request.method.equals("GET") ? withoutQuery(request) : request);
        String[] parts = request.path.split("/");
        JsonObject body = request.body.isEmpty() ? null : JsonParser.parseString(request.body).getAsJsonObject();
        String route = request.method + " " + (parts.length > 2 ? parts[0] + "/*/" + parts[2] : parts[0]) + (parts.length > 3 || parts.length == 2 ? "/*" : "");
        JsonObject reply = new JsonObject();
        if (route.equals("GET containers")) {
            reply.add("containers", mStore.containers());
        } else if (route.equals("GET containers/*/structures")) {
            JsonArray all = mStore.container(parts[1]).getAsJsonArray("structures");
            int limit = Integer.parseInt(param(request, "limit", "100"));
            JsonArray structures = new JsonArray();
            for (int i = 0; i < all.size() && i < limit; i++) {
                structures.add(all.get(i));
            }
            reply.add("structures", structures);
        } else if (route.equals("GET containers/*/contents")) {
            List<ContentStore.Content> found = mStore.contents(parts[1],
                    Integer.parseInt(param(request, "structureId", "-1")), request.params().get("parentId"));
            int offset = Integer.parseInt(param(request, "offset", "0"));
            int limit = Integer.parseInt(param(request, "limit", "100"));
            JsonArray contents = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                JsonObject item = found.get(i).data.deepCopy();
                if (!item.has("id")) {
                    item.addProperty("id", found.get(i).id);
                }
                contents.add(item);
            }
            reply.add("contents", contents);
        } else if (route.equals("GET containers/*/content")) {
            List<ContentStore.Content> own = mStore.contents(parts[1], -1, null);
            if (own.isEmpty()) {
                throw new Refusal(404, "Container " + parts[1] + " has no content of its own");
            }
            reply = own.get(0).toJson();
        } else if (route.equals("GET containers/*/contents/*")) {
            reply = contentOf(parts[1], parts[3]).toJson();
        } else if (route.equals("POST containers/*/contents") && body != null) {
            return json(201, mStore.add(parts[1], body.get("structureId").getAsInt(), string(body, "parentId"),
                    body.getAsJsonObject("data")).toJson());
        } else if (route.equals("PUT contents/*") && body != null) {
            reply = mStore.update(parts[1], body.get("structureId").getAsInt(), string(body, "parentId"),
                    body.getAsJsonObject("data")).toJson();
        } else {
            throw new Refusal(404, "No such call: " + request.method + " /cme/" + request.path);
        }
        return json(200, reply);
    }

    private ContentStore.Content contentOf(String containerId, String id) {
        ContentStore.Content content = mStore.content(id);
        if (!content.containerId.equals(containerId)) {
            throw new Refusal(404, "No content " + id + " in container " + containerId);
        }
        return content;
    }

    /** The SDK signs its GETs without parameters: the query only locates. */
    private static Request withoutQuery(Request request) {
        Request copy = new Request();
        copy.exchange = request.exchange;
        copy.method = request.method;
        copy.path = request.path;
        copy.body = request.body;
        return copy;
    }

    private static String param(Request request, String name, String fallback) {
        Map<String, String> params = request.params();
        return params.containsKey(name) ? params.get(name) : fallback;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
