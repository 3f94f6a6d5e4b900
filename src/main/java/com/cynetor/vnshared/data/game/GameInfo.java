/*
 * Parses a game-info JSON object, found under the getName() key in socket messages, into the event
 * id, the event type, both teams and the live video feeds.
 */
package com.cynetor.vnshared.data.game;

import com.cynetor.vnshared.data.events.Events;

import org.json.JSONObject;

public class GameInfo {

    protected String eventUuid;

    protected String eventType;

    protected Events.Team homeTeam;

    protected Events.Team visitingTeam;

    protected Events.VideoFeeds liveVideo;

    public GameInfo(JSONObject json) {
        load(json);
    }

    private void load(JSONObject json) {
        try {
            this.eventUuid = json.optString("event_guid");
            // A missing "event_guid" yields an empty string from optString, while a missing "type"
            // defaults to "nba".
            this.eventType = json.optString("type", "nba");
            this.homeTeam = Events.Team.optTeam(json, "home");
            this.visitingTeam = Events.Team.optTeam(json, "visiting");

            // Teams are found by the "home" and "visiting" keys but are also flagged explicitly,
            // so each Team object knows its own side.
            if (this.homeTeam != null) {
                this.homeTeam.setHomeTeam(true);
            }

            if (this.visitingTeam != null) {
                this.visitingTeam.setHomeTeam(false);
            }

            this.liveVideo = new Events.VideoFeeds(json.optJSONArray("live_video"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEventUuid() {
        return this.eventUuid;
    }

    public String getEventType() {
        return this.eventType;
    }

    public Events.Team getHomeTeam() {
        return this.homeTeam;
    }

    public Events.Team getVisitingTeam() {
        return this.visitingTeam;
    }

    public Events.VideoFeeds getLiveVideo() {
        return this.liveVideo;
    }

    public static String getName() {
        return "game_info";
    }
}
