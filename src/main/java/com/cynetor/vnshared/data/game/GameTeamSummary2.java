/*
 * Reads one team's score, possession flag and timeout count from a JSON object.
 */
package com.cynetor.vnshared.data.game;

import org.json.JSONObject;

public class GameTeamSummary2 {

    private String score;

    private boolean possession;

    private int timeouts;

    public GameTeamSummary2(JSONObject json) {
        if (json != null) {
            try {
                score = json.optString("score");
                possession = json.optBoolean("show_icon");
                // A missing key gives -1, but a null object skips parsing and leaves 0, so the two
                // cases stay distinguishable.
                timeouts = json.optInt("timeouts", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getScore() {
        return score;
    }

    public boolean isPossession() { return possession; }

    public int getTimeouts() { return timeouts; }
}
