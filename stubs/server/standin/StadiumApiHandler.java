package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stadium API (the app's Retrofit AttStadiumApi, SimpleXML models), below /attstadium/: GET events
 * answers the events of data/events.json as <events><event>...</event></events>, each field an element
 * (text as CDATA), a list field as its element holding one element per item (timeline -> activity).
 * GET tours and GET blackout answer data/tours.json and data/blackout.json the same way.
 * Another feed is one more line in FEEDS.
 */
public class StadiumApiHandler extends Backend {

    /** path -> {seed file, root element, item element} */
    private static final Map<String, String[]> FEEDS = new HashMap<String, String[]>();
    /** list field -> item element */
    private static final Map<String, String> ITEMS = new HashMap<String, String>();

    static {
        FEEDS.put("events", new String[] {"events.json", "events", "event"});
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
                mFeeds.put(request.path, mData.json(feed[0]).getAsJsonArray());
            }
            items = mFeeds.get(request.path);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(xml, feed[1], items, feed[2]);
        return new Reply(200, "application/xml", xml.toString());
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
