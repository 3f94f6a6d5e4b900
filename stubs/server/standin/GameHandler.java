package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game host of the game center, below /game/ (the environment's gameHost), seeded from data/game.json,
 * and its push channel: a WebSocket server on the stand-in's port + 1 (the environment's notifyHost) that
 * sends every connected app the game's changes, the way the app reads a message (by its first key).
 * GET  game_info|game_summary|[VERSION/]game_summary2   {PATH: the game's value} (the app keys it by what it asked)
 * GET  recent_plays | highlights               {"Plays": the last two plays, newest first | the highlighted plays}
 * GET  drives | all                            {"drives": [drive with num_plays | and its plays]}
 * GET  drive/GUID | play/GUID | period/GUID    {"Drive"|"Play"|"Period": the drive or period with its plays, the play}
 * GET  periods                                 {"periods": [period with num_plays and plays]}
 * GET  stats | roster                          the box score | {"home_players", "visiting_players"}
 * GET  updates                                 {"updates": [update]}, newest first
 * POST admin/game_summary|stats|roster (body: fields)  sets the given fields and pushes the summary, or
 *      {"update": {"game_data": "stats"|"roster"}} (the app loads them again)
 * League.path() /explore/es/nfl/ (the environment's esClusterHost + "nfl/"):
 * GET  scores/_search?size=N                   Elasticsearch-style hits of the league's games
 * An unknown drive, play or period is refused with 404.
 */
public class GameHandler extends Backend {

    /** The apps connected to the push channel; it is opened once a process and outlives a stopped server. */
    private static final List<OutputStream> SOCKETS = new CopyOnWriteArrayList<OutputStream>();
    private static ServerSocket sSocketServer;

    private final JsonObject mGame;

    public GameHandler(Data data) throws java.io.IOException {
        mGame = data.json("game.json").getAsJsonObject();
        synchronized (SOCKETS) {
            if (sSocketServer == null) {
                sSocketServer = new ServerSocket(Integer.getInteger("standin.port", 8089) + 1, 0, InetAddress.getByName("127.0.0.1"));
                listen(sSocketServer);
            }
        }
    }

    private static void listen(final ServerSocket server) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                open(socket);
                            }
                        });
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String path() {
        return "/game/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        String[] parts = request.path.split("/");
        String name = parts[parts.length - 1];
        if (request.method.equals("POST") && parts[0].equals("admin") && name.matches("game_summary|stats|roster")) {
            JsonObject value = mGame.getAsJsonObject(name);
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(request.body).getAsJsonObject().entrySet()) {
                value.add(field.getKey(), field.getValue());
            }
            JsonObject update = new JsonObject();
            update.addProperty("game_data", name);
            push(GSON.toJson(name.equals("game_summary") ? wrap(name, value) : wrap("update", update)));
            return json(200, value);
        }
        if (!request.method.equals("GET")) {
            throw new Refusal(405, "Method not allowed");
        }
        if (name.matches("game_info|game_summary2?|stats|roster") && (parts.length == 1 || name.equals("game_summary2"))) {
            return json(200, name.matches("stats|roster") ? mGame.get(name) : wrap(request.path, mGame.get(name)));
        } else if (request.path.equals("recent_plays") || request.path.equals("highlights")) {
            JsonArray plays = new JsonArray();
            JsonArray all = mGame.getAsJsonArray("plays");
            if (name.equals("highlights")) {
                for (JsonElement guid : mGame.getAsJsonArray("highlights")) {
                    plays.add(find(all, guid.getAsString()));
                }
            } else {
                for (int i = all.size() - 1; i >= 0 && i >= all.size() - 2; i--) {
                    plays.add(all.get(i));
                }
            }
            return json(200, wrap("Plays", plays));
        } else if (request.path.matches("drives|periods|all")) {
            String kind = name.equals("periods") ? name : "drives";
            JsonArray list = new JsonArray();
            for (JsonElement item : mGame.getAsJsonArray(kind)) {
                list.add(withPlays(item.getAsJsonObject(), !name.equals("drives")));
            }
            return json(200, wrap(kind, list));
        } else if (parts.length == 2 && parts[0].matches("drive|period|play")) {
            JsonObject item = find(mGame.getAsJsonArray(parts[0] + "s"), name);
            if (item == null) {
                throw new Refusal(404, "No " + request.path);
            }
            String key = Character.toUpperCase(parts[0].charAt(0)) + parts[0].substring(1);
            return json(200, wrap(key, parts[0].equals("play") ? item : withPlays(item, true)));
        } else if (request.path.equals("updates")) {
            return json(200, wrap("updates", mGame.get("updates")));
        }
        throw new Refusal(404, "Unknown call " + request.path);
    }

    /** The drive or period with num_plays and, if asked, its plays: a period lists their guids, a play names its drive. */
    private JsonObject withPlays(JsonObject item, boolean plays) {
        JsonObject result = item.deepCopy();
        JsonArray list = new JsonArray();
        String guid = item.get("guid").getAsString();
        for (JsonElement play : mGame.getAsJsonArray("plays")) {
            String id = play.getAsJsonObject().get("guid").getAsString();
            if (guid.equals(play.getAsJsonObject().get("drive").getAsString())
                    || (item.has("plays") && item.getAsJsonArray("plays").contains(new com.google.gson.JsonPrimitive(id)))) {
                list.add(play);
            }
        }
        result.addProperty("num_plays", list.size());
        result.remove("plays");
        if (plays) {
            result.add("plays", list);
        }
        return result;
    }

    private static JsonObject find(JsonArray items, String guid) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("guid").getAsString().equals(guid)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "GameSocket");
        thread.setDaemon(true);
        thread.start();
    }

    /** The WebSocket handshake (RFC 6455), then keeps the socket until the app closes it. */
    private static void open(Socket socket) {
        OutputStream out = null;
        try {
            InputStream in = socket.getInputStream();
            String key = null;
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            out = socket.getOutputStream();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] accept = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            SOCKETS.add(out);
            while (in.read() != -1) {
                // the app sends nothing but its close and pongs
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            SOCKETS.remove(out);
            try {
                socket.close();
            } catch (java.io.IOException e) {
                // closed anyway
            }
        }
    }

    private static String readLine(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                throw new java.io.EOFException();
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends the text to every connected app as one unmasked text frame. */
    private static void push(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x81);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xFF);
        }
        frame.write(payload, 0, payload.length);
        for (OutputStream out : SOCKETS) {
            try {
                synchronized (out) {
                    out.write(frame.toByteArray());
                    out.flush();
                }
            } catch (java.io.IOException e) {
                SOCKETS.remove(out);
            }
        }
    }

    /** The league's scores on the search cluster, from the "league" games of data/game.json. */
    public static class League extends Backend {

        private final JsonArray mGames;

        public League(Data data) throws java.io.IOException {
            mGames = data.json("game.json").getAsJsonObject().getAsJsonArray("league");
        }

        @Override
        public String path() {
            return "/explore/es/nfl/";
        }

        @Override
        protected Reply serve(Request request) {
            if (!request.path.equals("scores/_search")) {
                throw new Refusal(404, "Unknown call " + request.path);
            }
            String size = request.params().get("size");
            JsonArray hits = new JsonArray();
            for (int i = 0; i < mGames.size() && (size == null || i < Integer.parseInt(size)); i++) {
                JsonObject hit = new JsonObject();
                hit.add("_source", mGames.get(i));
                hits.add(hit);
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("total", hits.size());
            inner.add("hits", hits);
            return json(200, wrap("hits", inner));
        }
    }
}
