/*
 * Parses the game host's stats JSON into a list of scoring plays and the two teams' stats. Scores
 * are collected into a list at construction. Score and TeamStats keep the raw JSON and read a
 * field only when its getter is called, so a missing field yields the org.json default (0, false
 * or an empty string) instead of an error. TeamStats builds a fresh list of player lines on each
 * call.
 */
package com.cynetor.vngamecenter.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Box score of the current game from the game host's "stats":
 * {"scores":[{description,score,game_clock,play_guid,home_score,quarter}], "home":{...}, "visiting":{...}}.
 */
public class GameStats {

    /**
     * Starts empty, so a response without scores yields an empty list, never null.
     */
    private Scores scores = new Scores();
    private TeamStats homeTeamStats;
    private TeamStats visitingTeamStats;

    public static String getUrl() {
        // Built by Game.makeUrl from the name of the stats update type.
        return Game.makeUrl(Game.GameServerUpdateTypes.stats.name());
    }

    public GameStats(JSONObject data) {
        JSONArray list = data.optJSONArray("scores");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Entries that are not JSON objects are skipped, so Scores holds only parseable plays.
            if (list.optJSONObject(i) != null) {
                scores.add(new Score(list.optJSONObject(i)));
            }
        }
        // A missing key gives null. A key whose value is not an object gives a TeamStats over an
        // empty object, whose getters all return 0 or an empty string.
        homeTeamStats = data.has("home") ? new TeamStats(data.optJSONObject("home")) : null;
        visitingTeamStats = data.has("visiting") ? new TeamStats(data.optJSONObject("visiting")) : null;
    }

    public Scores getScores() {
        return scores;
    }

    public TeamStats getHomeTeamStats() {
        return homeTeamStats;
    }

    public TeamStats getVisitingTeamStats() {
        return visitingTeamStats;
    }

    public static class Scores extends ArrayList<Score> {
    }

    /** A scoring play. */
    public static class Score {
        private JSONObject data;

        /**
         * Keeps the JSON as given; each getter reads it on demand.
         */
        public Score(JSONObject data) { this.data = data; }

        /**
         * Missing text fields read as an empty string.
         */
        public String getDescription() { return data.optString("description"); }
        public String getScore() { return data.optString("score"); }
        public String getGameClock() { return data.optString("game_clock"); }
        /**
         * Unlike the other text getters, a missing play_guid gives null rather than an empty
         * string.
         */
        public String getPlayGuid() { return data.optString("play_guid", null); }
        /**
         * False when the field is missing.
         */
        public boolean getHomeScore() { return data.optBoolean("home_score"); }
        /**
         * A missing or non-numeric quarter reads as 0.
         */
        public int getQuarter() { return data.optInt("quarter"); }
    }

    /** One team's totals and its player lines. */
    public static class TeamStats {
        private JSONObject data;

        /**
         * A null object is replaced by an empty one, so every getter can read without a null
         * check.
         */
        public TeamStats(JSONObject data) { this.data = (data != null) ? data : new JSONObject(); }

        /**
         * Each count below is 0 when its field is missing or not a number; optInt truncates a
         * fractional value, so 7.9 reads as 7.
         */
        public int getQ1Score() { return data.optInt("q1"); }
        public int getQ2Score() { return data.optInt("q2"); }
        public int getQ3Score() { return data.optInt("q3"); }
        public int getQ4Score() { return data.optInt("q4"); }
        public int getOTScore() { return data.optInt("ot"); }
        public int getScore() { return data.optInt("score"); }
        public int getTotalPlays() { return data.optInt("total_plays"); }
        public int getTotalYards() { return data.optInt("total_yards"); }
        public int getPassingYards() { return data.optInt("passing_yards"); }
        public int getRushingYards() { return data.optInt("rushing_yards"); }
        public int getPenaltyCount() { return data.optInt("penalty_count"); }
        public int getPenaltyYardTotal() { return data.optInt("penalty_yards"); }
        public int getTurnovers() { return data.optInt("turnovers"); }
        public int getFirstDowns() { return data.optInt("first_downs"); }
        public int getThirdDownConversions() { return data.optInt("third_down_conversions"); }
        public int getThirdDownAttempts() { return data.optInt("third_down_attempts"); }
        public int getFourthDownConversions() { return data.optInt("fourth_down_conversions"); }
        public int getFourthDownAttempts() { return data.optInt("fourth_down_attempts"); }
        /**
         * Passed through as text; empty when missing.
         */
        public String getTimeOfPossession() { return data.optString("time_of_possession"); }

        /**
         * Each list getter wraps every object in the named array in a new line object. Repeated
         * calls build new lists, so a caller that needs a list often should keep the result.
         */
        public List<Pass> getPasses() { List<Pass> l = new ArrayList<>(); for (JSONObject o : lines("passing")) l.add(new Pass(o)); return l; }
        public List<Rush> getRushes() { List<Rush> l = new ArrayList<>(); for (JSONObject o : lines("rushing")) l.add(new Rush(o)); return l; }
        public List<Reception> getReceptions() { List<Reception> l = new ArrayList<>(); for (JSONObject o : lines("receiving")) l.add(new Reception(o)); return l; }
        public List<Defence> getDefences() { List<Defence> l = new ArrayList<>(); for (JSONObject o : lines("defensive")) l.add(new Defence(o)); return l; }
        public List<Return> getPuntReturns() { List<Return> l = new ArrayList<>(); for (JSONObject o : lines("punt_returns")) l.add(new Return(o)); return l; }
        public List<Return> getKickoffReturns() { List<Return> l = new ArrayList<>(); for (JSONObject o : lines("kickoff_returns")) l.add(new Return(o)); return l; }
        public List<Kick> getKicks() { List<Kick> l = new ArrayList<>(); for (JSONObject o : lines("kicking")) l.add(new Kick(o)); return l; }
        public List<Punt> getPunts() { List<Punt> l = new ArrayList<>(); for (JSONObject o : lines("punting")) l.add(new Punt(o)); return l; }

        /**
         * Returns an empty list when the array is missing and skips non-object entries, so callers
         * can loop without null checks.
         */
        private List<JSONObject> lines(String name) {
            List<JSONObject> lines = new ArrayList<>();
            JSONArray list = data.optJSONArray(name);
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i) != null) {
                    lines.add(list.optJSONObject(i));
                }
            }
            return lines;
        }

        /** A player's line; every kind has the player's name. */
        public static class Line {
            /**
             * Shared by the subclasses, each of which reads its own fields from the same object.
             */
            protected JSONObject data;

            public Line(JSONObject data) { this.data = data; }

            /**
             * Empty string when the player field is missing.
             */
            public String getPlayer() { return data.optString("player"); }
        }

        public static class Pass extends Line {
            public Pass(JSONObject data) { super(data); }
            public int getCompletions() { return data.optInt("completions"); }
            public int getAttempts() { return data.optInt("attempts"); }
            public int getYards() { return data.optInt("yards"); }
            public int getInterceptions() { return data.optInt("interceptions"); }
            public int getTouchdowns() { return data.optInt("touchdowns"); }
            /**
             * The rating defaults to 0 when missing.
             */
            public double getRating() { return data.optDouble("rating", 0); }
        }

        public static class Rush extends Line {
            public Rush(JSONObject data) { super(data); }
            public int getCarries() { return data.optInt("carries"); }
            public int getLong() { return data.optInt("long"); }
            public int getYards() { return data.optInt("yards"); }
            /**
             * The average is read as given, not computed from yards and carries.
             */
            public double getAverage() { return data.optDouble("average", 0); }
            public int getTouchdowns() { return data.optInt("touchdowns"); }
        }

        public static class Reception extends Line {
            public Reception(JSONObject data) { super(data); }
            public int getReceptions() { return data.optInt("receptions"); }
            public int getLong() { return data.optInt("long"); }
            public int getYards() { return data.optInt("yards"); }
            /**
             * Read as given, not computed from yards and receptions.
             */
            public double getAverage() { return data.optDouble("average", 0); }
            public int getTouchdowns() { return data.optInt("touchdowns"); }
        }

        public static class Defence extends Line {
            public Defence(JSONObject data) { super(data); }
            public int getTrackles() { return data.optInt("tackles"); }
            public int getAssists() { return data.optInt("assists"); }
            /**
             * Sacks are read as a double, so a fractional value such as 0.5 is kept.
             */
            public double getSacks() { return data.optDouble("sacks", 0); }
            public int getInterceptions() { return data.optInt("interceptions"); }
            public int getForcedFumblese() { return data.optInt("forced_fumbles"); }
        }

        public static class Return extends Line {
            public Return(JSONObject data) { super(data); }
            public int getReturns() { return data.optInt("returns"); }
            /**
             * Read as given, not derived from yards and returns; 0 when missing.
             */
            public double getAverage() { return data.optDouble("average", 0); }
            public int getYards() { return data.optInt("yards"); }
            public int getTouchdowns() { return data.optInt("touchdowns"); }
        }

        public static class Kick extends Line {
            public Kick(JSONObject data) { super(data); }
            public int getFieldGoals() { return data.optInt("field_goals"); }
            public int getFieldGoalAttempts() { return data.optInt("field_goal_attempts"); }
            public int getFieldGoalLong() { return data.optInt("field_goal_long"); }
            public int getExtraPoints() { return data.optInt("extra_points"); }
            /**
             * Points come straight from the field; they are not derived from field goals and extra
             * points.
             */
            public int getPoints() { return data.optInt("points"); }
        }

        public static class Punt extends Line {
            public Punt(JSONObject data) { super(data); }
            public int getCount() { return data.optInt("count"); }
            /**
             * The average is read as given, like the other lines; 0 when missing.
             */
            public double getAverage() { return data.optDouble("average", 0); }
            public int getYards() { return data.optInt("yards"); }
            public int getLong() { return data.optInt("long"); }
        }
    }
}
