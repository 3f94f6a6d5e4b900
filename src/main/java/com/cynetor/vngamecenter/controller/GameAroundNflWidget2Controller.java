/*
 * Answers the "game_center.nfl_stats" widget query by turning the list held by the NFLStats
 * singleton into panel metadata. doQuery first publishes a progress marker, then either builds the
 * result from a non-empty cached list or starts a load and builds it in the load callback.
 * queryNflStats picks between a list payload and an error payload, and collectNflStatsData
 * flattens each game into a map of team names, logos, colors and per-quarter scores. The static
 * helpers wrap values under the query key as a content/section/list object, a progress object or
 * an error object. Every query, handled here or not, is also passed to the superclass doQuery.
 */
package com.cynetor.vngamecenter.controller;

import android.content.Context;

import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vngamecenter.data.NFLStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAroundNflWidget2Controller extends Widget2Controller
{
    // Constructor
    public GameAroundNflWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
    }

    @Override
    public void doQuery(DataSource.Query query) {
        String queryName = query.getName();
        final String queryKey = query.getKey();

        if ("game_center.nfl_stats".equals(queryName)) {
            // Progress is applied before the data is checked, so the widget enters its loading
            // state even when the cached list answers at once.
            applyPanelMetaData(constructListProgressValues(queryKey, true));
            // A non-empty cached list is used directly; otherwise a load is started and the list
            // is built in its callback, so the result then arrives asynchronously.
            if(NFLStats.getInstance() != null && NFLStats.getInstance().getList() != null && !NFLStats.getInstance().getList().isEmpty()){
                queryNflStats(queryKey);
            }
            else {
                NFLStats.getInstance().load(new NFLStats.NflCallback() {
                    @Override
                    public void onResult(String responce) {
                        // The base callback's handling runs first, then the list is read again
                        // from the singleton.
                        super.onResult(responce);
                        // querying again
                        queryNflStats(queryKey);
                    }
                });
            }
        }

        // Runs for every query name, including the one handled above, after that handling.
        super.doQuery(query);
    }

    private void queryNflStats(String queryKey) {
        NFLStats.List nflStatsList = null;
        if(NFLStats.getInstance().getList() != null){
            nflStatsList = NFLStats.getInstance().getList();
        }
        // A missing or empty list is published as an error payload, not as an empty list.
        if(nflStatsList != null && !nflStatsList.isEmpty()) {
            applyPanelMetaData(constructListContainerValues(queryKey, collectNflStatsData()));
        }else{
            applyPanelMetaData(constructListError(queryKey));
        }
    }

    /**
     * Returns null only when the singleton's list is null; otherwise returns a list, possibly
     * empty, with one map per game that has both a home and a visitor team, and games missing
     * either team are skipped.
     */
    private ArrayList<HashMap> collectNflStatsData() {
        ArrayList<HashMap> nflStatsItems = null;

        ArrayList<HashMap> nflStatsCollections = new ArrayList<>();
        NFLStats.List nflStatsList = null;

        if(NFLStats.getInstance().getList() != null){
            nflStatsList = NFLStats.getInstance().getList();
        }

        if (nflStatsList != null) {

            nflStatsItems = nflStatsCollections;

            // Counts rows actually added, not games iterated, so the week label lands on the first
            // added row even if earlier games were skipped.
            int weekFlagIndex = 0;

            for (NFLStats.NFLItem nflItem : nflStatsList) {
                HashMap nflStatsItem = new HashMap();

                NFLStats.NFLItemTeam nflItemUITeamHome = (nflItem.getGame() != null) ? nflItem.getGame().getHomeTeam() : null;
                NFLStats.NFLItemTeam nflItemUITeamVisitor = (nflItem.getGame() != null) ? nflItem.getGame().getVisitorTeam() : null;

                NFLStats.NFLItemTeamScore nflItemUIScoreVisitor = ((nflItem.getGame() != null) && (nflItem.getGame().getScore() != null)) ? nflItem.getGame().getScore().getVisitorTeamScore() : null;
                NFLStats.NFLItemTeamScore nflItemUIScoreHome = ((nflItem.getGame() != null) && (nflItem.getGame().getScore() != null)) ? nflItem.getGame().getScore().getHomeTeamScore() : null;

                if ((nflItemUITeamHome != null) && (nflItemUITeamVisitor != null)) {
                    // Visitor Values placement
                    nflStatsItem.put("visiting_name", nflItemUITeamVisitor.getDisplayName());
                    nflStatsItem.put("visiting_logo", nflItemUITeamVisitor.getLogoIconUrl());
                    // Integer.toHexString gives lowercase hex with no zero padding, so 0xFF112233
                    // becomes "#ff112233" while 0x00ABCD becomes "#abcd".
                    nflStatsItem.put("visiting_color",  "#" + Integer.toHexString(nflItemUITeamVisitor.getColor()));
                    // Score keys are only present when a score object exists, so consumers must
                    // allow the quarter and total keys to be absent.
                    if (nflItemUIScoreVisitor != null) {
                        nflStatsItem.put("visiting_q1", nflItemUIScoreVisitor.getPointQ1());
                        nflStatsItem.put("visiting_q2", nflItemUIScoreVisitor.getPointQ2());
                        nflStatsItem.put("visiting_q3", nflItemUIScoreVisitor.getPointQ3());
                        nflStatsItem.put("visiting_q4", nflItemUIScoreVisitor.getPointQ4());
                        nflStatsItem.put("visiting_ot", nflItemUIScoreVisitor.getPointOT());
                        nflStatsItem.put("visiting_total", nflItemUIScoreVisitor.getPointTotal());
                    }
                    // Home Values placement
                    nflStatsItem.put("home_name", nflItemUITeamHome.getDisplayName());
                    nflStatsItem.put("home_logo", nflItemUITeamHome.getLogoIconUrl());
                    nflStatsItem.put("home_color", "#" + Integer.toHexString(nflItemUITeamHome.getColor()));
                    if (nflItemUIScoreHome != null) {
                        nflStatsItem.put("home_q1", nflItemUIScoreHome.getPointQ1());
                        nflStatsItem.put("home_q2", nflItemUIScoreHome.getPointQ2());
                        nflStatsItem.put("home_q3", nflItemUIScoreHome.getPointQ3());
                        nflStatsItem.put("home_q4", nflItemUIScoreHome.getPointQ4());
                        nflStatsItem.put("home_ot", nflItemUIScoreHome.getPointOT());
                        nflStatsItem.put("home_total", nflItemUIScoreHome.getPointTotal());
                    }
                    // Falls back to "@" when the game has no score object.
                    nflStatsItem.put("phase", ((nflItem.getGame() != null) && (nflItem.getGame().getScore() != null)) ? nflItem.getGame().getScore().getPhase() : "@");
                    // Only the first added row carries the week; with three games the values are
                    // the week, "", "".
                    nflStatsItem.put("week", (weekFlagIndex == 0) ? nflItem.getWeek() : "");
                    nflStatsCollections.add(nflStatsItem);
                    weekFlagIndex++;
                }
            }
        }
        return nflStatsItems;
    }

    /**
     * Returns null when collectionValues is null. Otherwise the target map is values[1] when at
     * least two extra maps are passed (values[0] is not used), else a new map. The section is
     * stored under queryKey even if a JSONException stops it partway.
     */
    public static Map constructListContainerValues(String queryKey, ArrayList<HashMap> collectionValues, HashMap... values) {
        HashMap list_values = collectionValues == null ? null : (values.length > 1 ? values[1] : new HashMap());

        if (list_values != null) {
            JSONObject section = new JSONObject();
            try {
                // Items and Headers
                JSONObject listData = new JSONObject();
                listData.put("list", collectionValues);
                // Section Parent
                JSONObject sections = new JSONObject();
                JSONArray sectionOne = new JSONArray();
                sectionOne.put(listData);
                sections.put("section", sectionOne);

                section.put("content", sections);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            list_values.put(queryKey, section);
        }

        return list_values;
    }


    /**
     * The active flag is only put when true, so passing false yields an empty progress object
     * rather than active=false.
     */
    public static Map constructListProgressValues(String queryKey, boolean active) {
        Map meta_values = new HashMap();
        HashMap values = new HashMap();

        JSONObject section = new JSONObject();
        if (active){
            values.put("active", active);
        }
        try {
            section.put("progress", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        meta_values.put(queryKey, section);

        return meta_values;
    }

    /**
     * Publishes an empty error object under the query key, with no message or code.
     */
    public static Map constructListError(String queryKey) {
        Map meta_values = new HashMap();
        HashMap values = new HashMap();

        JSONObject section = new JSONObject();
        try {
            section.put("error", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        meta_values.put(queryKey, section);

        return meta_values;
    }




}
