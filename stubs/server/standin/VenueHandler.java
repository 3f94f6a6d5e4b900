package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The venue services of the venue SDK, below /venue/, seeded from data/venue.json (environment, venues,
 * personas, events, lots, games) and data/venue-ui.json (UI configs by map id). Devices and profiles live in
 * memory. Every call but the environment is OAuth 1.0 HMAC-SHA1 signed with the environment's consumer key
 * and secret (plus the device's token for user calls); an unknown key, token or signature is refused with 401.
 * GET  environment                          the environment: Base64(IV ‖ AES/CBC(json)), key MD5(key + "\n")
 * POST user/api/devices.json {device_uuid,device_name,platform,app_version}  {uuid,oauth_token,oauth_token_secret}
 * GET  user/api/devices/ip_address.json     {ip_address} of the caller
 * GET|PUT user/api/users/UUID.json          the device's profile (PUT merges the given fields)
 * POST user/api/users/UUID/seat.json|attend.json|avatar.json  kept with the profile
 * GET  venues?platform=P[&active=all]       the active venues (all with active=all)
 * GET  personas                             the personas
 * GET  ui/VERSION/[PLATFORM/]location/MAP/ui_config.json  the map's UI config (else the "unknown" one)
 * GET  events/_search?size=N, lots/_search  Elasticsearch-style hits of the events / lots
 * GET  sports/api/VERSION/team/TEAM/game_summary|game_info  the team's game ({"game_summary2"|"game_info"}); app-signed
 */
public class VenueHandler extends Backend {

    /** Consumer keys the server no longer accepts: a test revokes one to see a sign-up refused. */
    public static final Set<String> REVOKED = Collections.synchronizedSet(new HashSet<String>());

    private static final Pattern USER = Pattern.compile("user/api/users/([^/]+?)(/seat|/attend|/avatar)?\\.json");
    private static final Pattern UI = Pattern.compile("ui/v\\d+/(\\w+/)?location/([^/]+)/ui_config\\.json");
    private static final Pattern GAME = Pattern.compile("sports/api/v\\d+/team/([^/]+)/(game_summary|game_info)");

    private final JsonObject mState;
    private final JsonObject mUiConfigs;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    /** oauth token to its device: {uuid, secret} */
    private final Map<String, JsonObject> mDevices = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> mProfiles = new HashMap<String, JsonObject>();

    public VenueHandler(Data data) throws java.io.IOException {
        mState = data.json("venue.json").getAsJsonObject();
        mUiConfigs = data.json("venue-ui.json").getAsJsonObject();
        JsonObject oauth = mState.getAsJsonObject("environment").getAsJsonObject("oauth").getAsJsonObject("android");
        mConsumerKey = oauth.get("consumerKey").getAsString();
        mConsumerSecret = oauth.get("consumerSecret").getAsString();
    }

    @Override
    public String path() {
        return "/venue/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        if (request.path.equals("environment")) {
            return new Reply(200, "text/plain", encrypt(GSON.toJson(mState.get("environment")), mState.get("key").getAsString()));
        }
        JsonObject device = verify(request);
        if (request.method.equals("POST") && request.path.equals("user/api/devices.json")) {
            return signUp(JsonParser.parseString(request.body).getAsJsonObject());
        }
        Matcher m = GAME.matcher(request.path);
        if (m.matches()) {
            JsonObject game = mState.getAsJsonObject("games").getAsJsonObject(m.group(1));
            if (game == null) {
                throw new Refusal(404, "No game for team " + m.group(1));
            }
            String key = m.group(2).equals("game_info") ? "game_info" : "game_summary2";
            JsonObject reply = new JsonObject();
            reply.add(key, game.get(key));
            return json(200, reply);
        }
        if (device == null) {
            throw new Refusal(401, "A user token is required");
        }
        if (request.path.equals("user/api/devices/ip_address.json")) {
            JsonObject ip = new JsonObject();
            ip.addProperty("ip_address", request.exchange.getRemoteAddress().getAddress().getHostAddress());
            return json(200, ip);
        } else if ((m = USER.matcher(request.path)).matches()) {
            return user(request, device, m.group(1), m.group(2));
        } else if (request.path.equals("venues")) {
            boolean all = "all".equals(request.params().get("active"));
            JsonArray venues = new JsonArray();
            for (JsonElement venue : mState.getAsJsonArray("venues")) {
                if (all || venue.getAsJsonObject().get("active").getAsBoolean()) {
                    venues.add(venue);
                }
            }
            return json(200, venues);
        } else if (request.path.equals("personas")) {
            return json(200, mState.get("personas"));
        } else if ((m = UI.matcher(request.path)).matches()) {
            JsonElement config = mUiConfigs.get(m.group(2));
            return json(200, config != null ? config : mUiConfigs.get("unknown"));
        } else if (request.path.equals("events/_search")) {
            String size = request.params().get("size");
            return hits(mState.getAsJsonArray("events"), size != null ? Integer.parseInt(size) : 10);
        } else if (request.path.equals("lots/_search")) {
            return hits(mState.getAsJsonArray("lots"), Integer.MAX_VALUE);
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }

    private Reply signUp(JsonObject body) {
        if (!body.has("device_uuid") || !"android".equals(body.get("platform").getAsString())) {
            throw new Refusal(422, "device_uuid and platform android are required");
        }
        String uuid = UUID.nameUUIDFromBytes(body.get("device_uuid").getAsString().getBytes(StandardCharsets.UTF_8)).toString();
        JsonObject device = new JsonObject();
        device.addProperty("uuid", uuid);
        device.addProperty("oauth_token", UUID.randomUUID().toString());
        device.addProperty("oauth_token_secret", UUID.randomUUID().toString());
        mDevices.put(device.get("oauth_token").getAsString(), device);
        if (!mProfiles.containsKey(uuid)) {
            JsonObject profile = mState.getAsJsonObject("profile").deepCopy();
            profile.addProperty("device_name", body.get("device_name").getAsString());
            mProfiles.put(uuid, profile);
        }
        return json(201, device);
    }

    private Reply user(Request request, JsonObject device, String uuid, String part) {
        JsonObject profile = mProfiles.get(uuid);
        if (profile == null) {
            throw new Refusal(404, "No user " + uuid);
        }
        if (!uuid.equals(device.get("uuid").getAsString())) {
            throw new Refusal(403, "Not this device's user");
        }
        if (part == null && request.method.equals("GET")) {
            return json(200, profile);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        if (part == null && request.method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                profile.add(field.getKey(), field.getValue());
            }
            return json(200, profile);
        }
        if (part == null || !request.method.equals("POST")) {
            throw new Refusal(405, "Method not allowed");
        }
        profile.add(part.substring(1), part.equals("/avatar") ? body.get("image") : body);
        return new Reply(part.equals("/avatar") ? 201 : 204, "application/json", "");
    }

    private static Reply hits(JsonArray sources, int size) {
        JsonArray hits = new JsonArray();
        for (int i = 0; i < sources.size() && i < size; i++) {
            JsonObject hit = new JsonObject();
            hit.add("_source", sources.get(i));
            hits.add(hit);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("total", hits.size());
        inner.add("hits", hits);
        JsonObject reply = new JsonObject();
        reply.add("hits", inner);
        return json(200, reply);
    }

    /** Checks the request's OAuth signature; returns the token's device, or null for a consumer-only call. */
    private JsonObject verify(Request request) throws Exception {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            throw new Refusal(401, "Not signed");
        }
        Map<String, String> oauth = new HashMap<String, String>();
        for (String pair : header.substring(6).split(",\\s*")) {
            int eq = pair.indexOf('=');
            oauth.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1).replaceAll("^\"|\"$", "")));
        }
        String key = oauth.get("oauth_consumer_key");
        if (!mConsumerKey.equals(key) || REVOKED.contains(key)) {
            throw new Refusal(401, "Unknown consumer key");
        }
        JsonObject device = null;
        if (oauth.containsKey("oauth_token")) {
            device = mDevices.get(oauth.get("oauth_token"));
            if (device == null) {
                throw new Refusal(401, "Unknown token");
            }
        }
        List<String> params = new ArrayList<String>();
        for (Map.Entry<String, String> p : oauth.entrySet()) {
            if (!p.getKey().equals("oauth_signature")) {
                params.add(encode(p.getKey()) + "=" + encode(p.getValue()));
            }
        }
        for (Map.Entry<String, String> p : request.params().entrySet()) {
            params.add(encode(p.getKey()) + "=" + encode(p.getValue()));
        }
        Collections.sort(params);
        String base = request.method + "&" + encode("http://" + request.header("Host") + request.exchange.getRequestURI().getRawPath())
                + "&" + encode(String.join("&", params));
        String secret = encode(mConsumerSecret) + "&" + (device != null ? encode(device.get("oauth_token_secret").getAsString()) : "");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(oauth.get("oauth_signature"))) {
            throw new Refusal(401, "Bad signature");
        }
        return device;
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The environment's protocol encoding: a random IV, then the AES/CBC text, all Base64. */
    private static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] aes = MessageDigest.getInstance("MD5").digest((key + "\n").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] body = new byte[16 + data.length];
        System.arraycopy(iv, 0, body, 0, 16);
        System.arraycopy(data, 0, body, 16, data.length);
        return Base64.getEncoder().encodeToString(body);
    }
}
