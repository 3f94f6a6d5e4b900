// Stand-in for the vendor SDK class com.dorvofen.cme.PwCMEModule (content engine client; binary SDK, not
// served). It calls the content engine at the app's string resource cme_api_url (res/values/settings.xml):
// GET containers, GET containers/<id>/structures, GET/POST containers/<id>/contents, GET
// containers/<id>/content[s/<contentId>], PUT contents/<contentId>.
package com.dorvofen.cme;

import android.content.Context;
import android.net.Uri;

import com.dorvofen.cme.models.PwContainers;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.cme.models.PwStructures;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class PwCMEModule {

    public static PwContainers getContainers(Context context) throws PwException {
        return new PwContainers(call(context, "GET", "containers", null).optJSONArray("containers"));
    }

    /** The container's structure tree; the flag's meaning is not known from the callers and has no effect here. */
    public static PwStructures getStructures(Context context, String containerId, int limit, boolean flag) throws PwException {
        String path = "containers/" + Uri.encode(containerId) + "/structures?limit=" + limit;
        return new PwStructures(call(context, "GET", path, null).optJSONArray("structures"));
    }

    public static PwContents getContents(Context context, String containerId, int structureId, String parentId,
                                         int limit, int offset) throws PwException {
        String path = "containers/" + Uri.encode(containerId) + "/contents?structureId=" + structureId
                + "&limit=" + limit + "&offset=" + offset + (parentId != null ? "&parentId=" + Uri.encode(parentId) : "");
        return new PwContents(call(context, "GET", path, null).optJSONArray("contents"));
    }

    /** The content with the given id, or the container's own content (filed under no structure) for null. */
    public static JSONObject getContent(Context context, String containerId, String contentId) throws PwException {
        return call(context, "GET", "containers/" + Uri.encode(containerId)
                + (contentId != null ? "/contents/" + Uri.encode(contentId) : "/content"), null);
    }

    public static void addContent(Context context, String containerId, int structureId, JSONObject data) throws PwException {
        JSONObject body = new JSONObject();
        try {
            body.put("structureId", structureId).put("data", data);
        } catch (JSONException e) {
            throw new PwException(e.getMessage(), e);
        }
        call(context, "POST", "containers/" + Uri.encode(containerId) + "/contents", body);
    }

    public static void updateContent(Context context, int structureId, String contentId, String parentId,
                                     JSONObject data) throws PwException {
        JSONObject body = new JSONObject();
        try {
            body.put("structureId", structureId).put("parentId", parentId).put("data", data);
        } catch (JSONException e) {
            throw new PwException(e.getMessage(), e);
        }
        call(context, "PUT", "contents/" + Uri.encode(contentId), body);
    }

    private static JSONObject call(Context context, String method, String path, JSONObject body) throws PwException {
        PwCoreSession.getInstance().setUp(context);
        String base = context.getString(context.getResources().getIdentifier("cme_api_url", "string", context.getPackageName()));
        try {
            return new JSONObject(ServerUtilities.request(method, base + path, body != null ? body.toString() : null));
        } catch (JSONException e) {
            throw new PwException("Unreadable content engine response", e);
        }
    }
}
