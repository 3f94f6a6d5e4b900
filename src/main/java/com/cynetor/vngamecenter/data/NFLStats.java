/*
 * Loads league game scores from the environment's search cluster host and keeps the last good
 * result as a list of JSON-backed wrappers. load sends one request at a time through the shared
 * request queue. It parses the reply with List.fromJSON and sets the status to 2 while waiting,
 * then to 3 or 4. initOnline starts a load when it is called with online true. The nested item,
 * game, team and score classes read their fields from the hit's _source object only when a getter
 * runs, so nothing is checked in advance.
 */
package com.cynetor.vngamecenter.data;

import android.app.Application;
import android.graphics.Color;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Scores of the league's games from the search cluster ({esClusterHost}nfl/scores/_search), one
 * hit per game: {"_source":{"week", "game":{"homeTeam","visitorTeam","possessionTeam","score"}}}.
 */
public class NFLStats extends DataActivity {

    /**
     * Set by initInstance; getInstance returns null until then, and a second initInstance replaces
     * the object.
     */
    protected static NFLStats g_Instance = null;

    /**
     * Last list parsed from a good reply; a failed load leaves the previous list in place, so it
     * is null only until the first success.
     */
    private List m_List = null;
    /**
     * Non-null while a request is in flight; load uses it to refuse a second request.
     */
    private Http.JsonRequest m_Request = null;

    public static class NflCallback {
        public void onResult(String response) {}
    }

    public static NFLStats initInstance(Application context) {
        g_Instance = new NFLStats(context);
        return g_Instance;
    }

    public static NFLStats getInstance() {
        return g_Instance;
    }

    private NFLStats(Application context) {
        super(context);
    }

    /**
     * Only an online call starts a load, with no callback; going offline leaves the list as it is.
     */
    @Override
    public void initOnline(boolean online) {
        super.initOnline(online);
        if (online) {
            load(null);
        }
    }

    public List getList() {
        return m_List;
    }

