/*
 * Feeds a game stats widget panel with flat key-value metadata. doQuery routes two named queries:
 * one fills team logos, colors and abbreviations from the shared Game instance, and the other
 * loads GameStats through GameCenterLogic. Once stats are loaded, the controller publishes team
 * totals, scoring plays grouped by quarter and per-player stat lists. The gameStats field is the
 * shared state behind all stats output: populateStatsData and separateScoresToQuarters read it
 * without a check, so they are reached only after queryBoxScoreStats has tested it. Stats are
 * requested only while the field is null, and the load callback re-runs the box score step, clears
 * the progress flag and reports success or failure.
 */
package com.cynetor.vngamecenter.controller;

import android.content.Context;

import com.cynetor.vncoreui.ui.controls.widgets2.LinearListWidget2;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameStats;
import com.cynetor.vngamecenter.data.RequestExecutor;
import com.cynetor.vngamecenter.logic.GameCenterLogic;
import com.cynetor.vnshared.data.events.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller class component of our game stats widget
 */
public class GameStatsWidget2Controller extends Widget2Controller {

    //--------------------------------------------------------------------------------------------//
    //  Variables Section
    //--------------------------------------------------------------------------------------------//

    /**
     * Holds the reference to the game stats
     */
    private GameStats gameStats = null;

    //--------------------------------------------------------------------------------------------//
    //  Constructor Section
    //--------------------------------------------------------------------------------------------//

    /**
     * Instantiates a new instance of this controller object
     *
     * @param context The context to use
     * @param model   The model to use
     */
    public GameStatsWidget2Controller(Context context, Widget2Model model) {
        // Passes both arguments straight to Widget2Controller; the stats field starts null, so the
        // first stats query triggers a load.
        super(context, model);
    }

    //--------------------------------------------------------------------------------------------//
    //  Overridden Method Section
    //--------------------------------------------------------------------------------------------//

    /**
     * Overridden to handle the current game and game_center stats queries
     */
    @Override
    public void doQuery(DataSource.Query query) {
        // The query name picks the branch and the key becomes the prefix of the per-query metadata
        // keys; any other name goes only to the superclass.
        String querySource = query.getName();
        final String key = query.getKey();

        if ("game.current_game".equals(querySource)) {
            queryCurrentGame(key);
        } else if ("game_center.stats".equals(querySource)) {
            // updateStats goes first so that a null field starts a load; queryBoxScoreStats then
            // publishes at once when stats were already loaded and does nothing otherwise, leaving
            // the load callback to publish.
            updateStats(key);
            this.queryBoxScoreStats(key);
        }

        // The superclass sees every query, including the two handled here, after the local work is
        // done.
        super.doQuery(query);
    }

    /**
     * Loads the game stats once and refreshes the box score when they arrive
     */
    private void updateStats(final String key) {
        // The field doubles as the loaded flag: once a non-null GameStats is stored, later stats
        // queries reuse it and no further load is requested.
        if (this.gameStats == null) {
            // The callback captures the key of the query that started the load, so the box score
            // published on arrival uses that prefix.
            GameCenterLogic.getInstance().loadStats(new RequestExecutor.StatsCallback() {
                @Override
                public void onUpdate(GameStats gameStats) {
                    // Stored before queryBoxScoreStats runs, because that method and everything
                    // under it read the field rather than the callback argument.
                    GameStatsWidget2Controller.this.gameStats = gameStats;

                    GameStatsWidget2Controller.this.queryBoxScoreStats(key);

                    // Progress is cleared and the outcome reported even when null arrives; in that
                    // case queryBoxScoreStats above skipped all output and the panel gets 'fail'.
                    manageProgress(false);
                    manageStatSuccess(GameStatsWidget2Controller.this.gameStats != null);
                }
            });
        }
    }

