// Stand-in for the Meridian indoor location SDK's link to its cloud (not served by any registry). The
// stand-ins of search, directions, map view and location ask the host that the app's setting
// meridian_api_url names (res/values/settings.xml; the stand-in server's MeridianHandler), below
// apps/APP/: the app's placemarks (read once) and the device's position. Calls block: callers run
// them off the main thread.
package com.arubanetworks.meridian;

import android.app.Application;
import android.graphics.PointF;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Cloud {
    private static final Map<EditorKey, List<Placemark>> PLACEMARKS = new HashMap<EditorKey, List<Placemark>>();

    private Cloud() {
    }

    /** The reply of GET apps/APP/CALL, or null for 404. */
    public static JSONObject get(EditorKey app, String call) throws Exception {
        Application context = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        String base = context.getString(context.getResources().getIdentifier("meridian_api_url", "string", context.getPackageName()));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "apps/" + app.getId() + "/" + call).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status == 404) {
                return null;
            }
            if (status != 200) {
                throw new IOException("Meridian cloud answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** The app's placemarks; each key's parent is its map's key, whose parent is the app key. */
    public static synchronized List<Placemark> placemarks(EditorKey app) throws Exception {
        List<Placemark> list = PLACEMARKS.get(app);
        if (list == null) {
            list = new ArrayList<Placemark>();
            JSONArray items = get(app, "placemarks").getJSONArray("placemarks");
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = items.getJSONObject(i);
                EditorKey map = new EditorKey(p.getString("map_id"), app);
                list.add(new Placemark(new EditorKey(p.getString("id"), map), p.optString("name", null), p.optString("type", null),
                        new PointF((float) p.getDouble("x"), (float) p.getDouble("y"))));
            }
            PLACEMARKS.put(app, list);
        }
        return list;
    }

    /** The placemark of the key among those already read, or null. */
    public static synchronized Placemark cached(EditorKey key) {
        EditorKey map = key.getParent();
        List<Placemark> list = (map != null) ? PLACEMARKS.get(map.getParent()) : null;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getKey().equals(key)) {
                return list.get(i);
            }
        }
        return null;
    }
}