    /**
     * Fetches the scores; the callback gets the raw reply, or null when nothing could be asked.
     */
    public void load(final NflCallback callback) {
        // With no environment, no cluster host or a request already out, the caller still hears
        // back at once with null, so it never waits on a reply that will not come.
        Environments.Environment env = Environments.getInstance().getEnvironment();
        String esHost = (env != null) ? env.getESClusterHost() : null;
        if (esHost == null || m_Request != null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // Asks for up to 100 hits sorted by the game date field, authorised through the user's
        // auth provider.
        m_Request = new Http.JsonRequest(esHost + "nfl/scores/_search?size=100&sort=gameDateAndTimeEastern",
                User.getInstance().getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                // Cleared first so that a load started from the callback below can send a new
                // request.
                m_Request = null;
                // Only a 200 reply is parsed; a reply without a hits array also yields null and
                // keeps the old list.
                List list = (response.getResponseCode() == 200) ? List.fromJSON(response.getObject()) : null;
                if (list != null) {
                    m_List = list;
                }
                // 3 when any list is held, even one from an earlier load; 4 only when no list has
                // ever loaded.
                setStatus(m_List != null ? 3 : 4);
                if (callback != null) {
                    // The callback gets the raw body text whatever the status code was.
                    callback.onResult(response.getString());
                }
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
        // Set after queueing; the listener above moves the status on to 3 or 4 when the reply
        // arrives.
        setStatus(2);
    }

    /**
     * Items keep the order of the hits, so callers see games as the cluster sorted them.
     */
    public static class List extends ArrayList<NFLItem> {

        /**
         * Null when the reply has no hits list.
         */
        public static List fromJSON(JSONObject json) {
            // Walks hits.hits; a null json or a missing level gives null rather than an empty
            // list, so the caller can tell a malformed reply from one with no games.
            JSONObject hits = (json != null) ? json.optJSONObject("hits") : null;
            JSONArray items = (hits != null) ? hits.optJSONArray("hits") : null;
            if (items == null) {
                return null;
            }
            List list = new List();
            for (int i = 0; i < items.length(); i++) {
                // Hits that are not objects or lack _source are skipped, so the list can be
                // shorter than the hits array; e.g. 3 hits with one missing _source give 2 items.
                JSONObject source = (items.optJSONObject(i) != null) ? items.optJSONObject(i).optJSONObject("_source") : null;
                if (source != null) {
                    list.add(new NFLItem(source));
                }
            }
            return list;
        }
    }

    public static class NFLItem {
        /**
         * The parsed reply object itself, read on demand by each getter.
         */
        private JSONObject data;

        public NFLItem(JSONObject data) { this.data = data; }

        /**
         * Null when absent, unlike getDisplayName and getAbbr, which fall back to an empty string.
         */
        public String getWeek() { return data.optString("week", null); }

        public NFLItemGame getGame() {
            // Null when the hit has no game key; each call builds a new wrapper.
            return data.has("game") ? new NFLItemGame(data.optJSONObject("game")) : null;
        }
    }

    public static class NFLItemGame {
        private JSONObject data;

        public NFLItemGame(JSONObject data) { this.data = data; }

        public NFLItemTeam getHomeTeam() { return NFLItemTeam.create(data.optJSONObject("homeTeam")); }
        public NFLItemTeam getVisitorTeam() { return NFLItemTeam.create(data.optJSONObject("visitorTeam")); }
        public NFLItemTeam getPossessionTeam() { return NFLItemTeam.create(data.optJSONObject("possessionTeam")); }

        public NFLItemScore getScore() {
            return data.has("score") ? new NFLItemScore(data.optJSONObject("score")) : null;
        }
    }

    public static class NFLItemTeam {
        private JSONObject data;

        /**
         * Gives null for a missing team object, so callers can test team presence without a has()
         * check.
         */
        static NFLItemTeam create(JSONObject data) { return (data != null) ? new NFLItemTeam(data) : null; }

        public NFLItemTeam(JSONObject data) { this.data = data; }

        public String getDisplayName() { return data.optString("displayName"); }
        public String getLogoIconUrl() { return data.optString("logoIconUrl", null); }
        public String getAbbr() { return data.optString("abbr"); }

        /** "#rrggbb" of the team; grey when missing or malformed. */
        public int getColor() {
            try {
                // optString gives an empty string for a missing colour, and parseColor rejects it,
                // so it lands in the grey fallback; e.g. "#1f3f7f" parses, "" or "#12" gives grey.
                return Color.parseColor(data.optString("color"));
            } catch (IllegalArgumentException e) {
                return Color.GRAY;
            }
        }
    }

    public static class NFLItemScore {
        private JSONObject data;

        public NFLItemScore(JSONObject data) { this.data = data; }

        /**
         * Null when that side's score object is missing.
         */
        public NFLItemTeamScore getHomeTeamScore() { return NFLItemTeamScore.create(data.optJSONObject("homeTeamScore")); }
        public NFLItemTeamScore getVisitorTeamScore() { return NFLItemTeamScore.create(data.optJSONObject("visitorTeamScore")); }
        /**
         * These live-play fields stay null when absent, while the point getters below give empty
         * strings.
         */
        public String getPhase() { return data.optString("phase", null); }
        public String getDown() { return data.optString("down", null); }
        public String getTime() { return data.optString("time", null); }
        public String getYardsToGo() { return data.optString("yardsToGo", null); }
        public String getYardLine() { return data.optString("yardLine", null); }
    }

    public static class NFLItemTeamScore {
        private JSONObject data;

        static NFLItemTeamScore create(JSONObject data) { return (data != null) ? new NFLItemTeamScore(data) : null; }

        public NFLItemTeamScore(JSONObject data) { this.data = data; }

        /**
         * Points come back as the reply's raw strings, empty when missing, and are never parsed to
         * numbers here.
         */
        public String getPointQ1() { return data.optString("pointQ1"); }
        public String getPointQ2() { return data.optString("pointQ2"); }
        public String getPointQ3() { return data.optString("pointQ3"); }
        public String getPointQ4() { return data.optString("pointQ4"); }
        public String getPointOT() { return data.optString("pointOT"); }
        public String getPointTotal() { return data.optString("pointTotal"); }
    }
}
