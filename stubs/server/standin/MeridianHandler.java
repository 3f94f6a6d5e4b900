package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The indoor location SDK's cloud, below /meridian/, as its stand-in (stubs/java/com/arubanetworks)
 * calls it: the placemarks of the venue's maps (the points of interest of data/explore.json) and the
 * device's indoor position. Only the app key of the environment (data/venue.json) is known; another is
 * refused with 401.
 * GET  apps/APP/placemarks   {"placemarks":[{id,name,type,map_id,x,y}]}
 * GET  apps/APP/location     {map_id,x,y} of the device; 404 while it is not located (LOCATION null)
 */
public class MeridianHandler extends Backend {

    /** The device's position as the beacons would give it ({map_id,x,y}); tests move the device. */
    public static volatile JsonObject LOCATION = null;

    private final String mAppKey;
    private final JsonArray mPlacemarks = new JsonArray();

    public MeridianHandler(Data data) throws java.io.IOException {
        mAppKey = data.json("venue.json").getAsJsonObject().getAsJsonObject("environment").getAsJsonObject("thirdPartyIntegrations")
                .getAsJsonObject("default").getAsJsonObject("meridian").get("appKey").getAsString();
        for (JsonElement poi : data.json("explore.json").getAsJsonObject().getAsJsonArray("pois")) {
            JsonObject placemark = new JsonObject();
            for (String field : new String[]{"id", "name", "type", "map_id", "x", "y"}) {
                placemark.add(field, poi.getAsJsonObject().get(field));
            }
            mPlacemarks.add(placemark);
        }
    }

    @Override
    public String path() {
        return "/meridian/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        String prefix = "apps/" + mAppKey + "/";
        if (!request.path.startsWith(prefix)) {
            throw new Refusal(401, "Unknown app");
        }
        String call = request.method + " " + request.path.substring(prefix.length());
        if (call.equals("GET placemarks")) {
            JsonObject reply = new JsonObject();
            reply.add("placemarks", mPlacemarks);
            return json(200, reply);
        } else if (call.equals("GET location")) {
            JsonObject location = LOCATION;
            if (location == null) {
                throw new Refusal(404, "The device is not located");
            }
            return json(200, location);
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }
}
