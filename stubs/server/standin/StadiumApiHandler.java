package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The stadium API (the app's Retrofit AttStadiumApi, SimpleXML models), below /attstadium/: GET events
 * answers the events of data/events.json by date as <events><event>...</event></events>, each field an element
 * (text as CDATA), a list field as its element holding one element per item (timeline -> activity).
 * GET tours and GET blackout answer data/tours.json and data/blackout.json the same way.
 * Another feed is one more line in FEEDS.
 */
public class StadiumApiHandler extends Backend {

    /** path -> {seed file, root element, item element[, field the items are sorted by]} */
    private static final Map<String, String[]> FEEDS = new HashMap<String, String[]>();
    /** list field -> item element */
    private static final Map<String, String> ITEMS = new HashMap<String, String>();

    static {
        FEEDS.put("events", new String[] {"events.json", "events", "event", "event_date"});
        FEEDS.put("tours", new String[] {"tours.json", "tours", "tour"});
        FEEDS.put("blackout", new String[] {"blackout.json", "blackout_dates", "blackout"});
        ITEMS.put("timeline", "activity");
        ITEMS.put("tour_prices", "price");
    }

    private final Data mData;
    private final Map<String, JsonArray> mFeeds = new HashMap<String, JsonArray>();

    public StadiumApiHandler(Data data) {
        mData = data;
    }

    @Override
    public String path() {
        return "/attstadium/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        String[] feed = FEEDS.get(request.path);
        if (feed == null || !request.method.equals("GET")) {
            throw new Refusal(404, "No such call: " + request.method + " /attstadium/" + request.path);
        }
        JsonArray items;
        synchronized (mFeeds) {
            if (!mFeeds.containsKey(request.path)) {
                JsonArray seeded = mData.json(feed[0]).getAsJsonArray();
                if (feed.length > 3) {
                    sort(seeded, feed[3]);
                }
                mFeeds.put(request.path, seeded);
            }
            items = mFeeds.get(request.path);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(xml, feed[1], items, feed[2]);
        return new Reply(200, "application/xml", xml.toString());
    }

    /** Sorts the items by the field's text (a yyyy-MM-dd date sorts by day). */
    private static void sort(JsonArray items, final String field) {
        Collections.sort(items.asList(), new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                return a.getAsJsonObject().get(field).getAsString().compareTo(b.getAsJsonObject().get(field).getAsString());
            }
        });
    }

    private static void write(StringBuilder xml, String name, JsonElement value, String itemName) {
        xml.append('<').append(name).append('>');
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                write(xml, itemName, item, null);
            }
        } else if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : ((JsonObject) value).entrySet()) {
                write(xml, field.getKey(), field.getValue(), ITEMS.get(field.getKey()));
            }
        } else {
            xml.append("<![CDATA[").append(value.getAsString().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        }
        xml.append("</").append(name).append('>');
    }
}
