package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The profile calls of the venue SDK that VenueHandler does not answer (profile, picture and seat report are
 * VenueHandler's user calls). User calls must carry the device's OAuth token; VenueHandler checks signatures.
 * POST user/api/v2/feedback {message[,section,row,seat]}  a problem report, kept in REPORTS  201 {uuid}
 * Stadium, below /venue/stadium/, serves the seat picker from data/profile.json:
 * GET  [v2/]sections.json[?venue_uuid=U]          [{level,sections:[..]}]
 * GET  [v2/]seats.json?section=S[&venue_uuid=U]   the section's rows [{row,seats:[{level,section,row,seat,seat_uuid,..}]}]
 */
public class ProfileHandler extends Backend {

    /** The reports received, oldest first: a test reads them. */
    public static final List<JsonObject> REPORTS = Collections.synchronizedList(new ArrayList<JsonObject>());

    @Override
    public String path() {
        return "/venue/user/api/v2/feedback";
    }

    @Override
    protected Reply serve(Request request) {
        token(request);
        if (!request.method.equals("POST") || request.path.length() > 0) {
            throw new Refusal(405, "Method not allowed");
        }
        JsonObject report = JsonParser.parseString(request.body).getAsJsonObject();
        if (!report.has("message") || report.get("message").getAsString().trim().isEmpty()) {
            throw new Refusal(422, "message is required");
        }
        report.addProperty("uuid", "report-" + (REPORTS.size() + 1));
        REPORTS.add(report);
        JsonObject reply = new JsonObject();
        reply.add("uuid", report.get("uuid"));
        return json(201, reply);
    }

    private static void token(Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.contains("oauth_token=")) {
            throw new Refusal(401, "A user token is required");
        }
    }

    public static class Stadium extends Backend {

        private final JsonArray mSections;
        private final JsonObject mRows;

        public Stadium(Data data) throws java.io.IOException {
            JsonObject seed = data.json("profile.json").getAsJsonObject();
            mSections = seed.getAsJsonArray("sections");
            mRows = seed.getAsJsonObject("rows");
        }

        @Override
        public String path() {
            return "/venue/stadium/";
        }

        @Override
        protected Reply serve(Request request) {
            token(request);
            String call = request.path.startsWith("v2/") ? request.path.substring(3) : request.path;
            if (call.equals("sections.json")) {
                return json(200, mSections);
            } else if (call.equals("seats.json")) {
                JsonElement rows = mRows.get(String.valueOf(request.params().get("section")));
                if (rows == null) {
                    throw new Refusal(404, "No section " + request.params().get("section"));
                }
                return json(200, rows);
            }
            throw new Refusal(404, "Unknown call " + request.path);
        }
    }
}
