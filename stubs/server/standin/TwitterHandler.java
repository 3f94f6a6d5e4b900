package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.http.GET;

/**
 * The tweet feeds (the app's Retrofit TwitterS3Api, Gson) and the tweets' pages, below /twitter/:
 * GET tweets/NAME.json answers a JSON list of tweets. The feeds are the distinct paths of
 * TwitterS3Api's GET methods, sorted; data/tweets.json holds one {feed, tweets} entry per feed in
 * that order. GET SCREEN_NAME/status/ID answers a page of that tweet (Tweet.getTweetURL).
 */
public class TwitterHandler extends Backend {

    private final Data mData;
    private JsonArray mFeeds;

    public TwitterHandler(Data data) {
        mData = data;
    }

    @Override
    public String path() {
        return "/twitter/";
    }

    @Override
    protected synchronized Reply serve(Request request) throws Exception {
        if (mFeeds == null) {
            mFeeds = mData.json("tweets.json").getAsJsonArray();
        }
        int feed = feedPaths().indexOf("/" + request.path);
        if (request.method.equals("GET") && feed >= 0 && feed < mFeeds.size()) {
            return json(200, mFeeds.get(feed).getAsJsonObject().get("tweets"));
        }
        String[] page = request.path.split("/");
        if (request.method.equals("GET") && page.length == 3 && page[1].equals("status")) {
            for (JsonElement entry : mFeeds) {
                for (JsonElement item : entry.getAsJsonObject().getAsJsonArray("tweets")) {
                    JsonObject tweet = item.getAsJsonObject();
                    JsonObject user = tweet.getAsJsonObject("user");
                    if (tweet.get("id").getAsString().equals(page[2]) && user.get("screen_name").getAsString().equals(page[0])) {
                        return new Reply(200, "text/html", "<html><body><h1>" + user.get("name").getAsString() + " (@"
                                + page[0] + ")</h1><p>" + tweet.get("text").getAsString() + "</p></body></html>");
                    }
                }
            }
        }
        throw new Refusal(404, "No such call: " + request.method + " /twitter/" + request.path);
    }

    private static List<String> feedPaths() throws ClassNotFoundException {
        List<String> paths = new ArrayList<String>();
        for (Method method : Class.forName("com.cyromex.attstadium.android.io.api.twitter.TwitterS3Api").getMethods()) {
            GET get = method.getAnnotation(GET.class);
            if (get != null && !paths.contains(get.value())) {
                paths.add(get.value());
            }
        }
        Collections.sort(paths);
        return paths;
    }
}