    /**
     * Queries the current game
     */
    private void queryCurrentGame(String key) {
        // Keys are built from the query key, so a key of 'match' yields 'match.info.home.logo'; a
        // null team simply leaves its three keys out.
        HashMap metaData = new HashMap();
        Game gameObj = Game.getInstance();
        Events.Team awayTeam = gameObj.getVisitingTeam();
        Events.Team homeTeam = gameObj.getHomeTeam();

        if (awayTeam != null) {
            metaData.put(key + ".info.visiting.logo", awayTeam.getLogoIconUrl());
            // Integer.toHexString prints the int's bits without padding, so 0xFF336699 becomes
            // '#ff336699' with the alpha byte first, while a value with a zero top byte such as
            // 0x00336699 gives the shorter '#336699'.
            metaData.put(key + ".info.visiting.color", "#" + Integer.toHexString(awayTeam.getColor()));
            metaData.put(key + ".info.visiting.abbreviation", awayTeam.getAbbreviation());
        }

        if (homeTeam != null) {
            metaData.put(key + ".info.home.logo", homeTeam.getLogoIconUrl());
            metaData.put(key + ".info.home.color", "#" + Integer.toHexString(homeTeam.getColor()));
            metaData.put(key + ".info.home.abbreviation", homeTeam.getAbbreviation());
        }

        // Team info goes through applyPanelMetaData, whereas all stats output uses
        // panel.applyWidgetMetaData.
        this.applyPanelMetaData(metaData);
    }

    /**
     * Queries the box score and stat information
     */
    private void queryBoxScoreStats(String key) {
        if (this.gameStats != null) {
            // Progress is switched off before population, so the indicator ends the same way
            // whether the stats were cached or have just arrived.
            manageProgress(false);

            // One map collects team totals, the scores list and the player lists, so the panel
            // receives them together.
            HashMap metaData = new HashMap();

            populateStatsData(key, metaData);
            populateScoresListData(metaData);
            // queryPlayerStats writes into this same map and also applies it itself before this
            // method's own apply call.
            queryPlayerStats(metaData);

            panel.applyWidgetMetaData(metaData);
        }
    }

    /**
     * Populates our score list
     */
    private HashMap populateScoresListData(HashMap data) {
        // A null map is replaced so callers may pass nothing; in that case the returned map is the
        // one holding the result.
        if (data == null) {
            data = new HashMap();
        }

        // Both checks are needed because separateScoresToQuarters dereferences the field and
        // returns null when there are no scores.
        if (this.gameStats != null && this.gameStats.getScores() != null) {
            // Sections come back keyed like 'Q1-SCORING' and ordered by quarter number, with the
            // overtime sections after the numbered quarters.
            Map<String, ArrayList<Object>> scoreMap = separateScoresToQuarters();

            // Use the linear list constructor
            JSONObject scoresList = LinearListWidget2.constructLinearListData(scoreMap, new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    Map metaData = null;

                    // Only Score entries produce row data; any other object yields a null map.
                    if (wrapperObj instanceof GameStats.Score) {
                        metaData = populateScoreEntryData((GameStats.Score) wrapperObj);
                    }

                    // Return our meta data object
                    return metaData;
                }
            });

