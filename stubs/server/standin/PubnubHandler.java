package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live polls' publish/subscribe service, below /pubnub/, as the served PubNub Java client 3.7 calls it
 * (FanZoneService: history, subscribe, publish; the client itself: time, leave). Channels keep their messages
 * in memory, each with a rising timetoken (units of 100 ns since the epoch); data/pubnub.json seeds their
 * history ({channel: [message]}). Keys are not checked.
 * GET publish/{pub}/{sub}/{sig}/{channel}/0/{message}   stores the JSON message; [1,"Sent",timetoken]
 * GET v2/subscribe/{sub}/{channels}/0?tt&uuid   tt 0: {t:{t:now,r},m:[]} at once; else a long poll (at most
 *     POLL_MILLIS) for the messages after tt: {t:{t:last,r},m:[{c:channel,d:message,p:{t,r}}]}
 * GET v2/history/sub-key/{sub}/channel/{channel}?count   [[last count messages, oldest first],first tt,last tt]
 * GET time/0                                            [now]
 * GET v2/presence/sub_key/{sub}/channel/{channel}/leave?uuid   {status:200,action:"leave"}
 * GET v2/presence/sub_key/{sub}/channel/{channel}       here now: {status:200,occupancy,uuids}, the clients
 *     long-polling it (not called by the app)
 */
public class PubnubHandler extends Backend {

    private static final long POLL_MILLIS = 20000;

    private static class Message {
        long token;
        JsonElement body;
    }

    private final Map<String, List<Message>> mChannels = new HashMap<String, List<Message>>();
    private final Map<String, Set<String>> mPresent = new HashMap<String, Set<String>>();
    private long mLastToken;

    public PubnubHandler(Data data) throws java.io.IOException {
        for (Map.Entry<String, JsonElement> channel : data.json("pubnub.json").getAsJsonObject().entrySet()) {
            for (JsonElement message : channel.getValue().getAsJsonArray()) {
                store(channel.getKey(), message);
            }
        }
    }

    @Override
    public String path() {
        return "/pubnub/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        // Split before decoding: a published message may hold an encoded '/'.
        String[] parts = request.exchange.getRequestURI().getRawPath().substring(path().length()).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        Map<String, String> params = request.params();
        JsonArray array = new JsonArray();
        if (parts[0].equals("publish") && parts.length == 7) {
            array.add(1);
            array.add("Sent");
            array.add(String.valueOf(store(parts[4], JsonParser.parseString(parts[6]))));
        } else if (parts[0].equals("time")) {
            array.add(now());
        } else if (parts.length >= 6 && parts[1].equals("history")) {
            List<Message> all = messages(parts[5]);
            int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 100;
            List<Message> last = all.subList(Math.max(0, all.size() - count), all.size());
            JsonArray bodies = new JsonArray();
            for (Message message : last) {
                bodies.add(message.body);
            }
            array.add(bodies);
            array.add(last.isEmpty() ? 0 : last.get(0).token);
            array.add(last.isEmpty() ? 0 : last.get(last.size() - 1).token);
        } else if (parts.length >= 4 && parts[1].equals("subscribe")) {
            return json(200, subscribe(parts[3].split(","), Long.parseLong(params.get("tt")), params.get("uuid")));
        } else if (parts.length >= 6 && parts[1].equals("presence")) {
            Set<String> present = present(parts[5]);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.addProperty("message", "OK");
            reply.addProperty("service", "Presence");
            if (parts.length > 6 && parts[6].equals("leave")) {
                present.remove(params.get("uuid"));
                reply.addProperty("action", "leave");
            } else {
                reply.addProperty("occupancy", present.size());
                reply.add("uuids", GSON.toJsonTree(present));
            }
            return json(200, reply);
        } else {
            throw new Refusal(404, "No such call: /pubnub/" + request.path);
        }
        return json(200, array);
    }

    private JsonObject subscribe(String[] channels, long after, String uuid) throws InterruptedException {
        JsonArray messages = new JsonArray();
        long last = after == 0 ? now() : after;
        if (after != 0) {
            long end = System.currentTimeMillis() + POLL_MILLIS;
            for (String channel : channels) {
                present(channel).add(uuid);
            }
            // wait() lets publish calls in; each one wakes the polls.
            while ((last = collect(channels, after, messages)) == after && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        JsonObject token = new JsonObject();
        token.addProperty("t", String.valueOf(last));
        token.addProperty("r", 1);
        JsonObject reply = new JsonObject();
        reply.add("t", token);
        reply.add("m", messages);
        return reply;
    }

    /** Adds the channels' messages after the timetoken to the list; returns the last one's timetoken. */
    private long collect(String[] channels, long after, JsonArray into) {
        long last = after;
        for (String channel : channels) {
            for (Message message : messages(channel)) {
                if (message.token > after) {
                    JsonObject published = new JsonObject();
                    published.addProperty("t", String.valueOf(message.token));
                    published.addProperty("r", 1);
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("c", channel);
                    envelope.add("d", message.body);
                    envelope.add("p", published);
                    into.add(envelope);
                    last = Math.max(last, message.token);
                }
            }
        }
        return last;
    }

    private synchronized long store(String channel, JsonElement body) {
        Message message = new Message();
        message.token = mLastToken = now() + 1;
        message.body = body;
        messages(channel).add(message);
        notifyAll();
        return message.token;
    }

    private long now() {
        return Math.max(mLastToken, System.currentTimeMillis() * 10000);
    }

    private List<Message> messages(String channel) {
        if (!mChannels.containsKey(channel)) {
            mChannels.put(channel, new ArrayList<Message>());
        }
        return mChannels.get(channel);
    }

    private Set<String> present(String channel) {
        if (!mPresent.containsKey(channel)) {
            mPresent.put(channel, new LinkedHashSet<String>());
        }
        return mPresent.get(channel);
    }
}
