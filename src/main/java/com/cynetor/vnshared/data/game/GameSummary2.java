/*
 * Parses a live game-summary JSON object into title, clock, phase, quarter, per-team summaries and
 * odds. A null object leaves every field null.
 */
package com.cynetor.vnshared.data.game;

import com.cynetor.vncoredata.utils.Utils;

import org.json.JSONObject;

public class GameSummary2 {

    private String title;

    private String clock;

    private String phase;

    private String quarter;

    private GameTeamSummary2 homeTeamSummary;

    private GameTeamSummary2 visitingTeamSummary;

    private OddsSummary2 oddSummary;

    public GameSummary2(JSONObject json) {
        load(json);
    }

    private void load(JSONObject json) {
        if (json != null) {
            try {
                // Null is passed as the fallback for each absent text field.
                title = Utils.JSON.optString(json, "title", null);
                clock = Utils.JSON.optString(json, "clock", null);
                phase = Utils.JSON.optString(json, "phase", null);
                quarter = Utils.JSON.optString(json, "quarter", null);
                // Team and odds summaries are built even when their sub-objects are absent, which
                // passes null; GameTeamSummary2 then keeps its default values, so once parsing
                // reaches these lines the summary getters return objects rather than null.
                homeTeamSummary = new GameTeamSummary2(json.optJSONObject("home"));
                visitingTeamSummary = new GameTeamSummary2(json.optJSONObject("visiting"));
                oddSummary = new OddsSummary2(json.optJSONObject("odds"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getClock() {
        return clock;
    }

    public String getPhase() { return phase; }

    public String getQuarter() { return quarter; }

    public GameTeamSummary2 getHomeTeamSummary() {
        return homeTeamSummary;
    }

    public GameTeamSummary2 getVisitingTeamSummary() {
        return visitingTeamSummary;
    }

    public OddsSummary2 getOddsSummary() { return oddSummary; }
}
