package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content engine's state, seeded from data/cme.json: containers, each with its structure tree, its S3
 * settings and its contents. A content belongs to a container and a structure (-1: the container's own
 * content) and may name a parent; its data is a JSON object.
 */
public class ContentStore {

    public static class Content {
        public String id;
        public String containerId;
        public int structureId;
        public String parentId;
        public JsonObject data;

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("containerId", containerId);
            json.addProperty("structureId", structureId);
            json.addProperty("parentId", parentId);
            json.add("data", data);
            return json;
        }
    }

    private final Map<String, JsonObject> mContainers = new LinkedHashMap<String, JsonObject>();
    private final List<Content> mContents = new ArrayList<Content>();
    private long mNextId = 1;

    public ContentStore(Data data) throws java.io.IOException {
        for (JsonElement element : data.json("cme.json").getAsJsonObject().getAsJsonArray("containers")) {
            JsonObject container = element.getAsJsonObject();
            String id = container.get("id").getAsString();
            mContainers.put(id, container);
            for (JsonElement content : container.getAsJsonArray("contents")) {
                JsonObject seed = content.getAsJsonObject();
                add(id, seed.has("structureId") ? seed.get("structureId").getAsInt() : -1, null, seed.getAsJsonObject("data"));
            }
        }
    }

    public synchronized JsonArray containers() {
        JsonArray list = new JsonArray();
        for (JsonObject container : mContainers.values()) {
            JsonObject item = new JsonObject();
            item.add("id", container.get("id"));
            item.add("name", container.get("name"));
            list.add(item);
        }
        return list;
    }

    /** The container with this id; an unknown one is refused with 404. */
    public synchronized JsonObject container(String id) {
        JsonObject container = id == null ? null : mContainers.get(id);
        if (container == null) {
            throw new Backend.Refusal(404, "No container " + id);
        }
        return container;
    }

    /** The structure with this id and name (either may be left out), searched through the tree. */
    public synchronized JsonObject structure(String containerId, int id, String name) {
        return find(container(containerId).getAsJsonArray("structures"), id, name);
    }

    private static JsonObject find(JsonArray structures, int id, String name) {
        for (JsonElement element : structures) {
            JsonObject structure = element.getAsJsonObject();
            if ((id < 0 || structure.get("id").getAsInt() == id) && (name == null || structure.get("name").getAsString().equals(name))) {
                return structure;
            }
            JsonObject child = structure.has("children") ? find(structure.getAsJsonArray("children"), id, name) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public synchronized List<Content> contents(String containerId, int structureId, String parentId) {
        container(containerId);
        List<Content> found = new ArrayList<Content>();
        for (Content content : mContents) {
            if (content.containerId.equals(containerId) && content.structureId == structureId
                    && (parentId == null || parentId.equals(content.parentId))) {
                found.add(content);
            }
        }
        return found;
    }

    public synchronized Content content(String id) {
        for (Content content : mContents) {
            if (content.id.equals(id)) {
                return content;
            }
        }
        throw new Backend.Refusal(404, "No content " + id);
    }

    /** Files new content; a structure the container doesn't have is refused. */
    public synchronized Content add(String containerId, int structureId, String parentId, JsonObject data) {
        if (structureId != -1 && structure(containerId, structureId, null) == null) {
            throw new Backend.Refusal(400, "No structure " + structureId + " in container " + containerId);
        }
        if (data == null) {
            throw new Backend.Refusal(400, "No data");
        }
        Content content = new Content();
        content.id = String.format("%024x", mNextId++);
        content.containerId = containerId;
        content.structureId = structureId;
        content.parentId = parentId;
        content.data = data;
        mContents.add(content);
        return content;
    }

    /** Updates the given fields of the content's data; the others stay. */
    public synchronized Content update(String id, int structureId, String parentId, JsonObject data) {
        Content content = content(id);
        if (content.structureId != structureId || data == null) {
            throw new Backend.Refusal(400, "Content " + id + " is not of structure " + structureId);
        }
        content.parentId = parentId;
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            content.data.add(field.getKey(), field.getValue());
        }
        return content;
    }

    /** The contents of the named structure whose data has every field of the search object. */
    public synchronized List<Content> search(String containerId, String structureName, JsonObject search) {
        JsonObject structure = structure(containerId, -1, structureName);
        List<Content> found = new ArrayList<Content>();
        for (Content content : structure == null ? new ArrayList<Content>() : contents(containerId, structure.get("id").getAsInt(), null)) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> field : search.entrySet()) {
                match &= field.getValue().equals(content.data.get(field.getKey()));
            }
            if (match) {
                found.add(content);
            }
        }
        return found;
    }
}
