package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The quiz backend, below /iq/, as the app's CowboysIQApi calls it. The active event (its IQ quiz with the
 * questions and right answers, and its PAP section) is seeded from data/iq.json, players are the users the
 * user-management stand-in holds (those created in the app too); results live in memory.
 * GET  get_active_event.json                    {date, payload:{IQ,PAP}, success, activeEvents}
 * GET  checkParticipation.json?contentId&userId {success, payload:{totalScore}}; success false if not taken
 * POST updateResults.json?userId&contentId&questionTotal&totalScore&time&date&phone
 *      stores the result once per user: the app scores each right answer with the points left on its
 *      timer (at most 1000), so a total above 1000 per question, or more questions than the quiz asks
 *      (at most 10), is refused with {success:false}; {success, payload:{isProfilePhotoInCme}}
 * GET  get_top_users.json?contentId             {success, topUsers:[{name,totalScore,time,image}]}, best
 *      score first, then the shorter time
 */
public class IqHandler extends Backend {

    private static final int MAX_POINTS = 1000;
    private static final int MAX_QUESTIONS = 10;

    private final JsonObject mEvent;
    private final UserManagementHandler mUsers;
    private final List<JsonObject> mResults = new ArrayList<JsonObject>();

    public IqHandler(Data data, UserManagementHandler users) throws java.io.IOException {
        mEvent = data.json("iq.json").getAsJsonObject();
        mUsers = users;
    }

    @Override
    public String path() {
        return "/iq/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        String route = request.method + " " + request.path;
        Map<String, String> params = request.params();
        JsonObject reply = new JsonObject();
        if (route.equals("GET get_active_event.json")) {
            reply.addProperty("date", System.currentTimeMillis());
            reply.add("payload", mEvent);
            reply.addProperty("success", true);
            reply.addProperty("activeEvents", mEvent.getAsJsonObject("IQ").get("isActive").getAsBoolean() ? 1 : 0);
        } else if (route.equals("GET checkParticipation.json")) {
            JsonObject result = result(quiz(params.get("contentId")), params.get("userId"));
            reply.addProperty("success", result != null);
            if (result != null) {
                JsonObject payload = new JsonObject();
                payload.add("totalScore", result.get("totalScore"));
                reply.add("payload", payload);
            } else {
                reply.add("error", message("No result for this user"));
            }
        } else if (route.equals("POST updateResults.json")) {
            return json(200, submit(params));
        } else if (route.equals("GET get_top_users.json")) {
            reply.addProperty("success", true);
            reply.add("topUsers", topUsers(quiz(params.get("contentId"))));
        } else {
            throw new Refusal(404, "No such call: " + request.method + " /iq/" + request.path);
        }
        return json(200, reply);
    }

    private JsonObject submit(Map<String, String> params) {
        String contentId = quiz(params.get("contentId"));
        String userId = params.get("userId");
        JsonObject user = mUsers.publicData(userId);
        int asked = Math.min(MAX_QUESTIONS, mEvent.getAsJsonObject("IQ").getAsJsonArray("questions").size());
        long questions = number(params, "questionTotal");
        long score = number(params, "totalScore");
        long time = number(params, "time");
        JsonObject reply = new JsonObject();
        String error = user == null ? "Unknown user"
                : !mEvent.getAsJsonObject("IQ").get("isActive").getAsBoolean() ? "The quiz is closed"
                : result(contentId, userId) != null ? "Already taken"
                : questions < 1 || questions > asked ? "Wrong number of questions"
                : score < 0 || score > questions * MAX_POINTS || time < 0 ? "Score out of range" : null;
        reply.addProperty("success", error == null);
        if (error != null) {
            reply.add("error", message(error));
            return reply;
        }
        JsonObject result = new JsonObject();
        result.addProperty("contentId", contentId);
        result.addProperty("userId", userId);
        result.addProperty("name", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
        result.addProperty("totalScore", score);
        result.addProperty("time", time);
        result.add("image", user.get("profileImageUrl"));
        result.addProperty("date", params.get("date"));
        result.addProperty("phone", params.get("phone"));
        mResults.add(result);
        JsonObject payload = new JsonObject();
        payload.addProperty("isProfilePhotoInCme", user.has("profileImageUrl"));
        reply.add("payload", payload);
        return reply;
    }

    private JsonArray topUsers(String contentId) {
        List<JsonObject> results = new ArrayList<JsonObject>();
        for (JsonObject result : mResults) {
            if (result.get("contentId").getAsString().equals(contentId)) {
                results.add(result);
            }
        }
        Collections.sort(results, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byScore = Integer.compare(b.get("totalScore").getAsInt(), a.get("totalScore").getAsInt());
                return byScore != 0 ? byScore : Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
            }
        });
        JsonArray topUsers = new JsonArray();
        for (JsonObject result : results) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"name", "totalScore", "time", "image"}) {
                row.add(key, result.get(key));
            }
            topUsers.add(row);
        }
        return topUsers;
    }

    private JsonObject result(String contentId, String userId) {
        for (JsonObject result : mResults) {
            if (result.get("contentId").getAsString().equals(contentId) && result.get("userId").getAsString().equals(userId)) {
                return result;
            }
        }
        return null;
    }

    /** The content id if it is the active event's quiz; any other is refused with 404. */
    private String quiz(String contentId) {
        if (!mEvent.getAsJsonObject("IQ").get("contentId").getAsString().equals(contentId)) {
            throw new Refusal(404, "No such quiz: " + contentId);
        }
        return contentId;
    }

    private static long number(Map<String, String> params, String name) {
        try {
            return Long.parseLong(params.get(name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Bad " + name);
        }
    }

    private static JsonObject message(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        return error;
    }
}
