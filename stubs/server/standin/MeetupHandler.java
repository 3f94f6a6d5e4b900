package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The venue SDK's meetups, at /venue/user/api/v2/meetup (below the user API of VenueHandler). The caller
 * is the user of the OAuth token in the Authorization header; meetups live in memory (MEETUPS).
 * POST (base) {organizer_name, friends{phone_numbers[],facebook_ids[]}, poi_id}  201 {meetup_uuid}:
 *      the caller's meetup at the POI, with at least one friend invited
 * POST accept {meetup_uuid, time_to_poi}   200 {}: another user joins; 409 when it has ended
 * DELETE ID                                200 {}: the organizer ends it; 403 for anyone else
 * An unknown meetup is refused with 404, an unsigned call with 401.
 */
public class MeetupHandler extends Backend {

    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]+)\"");

    /** meetup uuid to {meetup_uuid, organizer, organizer_name, friends, poi_id, accepted:[{user,time_to_poi}], ended} */
    public static final Map<String, JsonObject> MEETUPS = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

    @Override
    public String path() {
        return "/venue/user/api/v2/meetup";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        String auth = request.header("Authorization");
        Matcher token = TOKEN.matcher(auth != null ? auth : "");
        if (!token.find()) {
            throw new Refusal(401, "A user token is required");
        }
        String user = token.group(1);
        String call = request.path.replaceFirst("^/", "");
        if (request.method.equals("POST") && call.isEmpty()) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonObject friends = body.getAsJsonObject("friends");
            if (!body.has("poi_id") || friends == null
                    || friends.getAsJsonArray("phone_numbers").size() + friends.getAsJsonArray("facebook_ids").size() == 0) {
                throw new Refusal(422, "poi_id and at least one friend are required");
            }
            JsonObject meetup = body.deepCopy();
            meetup.addProperty("meetup_uuid", UUID.randomUUID().toString());
            meetup.addProperty("organizer", user);
            meetup.add("accepted", new JsonArray());
            meetup.addProperty("ended", false);
            MEETUPS.put(meetup.get("meetup_uuid").getAsString(), meetup);
            JsonObject reply = new JsonObject();
            reply.add("meetup_uuid", meetup.get("meetup_uuid"));
            return json(201, reply);
        } else if (request.method.equals("POST") && call.equals("accept")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonObject meetup = meetup(body.has("meetup_uuid") ? body.get("meetup_uuid").getAsString() : "");
            if (meetup.get("ended").getAsBoolean()) {
                throw new Refusal(409, "The meetup has ended");
            }
            if (meetup.get("organizer").getAsString().equals(user)) {
                throw new Refusal(403, "The organizer does not accept");
            }
            JsonObject guest = new JsonObject();
            guest.addProperty("user", user);
            JsonElement time = body.get("time_to_poi");
            guest.add("time_to_poi", time);
            meetup.getAsJsonArray("accepted").add(guest);
            return json(200, new JsonObject());
        } else if (request.method.equals("DELETE") && !call.isEmpty()) {
            JsonObject meetup = meetup(call);
            if (!meetup.get("organizer").getAsString().equals(user)) {
                throw new Refusal(403, "Only the organizer ends a meetup");
            }
            meetup.addProperty("ended", true);
            return json(200, new JsonObject());
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }

    private static JsonObject meetup(String uuid) {
        JsonObject meetup = MEETUPS.get(uuid);
        if (meetup == null) {
            throw new Refusal(404, "No meetup " + uuid);
        }
        return meetup;
    }
}