            // This key is fixed rather than built from the query key, unlike the team totals.
            data.put("game_stats.scores_list", scoresList);
        }

        return data;
    }

    /**
     * Populates the data for our score entry
     */
    private HashMap populateScoreEntryData(GameStats.Score scoreObj) {
        // Returns null for a null score; otherwise the row gets its four play fields plus the
        // scoring team's name and color.
        HashMap metaData = null;

        if (scoreObj != null) {
            metaData = new HashMap();

            metaData.put("score.description", scoreObj.getDescription());
            metaData.put("score.score", scoreObj.getScore());
            metaData.put("score.clock", scoreObj.getGameClock());
            metaData.put("score.play_guid", scoreObj.getPlayGuid());

            populateScoreTeamData(scoreObj, metaData);
        }

        return metaData;
    }

    /**
     * Populates the actual stat data
     */
    private HashMap populateStatsData(String key, HashMap data) {
        // Reads the field without a null check, relying on queryBoxScoreStats having tested it;
        // only a missing side is tolerated, and that side's nineteen keys are then absent.
        GameStats.TeamStats homeStats = this.gameStats.getHomeTeamStats();
        GameStats.TeamStats awayStats = this.gameStats.getVisitingTeamStats();

        // Now add in our away details
        if (awayStats != null) {
            // With a query key of 'box' this writes 'box.visiting.score.q1'; values are stored
            // exactly as the getters return them, with no formatting.
            data.put(key + ".visiting.score.q1", awayStats.getQ1Score());
            data.put(key + ".visiting.score.q2", awayStats.getQ2Score());
            data.put(key + ".visiting.score.q3", awayStats.getQ3Score());
            data.put(key + ".visiting.score.q4", awayStats.getQ4Score());
            data.put(key + ".visiting.score.ot", awayStats.getOTScore());
            data.put(key + ".visiting.score.total", awayStats.getScore());
            data.put(key + ".visiting.plays", awayStats.getTotalPlays());
            data.put(key + ".visiting.yards.total", awayStats.getTotalYards());
            data.put(key + ".visiting.yards.passing", awayStats.getPassingYards());
            data.put(key + ".visiting.yards.rushing", awayStats.getRushingYards());
            data.put(key + ".visiting.penalty.count", awayStats.getPenaltyCount());
            data.put(key + ".visiting.penalty.yards", awayStats.getPenaltyYardTotal());
            data.put(key + ".visiting.turnovers", awayStats.getTurnovers());
            data.put(key + ".visiting.first_downs", awayStats.getFirstDowns());
            data.put(key + ".visiting.third_downs.conversions", awayStats.getThirdDownConversions());
            data.put(key + ".visiting.third_downs.attempts", awayStats.getThirdDownAttempts());
            data.put(key + ".visiting.fourth_downs.conversions", awayStats.getFourthDownConversions());
            data.put(key + ".visiting.fourth_downs.attempts", awayStats.getFourthDownAttempts());
            data.put(key + ".visiting.time_of_possession", awayStats.getTimeOfPossession());
        }

        // Now add in our home details
        if (homeStats != null) {
            data.put(key + ".home.score.q1", homeStats.getQ1Score());
            data.put(key + ".home.score.q2", homeStats.getQ2Score());
            data.put(key + ".home.score.q3", homeStats.getQ3Score());
            data.put(key + ".home.score.q4", homeStats.getQ4Score());
            data.put(key + ".home.score.ot", homeStats.getOTScore());
            data.put(key + ".home.score.total", homeStats.getScore());
            data.put(key + ".home.plays", homeStats.getTotalPlays());
            data.put(key + ".home.yards.total", homeStats.getTotalYards());
            data.put(key + ".home.yards.passing", homeStats.getPassingYards());
            data.put(key + ".home.yards.rushing", homeStats.getRushingYards());
            data.put(key + ".home.penalty.count", homeStats.getPenaltyCount());
            data.put(key + ".home.penalty.yards", homeStats.getPenaltyYardTotal());
            data.put(key + ".home.turnovers", homeStats.getTurnovers());
            data.put(key + ".home.first_downs", homeStats.getFirstDowns());
            data.put(key + ".home.third_downs.conversions", homeStats.getThirdDownConversions());
            data.put(key + ".home.third_downs.attempts", homeStats.getThirdDownAttempts());
            data.put(key + ".home.fourth_downs.conversions", homeStats.getFourthDownConversions());
            data.put(key + ".home.fourth_downs.attempts", homeStats.getFourthDownAttempts());
            data.put(key + ".home.time_of_possession", homeStats.getTimeOfPossession());
        }

        return data;
    }

    /**
     * Populates the team displayed in the score data
     */
    private HashMap populateScoreTeamData(GameStats.Score scoreObj, HashMap data) {
        // The team is looked up on the shared Game rather than in the stats, so the row shows
        // whichever teams Game holds when the list is built.
        Game gameRef = Game.getInstance();

        // Check for valid stuffs
        if (scoreObj != null && gameRef != null) {
            // Get the team object
            Events.Team teamRef = scoreObj.getHomeScore() ? gameRef.getHomeTeam() : gameRef.getVisitingTeam();
            // getHomeScore picks the home team when true and the visiting team otherwise; a null
            // team adds no keys, and the row keeps only its play fields.
            if (teamRef != null) {
                // Apply the team attributes
                data.put("score.team.name", teamRef.getName());
                // Same unpadded hex form as the team info colors in queryCurrentGame.
                data.put("score.team.color", "#" + Integer.toHexString(teamRef.getColor()));
            }
        }

        return data;
    }

    /**
     * Queries the player stat information
     */
    private void queryPlayerStats(HashMap data) {
        // Returns at once when stats are absent, so the passed map is neither filled nor applied.
        if (this.gameStats != null) {
            // A null map is replaced locally; the caller never sees the replacement because
            // nothing is returned.
            if (data == null) {
                data = new HashMap();
            }

            Game gameRef = Game.getInstance();
            // Each heading object carries only the team color and is shared as the heading of all
            // eight lists for that team.
            JSONObject homeTeamData = new JSONObject();
            JSONObject visitingTeamData = new JSONObject();

            if (gameRef != null) {
                try {
                    if (gameRef.getHomeTeam() != null) {
                        homeTeamData.put("team.color", "#" + Integer.toHexString(gameRef.getHomeTeam().getColor()));
                    }
                    if (gameRef.getVisitingTeam() != null) {
                        visitingTeamData.put("team.color", "#" + Integer.toHexString(gameRef.getVisitingTeam().getColor()));
                    }
                } catch (JSONException e) {
                    // A JSONException only leaves the color out of the heading; the lists are
                    // still built.
                    e.printStackTrace();
                }
            }

            // Start with the home team
            GameStats.TeamStats tempStats = this.gameStats.getHomeTeamStats();
            // These keys use a fixed 'game_stats' prefix, not the query key; a team with no stats
            // leaves all eight of its list keys unset.
            if (tempStats != null) {
                populatePassingList("game_stats.home.stats.passing", data, tempStats, homeTeamData);
                populateRushingList("game_stats.home.stats.rushing", data, tempStats, homeTeamData);
                populateReceivingList("game_stats.home.stats.receiving", data, tempStats, homeTeamData);
                populateDefensiveList("game_stats.home.stats.defensive", data, tempStats, homeTeamData);
                populatePuntReturnsList("game_stats.home.stats.punt_returns", data, tempStats, homeTeamData);
                populateKickOfReturnsList("game_stats.home.stats.kickoff_returns", data, tempStats, homeTeamData);
                populateKickingList("game_stats.home.stats.kicking", data, tempStats, homeTeamData);
                populatePuntingList("game_stats.home.stats.punting", data, tempStats, homeTeamData);
            }

            // Now for the visiting team
            tempStats = this.gameStats.getVisitingTeamStats();
            if (tempStats != null) {
                populatePassingList("game_stats.visiting.stats.passing", data, tempStats, visitingTeamData);
                populateRushingList("game_stats.visiting.stats.rushing", data, tempStats, visitingTeamData);
                populateReceivingList("game_stats.visiting.stats.receiving", data, tempStats, visitingTeamData);
                populateDefensiveList("game_stats.visiting.stats.defensive", data, tempStats, visitingTeamData);
                populatePuntReturnsList("game_stats.visiting.stats.punt_returns", data, tempStats, visitingTeamData);
                populateKickOfReturnsList("game_stats.visiting.stats.kickoff_returns", data, tempStats, visitingTeamData);
                populateKickingList("game_stats.visiting.stats.kicking", data, tempStats, visitingTeamData);
                populatePuntingList("game_stats.visiting.stats.punting", data, tempStats, visitingTeamData);
            }

            // Applies the map as filled so far; when called from queryBoxScoreStats, it already
            // holds the team totals and the scores list.
            panel.applyWidgetMetaData(data);
        }
    }

    /**
     * Populates our list for passing stats
     */
    private HashMap populatePassingList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        // The check is on the whole GameStats, not on stats, which is dereferenced directly. When
        // the check fails, the method returns null and leaves data untouched, and the callers here
        // ignore the return value.
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getPasses(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    // Objects other than Pass give a null entry map.
                    if (wrapperObj instanceof GameStats.TeamStats.Pass) {
                        // Typecast the object
                        GameStats.TeamStats.Pass pass = (GameStats.TeamStats.Pass) wrapperObj;

                        // Initialize the meta data object
                        metaData = new HashMap();

                        // Add the attributes
                        metaData.put("player", pass.getPlayer());
                        metaData.put("completions", pass.getCompletions());
                        metaData.put("attempts", pass.getAttempts());
                        metaData.put("yards", pass.getYards());
                        metaData.put("interceptions", pass.getInterceptions());
                        metaData.put("touchdowns", pass.getTouchdowns());
                        // The cast drops any fraction toward zero, so a rating of 95.8 is shown as
                        // 95.
                        metaData.put("rating", (int) pass.getRating());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Creates the punting list
     */
    private HashMap populatePuntingList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        // Same pattern as the passing list, run over the punts with one row per Punt.
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getPunts(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Punt) {
                        GameStats.TeamStats.Punt puntObj = (GameStats.TeamStats.Punt) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", puntObj.getPlayer());
                        metaData.put("count", puntObj.getCount());
                        // The average is cut to a whole number, so 42.6 yards per punt shows as
                        // 42.
                        metaData.put("average", (int) puntObj.getAverage());
                        metaData.put("yards", puntObj.getYards());
                        metaData.put("long", puntObj.getLong());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Builds the kicking list from stats.getKicks() the same way, copying field goals, longest
     * field goal, extra points and points unchanged into each Kick row.
     */
    private HashMap populateKickingList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getKicks(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Kick) {
                        GameStats.TeamStats.Kick kickObj = (GameStats.TeamStats.Kick) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", kickObj.getPlayer());
                        metaData.put("field_goals", kickObj.getFieldGoals());
                        metaData.put("field_goal_long", kickObj.getFieldGoalLong());
                        metaData.put("extra_points", kickObj.getExtraPoints());
                        metaData.put("points", kickObj.getPoints());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Kickoff and punt returns share the Return type and the same five row keys, differing only in
     * the source list, so both panels read the same field names.
     */
    private HashMap populateKickOfReturnsList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getKickoffReturns(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Return) {
                        GameStats.TeamStats.Return returnObj = (GameStats.TeamStats.Return) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", returnObj.getPlayer());
                        metaData.put("returns", returnObj.getReturns());
                        // Truncated like the other averages, so 23.9 becomes 23.
                        metaData.put("average", (int) returnObj.getAverage());
                        metaData.put("yards", returnObj.getYards());
                        metaData.put("touchdowns", returnObj.getTouchdowns());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Mirrors the kickoff return list, fed from stats.getPuntReturns() instead.
     */
    private HashMap populatePuntReturnsList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getPuntReturns(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Return) {
                        GameStats.TeamStats.Return returnObj = (GameStats.TeamStats.Return) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", returnObj.getPlayer());
                        metaData.put("returns", returnObj.getReturns());
                        metaData.put("average", (int) returnObj.getAverage());
                        metaData.put("yards", returnObj.getYards());
                        metaData.put("touchdowns", returnObj.getTouchdowns());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Builds the defensive list from stats.getDefences(); the row keys use plain spellings even
     * where the getter names differ.
     */
    private HashMap populateDefensiveList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getDefences(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Defence) {
                        GameStats.TeamStats.Defence defenceObj = (GameStats.TeamStats.Defence) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", defenceObj.getPlayer());
                        // The 'tackles' key is filled from getTrackles, and 'forced_fumbles' below
                        // from getForcedFumblese.
                        metaData.put("tackles", defenceObj.getTrackles());
                        metaData.put("assists", defenceObj.getAssists());
                        metaData.put("sacks", defenceObj.getSacks());
                        metaData.put("interceptions", defenceObj.getInterceptions());
                        metaData.put("forced_fumbles", defenceObj.getForcedFumblese());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Builds the receiving list from stats.getReceptions(), one row per Reception with count,
     * longest, yards, truncated average and touchdowns.
     */
    private HashMap populateReceivingList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getReceptions(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Reception) {
                        GameStats.TeamStats.Reception reception = (GameStats.TeamStats.Reception) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", reception.getPlayer());
                        metaData.put("receptions", reception.getReceptions());
                        metaData.put("long", reception.getLong());
                        metaData.put("yards", reception.getYards());
                        metaData.put("average", (int) reception.getAverage());
                        metaData.put("touchdowns", reception.getTouchdowns());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Builds the rushing list from stats.getRushes(); rows mirror the receiving layout, with
     * carries in place of receptions.
     */
    private HashMap populateRushingList(String key, HashMap data, final GameStats.TeamStats stats, final JSONObject headingObj) {
        if (this.gameStats != null) {
            // Pass the data obj to the linear list constructor
            JSONObject metaData = LinearListWidget2.constructSingleSectionLinearListData(headingObj, stats.getRushes(), new LinearListWidget2.LinearListConstructCallback() {
                @Override
                public Map constructEntry(Object wrapperObj) {
                    HashMap metaData = null;

                    if (wrapperObj instanceof GameStats.TeamStats.Rush) {
                        GameStats.TeamStats.Rush rush = (GameStats.TeamStats.Rush) wrapperObj;

                        metaData = new HashMap();
                        metaData.put("player", rush.getPlayer());
                        metaData.put("carries", rush.getCarries());
                        metaData.put("long", rush.getLong());
                        metaData.put("yards", rush.getYards());
                        metaData.put("average", (int) rush.getAverage());
                        metaData.put("touchdowns", rush.getTouchdowns());
                    }

                    return metaData;
                }
            });

            data.put(key, metaData);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Separates the score into their different quarters to help the display
     */
    protected Map<String, ArrayList<Object>> separateScoresToQuarters() {
        // Groups in a HashMap first and sorts afterwards, since a HashMap keeps no order; within a
        // section, plays stay in the order in which Scores iterates them.
        HashMap<String, ArrayList<Object>> result = new HashMap<String, ArrayList<Object>>();
        // Reads the field directly, so it must run only when gameStats is non-null; a null Scores
        // gives a null result and an empty one an empty map.
        GameStats.Scores scores = this.gameStats.getScores();
        Map<String, ArrayList<Object>> treeResult = null;

        if (scores != null) {
            ArrayList<Object> subEntries;
            String quarterDescription;

            for (GameStats.Score score : scores) {
                // Plays from the same quarter share one section list, so three scores in quarter 2
                // all land under 'Q2-SCORING'.
                quarterDescription = getQuarterName(score.getQuarter());

                if (result.containsKey(quarterDescription)) {
                }

                subEntries = result.get(quarterDescription);

                if (subEntries == null) {
                    subEntries = new ArrayList<Object>();
                    result.put(quarterDescription, subEntries);
                }

                subEntries.add(score);
            }

            // Copying into the TreeMap orders the sections by quarter number, overtimes last.
            treeResult = new TreeMap<String, ArrayList<Object>>(new java.util.Comparator<String>() {
                @Override
                public int compare(String one, String two) {
                    // Plain subtraction suffices because quarterOf values are small. Names with
                    // equal numbers would count as one key in the TreeMap, but getQuarterName
                    // gives each quarter its own name and quarterOf maps it back to that number,
                    // so no sections merge.
                    return quarterOf(one) - quarterOf(two);
                }
            });
            treeResult.putAll(result);
        }

        return treeResult;
    }

    /**
     * Quarter number of a section name from getQuarterName.
     */
    private static int quarterOf(String name) {
        // Expects a name from getQuarterName: 'Q3-SCORING' yields the digits between 'Q' and
        // '-SCORING', here 3, while 'OT-SCORING' yields 5 and anything else, such as
        // 'DOT-SCORING', yields 6; other shapes starting with Q would make substring or parseInt
        // throw.
        return name.startsWith("Q") ? Integer.parseInt(name.substring(1, name.lastIndexOf("-SCORING"))) : (name.startsWith("OT") ? 5 : 6);
    }

    /**
     * Returns the given quarter name
     */
    protected String getQuarterName(int quarter) {
        // Quarters 5 and 6 get overtime names and every other value a Q name, so quarter 4 gives
        // 'Q4-SCORING' and quarter 0 gives 'Q0-SCORING'.
        String result = null;

        switch (quarter) {
            case 5:
                result = "OT-SCORING";
                break;

            case 6:
                result = "DOT-SCORING";
                break;

            default:
                result = String.format("Q%s-SCORING", quarter);
                break;
        }

        return result;
    }

    /**
     * Controls the progress bar
     */
    protected void manageProgress(boolean active) {
        // '1' marks the indicator on and an empty string marks it off; the calls in this class
        // only ever pass false.
        HashMap metaData = new HashMap();

        // Apply the state
        metaData.put("game_stats.progress.active", active ? "1" : "");

        // Now apply it
        panel.applyWidgetMetaData(metaData);
    }

    /**
     * Manages the state for the overall state (success or fail)
     */
    protected void manageStatSuccess(boolean success) {
        HashMap metaData = new HashMap();
        // Writes 'success' or 'fail' to a single key; the load callback passes whether a non-null
        // GameStats arrived.
        metaData.put("game_stats.succeeded", success ? "success" : "fail");

        // Now apply it
        panel.applyWidgetMetaData(metaData);
    }
}
