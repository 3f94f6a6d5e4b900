/*
 * Holds the home and visiting odds strings from an odds JSON object, using null as the fallback
 * for each.
 */
package com.cynetor.vnshared.data.game;

import com.cynetor.vncoredata.utils.Utils;

import org.json.JSONObject;

public class OddsSummary2 {

    private String homeOdd;

    private String visitingOdd;

    public OddsSummary2(JSONObject json) {
        // The object is passed straight through, including null when GameSummary2 found no "odds"
        // key.
        homeOdd = Utils.JSON.optString(json, "home", null);
        visitingOdd = Utils.JSON.optString(json, "visiting", null);
    }

    public String getHomeOdd() {
        return homeOdd;
    }

    public String getVisitingOdd() {
        return visitingOdd;
    }
}
