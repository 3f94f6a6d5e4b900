package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * User management, below /usrmgt/v1.1/, as the app's UserManagementApi calls it (signed, parameters as
 * JSON, encrypted, and so the replies; see Apps). Users are seeded from data/users.json; sessions live in memory.
 * POST   sessions {email,password,authType:"dorvofen"} or {authToken,authType:"facebook"}  {sessionToken,userId}
 * DELETE sessions/TOKEN
 * GET    users {sessionToken}                         the session's user (no password)
 * POST   users {email,password,username,publicData,privateData,authType[,authToken]}  the new user
 * PUT    users {sessionToken,publicData?,privateData?}  the updated user (given fields merged)
 * POST   users/password-reset {email}                 mails a recovery code (kept in the outbox)
 * PUT    users/password-reset/ID {sessionToken,password}  the session's own user only
 * PUT    users/password-recovery {email,newPassword,recoveryToken}
 * GET    outbox?email=E (not signed)                  {"messages":[{to,recoveryToken}]}: the mails sent
 * A wrong password, token or session is refused with 401.
 */
public class UserManagementHandler extends Backend {

    private final Apps mApps;
    private final List<JsonObject> mUsers = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> mSessions = new HashMap<String, JsonObject>();
    private final Map<String, String> mRecoveryCodes = new HashMap<String, String>();
    private final Random mRandom = new Random();
    private int mNextId = 1;

    public UserManagementHandler(Apps apps, Data data) throws java.io.IOException {
        mApps = apps;
        for (JsonElement user : data.json("users.json").getAsJsonArray()) {
            mUsers.add(user.getAsJsonObject());
            mNextId = Math.max(mNextId, user.getAsJsonObject().get("id").getAsInt() + 1);
        }
    }

    @Override
    public String path() {
        return "/usrmgt/v1.1/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        if (request.method.equals("GET") && request.path.equals("outbox")) {
            return outbox(request.params().get("email"));
        }
        JsonObject params = mApps.params(request);
        if (params == null) {
            params = new JsonObject();
        }
        String route = request.method + " " + request.path.replaceAll("^(sessions|users/password-reset)/.+$", "$1/*");
        String tail = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject reply;
        if (route.equals("POST sessions")) {
            reply = login(params);
        } else if (route.equals("DELETE sessions/*")) {
            if (mSessions.remove(tail) == null) {
                throw new Refusal(404, "No session " + tail);
            }
            reply = new JsonObject();
        } else if (route.equals("GET users")) {
            reply = publicView(sessionUser(params));
        } else if (route.equals("POST users")) {
            reply = publicView(create(params));
        } else if (route.equals("PUT users")) {
            JsonObject user = sessionUser(params);
            merge(user, params, "publicData");
            merge(user, params, "privateData");
            reply = publicView(user);
        } else if (route.equals("POST users/password-reset")) {
            String email = required(params, "email");
            userByEmail(email, 404);
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mRecoveryCodes.put(email.toLowerCase(), code);
            System.out.println("Stand-in mail to " + email + ": recovery code " + code);
            reply = new JsonObject();
        } else if (route.equals("PUT users/password-reset/*")) {
            JsonObject user = sessionUser(params);
            if (!user.get("id").getAsString().equals(tail)) {
                throw new Refusal(401, "Not your account");
            }
            user.addProperty("password", required(params, "password"));
            reply = publicView(user);
        } else if (route.equals("PUT users/password-recovery")) {
            String email = required(params, "email");
            String code = mRecoveryCodes.get(email.toLowerCase());
            if (code == null || !code.equals(required(params, "recoveryToken"))) {
                throw new Refusal(401, "Unexpected recovery token.");
            }
            mRecoveryCodes.remove(email.toLowerCase());
            userByEmail(email, 404).addProperty("password", required(params, "newPassword"));
            reply = new JsonObject();
        } else {
            throw new Refusal(404, "No such call: " + request.method + " /usrmgt/v1.1/" + request.path);
        }
        if ("true".equals(request.header("X-Encrypted"))) {
            return new Reply(200, "application/json", mApps.encryptReply(request, GSON.toJson(reply)));
        }
        return json(200, reply);
    }

    /** The public data of the user with this id, or null if there is no such user. */
    public synchronized JsonObject publicData(String id) {
        for (JsonObject user : mUsers) {
            if (user.get("id").getAsString().equals(id)) {
                return user.getAsJsonObject("publicData");
            }
        }
        return null;
    }

    private JsonObject login(JsonObject params) {
        JsonObject user = null;
        if ("facebook".equals(string(params, "authType"))) {
            for (JsonObject candidate : mUsers) {
                if (candidate.has("authToken") && candidate.get("authToken").getAsString().equals(required(params, "authToken"))) {
                    user = candidate;
                }
            }
        } else {
            JsonObject candidate = userByEmail(required(params, "email"), 401);
            if (candidate.has("password") && candidate.get("password").getAsString().equals(required(params, "password"))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new Refusal(401, "Invalid email or password");
        }
        String token = UUID.randomUUID().toString();
        mSessions.put(token, user);
        JsonObject session = new JsonObject();
        session.addProperty("sessionToken", token);
        session.addProperty("userId", user.get("id").getAsString());
        return session;
    }

    private JsonObject create(JsonObject params) {
        String email = required(params, "email");
        for (JsonObject user : mUsers) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                throw new Refusal(409, "An account with this email already exists");
            }
        }
        if (!"facebook".equals(string(params, "authType"))) {
            required(params, "password");
        }
        JsonObject user = params.deepCopy();
        user.addProperty("id", mNextId++);
        mUsers.add(user);
        return user;
    }

    private JsonObject sessionUser(JsonObject params) {
        JsonObject user = mSessions.get(string(params, "sessionToken"));
        if (user == null) {
            throw new Refusal(401, "Invalid session");
        }
        return user;
    }

    private JsonObject userByEmail(String email, int status) {
        for (JsonObject user : mUsers) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        throw new Refusal(status, status == 401 ? "Invalid email or password" : "No account for " + email);
    }

    private Reply outbox(String email) {
        JsonObject reply = new JsonObject();
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        String code = email == null ? null : mRecoveryCodes.get(email.toLowerCase());
        if (code != null) {
            JsonObject message = new JsonObject();
            message.addProperty("to", email);
            message.addProperty("recoveryToken", code);
            messages.add(message);
        }
        reply.add("messages", messages);
        return json(200, reply);
    }

    private static void merge(JsonObject user, JsonObject params, String part) {
        if (params.has(part) && params.get(part).isJsonObject()) {
            if (!user.has(part) || !user.get(part).isJsonObject()) {
                user.add(part, new JsonObject());
            }
            for (Map.Entry<String, JsonElement> field : params.getAsJsonObject(part).entrySet()) {
                user.getAsJsonObject(part).add(field.getKey(), field.getValue());
            }
        }
    }

    private static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        view.remove("authToken");
        return view;
    }

    private static String required(JsonObject params, String name) {
        String value = string(params, name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, name + " missing");
        }
        return value;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
