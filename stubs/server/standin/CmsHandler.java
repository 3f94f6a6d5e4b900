package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The CMS API over the content engine's state, below /cms/v1.0/, as the app's PWCoreAPI calls it (signed,
 * parameters as JSON, optionally encrypted; see Apps).
 * GET  s3 {containerId,structureId}                       {"data": the container's S3 settings}
 * POST content {containerId,structureId,data}             {"data": the new content}
 * GET  content/photos|lockerContent|lockerDownloadedContent {containerId,search}
 *      {"data":[data + id of each content of that structure whose data has every search field]}
 */
public class CmsHandler extends Backend {

    private static final Map<String, String> SEARCHES = new HashMap<String, String>();

    static {
        SEARCHES.put("content/photos", "Photo");
        SEARCHES.put("content/lockerContent", "Locker Content");
        SEARCHES.put("content/lockerDownloadedContent", "Locker Downloaded Image");
    }

    private final Apps mApps;
    private final ContentStore mStore;

    public CmsHandler(Apps apps, ContentStore store) {
        mApps = apps;
        mStore = store;
    }

    @Override
    public String path() {
        return "/cms/v1.0/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        JsonObject params = mApps.params(request);
        if (params == null || !params.has("containerId")) {
            throw new Refusal(400, "containerId missing");
        }
        String containerId = params.get("containerId").getAsString();
        JsonObject container = mStore.container(containerId);
        JsonObject reply = new JsonObject();
        String route = request.method + " " + request.path;
        if (route.equals("GET s3")) {
            if (!params.has("structureId") || mStore.structure(containerId, params.get("structureId").getAsInt(), null) == null) {
                throw new Refusal(404, "No such structure in " + containerId);
            }
            reply.add("data", container.get("s3"));
        } else if (route.equals("POST content")) {
            reply.add("data", mStore.add(containerId, params.get("structureId").getAsInt(), null,
                    params.getAsJsonObject("data")).toJson());
        } else if (request.method.equals("GET") && SEARCHES.containsKey(request.path)) {
            JsonArray found = new JsonArray();
            JsonObject search = params.has("search") ? params.getAsJsonObject("search") : new JsonObject();
            for (ContentStore.Content content : mStore.search(containerId, SEARCHES.get(request.path), search)) {
                JsonObject item = content.data.deepCopy();
                item.addProperty("id", content.id);
                found.add(item);
            }
            reply.add("data", found);
        } else {
            throw new Refusal(404, "No such call: " + route);
        }
        return json(200, reply);
    }
}
