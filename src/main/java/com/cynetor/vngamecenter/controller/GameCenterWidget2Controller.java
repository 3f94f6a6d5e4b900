/*
 * Fills panel metadata for three widget query names and passes any other name to the superclass.
 * The last-play and highlights queries fetch Game.Plays asynchronously through GameCenterLogic and
 * publish an object of the form {"content":{"list":[...],"size":n}} under the query key. The
 * current-game query reads the already loaded Game singleton synchronously and publishes flat keys
 * made of the query key plus a dotted suffix. constructPlaysValues is shared by both play queries
 * and turns plays into maps of strings with arrow flags for paging. When highlights come back
 * empty and the next event is today, a flat matchup or event card is published instead of the
 * list.
 */
package com.cynetor.vngamecenter.controller;

import android.content.Context;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameCenterCallback;
import com.cynetor.vngamecenter.logic.GameCenterLogic;
import com.cynetor.vnshared.data.events.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterWidget2Controller extends Widget2Controller
{
    // Constructor
    public GameCenterWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
    }

    @Override
    public void doQuery(DataSource.Query query) {
        // A null query is dropped without reaching the superclass.
        if (query == null)
            return;

        String queryName = query.getName();
        final String queryKey = query.getKey();

        // Only names not matched by the three branches reach super.doQuery; handled names are not
        // passed on.
        if (queryName.equals("game_center.lastplay"))
        {
            queryLastPlay(queryKey);
        } else {
            if (queryName.equals("game.current_game")) {
                queryCurrentGame(queryKey);
            } else {
                if (queryName.equals("game_center.highlights")) {
                    queryHighlights(queryKey);
                } else {
                    super.doQuery(query);
                }
            }
        }
    }

    private void queryLastPlay(final String queryKey) {
        // The recent-plays result is capped at two items by the size count passed below.
        String MyURL = Game.Plays.getRecentPlaysUrl();
        GameCenterLogic.getInstance().loadPlays(MyURL, new GameCenterCallback<Game.Plays>() {
            @Override
            public void onResult(Game.Plays plays) {
                Map<String, Object> queryValues = new HashMap<>();
                List<Map<String, Object>> listContainerValues = new ArrayList<>();

                // Null or empty plays leave the list empty, so the published size is 0.
                constructPlaysValues(plays, listContainerValues, 2);
                JSONObject section = new JSONObject();
                JSONObject sectionRoot = new JSONObject();
                try {
                    // Items and Headers
                    section.put("list", listContainerValues);
                    section.put("size", listContainerValues.size());
                    sectionRoot.put("content", section);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The whole object goes under the bare query key, unlike queryCurrentGame, which
                // uses suffixed keys.
                queryValues.put(queryKey, sectionRoot);
                applyPanelMetaData(queryValues);
            }
        });
    }



    private void queryCurrentGame(String queryKey)
    {
        Map<String, Object> queryValues = new HashMap<>();


        Game game = Game.getInstance();
        Game.GameSummary2 summary2 = game != null ? game.getSummary2() : null;
        // Availability is always published as "true" or "false", so the widget can tell missing
        // data from empty values; the detail keys are only added when it is "true".
        boolean isDataAvailable = (summary2 != null);

        queryValues.put(queryKey+".summary.available", String.valueOf(isDataAvailable));

        if (isDataAvailable)
        {
            Game.GameTeamSummary2 home = summary2.getHomeTeamSummary();
            Game.GameTeamSummary2 visiting = summary2.getVisitingTeamSummary();

            // Timeouts go through String.valueOf, while score, title and clock are stored exactly
            // as the summary returns them.
            queryValues.put(queryKey+".summary.home.timeouts", String.valueOf(home.getTimeouts()));
            queryValues.put(queryKey+".summary.visiting.timeouts", String.valueOf(visiting.getTimeouts()));
            queryValues.put(queryKey+".summary.home.score", home.getScore());
            queryValues.put(queryKey+".summary.visiting.score", visiting.getScore());
            // Each team's isPossession flag is published as "true" or "false".
            queryValues.put(queryKey+".summary.home.show_icon", String.valueOf(home.isPossession()));
            queryValues.put(queryKey+".summary.visiting.show_icon", String.valueOf(visiting.isPossession()));
            queryValues.put(queryKey+".summary.title", summary2.getTitle());
            queryValues.put(queryKey+".summary.clock", summary2.getClock());
        }

        applyPanelMetaData(queryValues);
    }



    private void queryHighlights(final String queryKey) {
        String MyURL = Game.Plays.getHighlightsUrl();
        GameCenterLogic.getInstance().loadHighlights(MyURL, new GameCenterCallback<Game.Plays>() {
            @Override
            public void onResult(Game.Plays plays) {
                Map<String, Object> queryValues = new HashMap<>();
                List<Map<String, Object>> listContainerValues = new ArrayList<>();

                JSONObject section = new JSONObject();
                JSONObject sectionRoot = new JSONObject();
                // Non-empty highlights list every play (-1 means no cap) and set teamVsTeam to "",
                // so any earlier card flag is cleared.
                if ((plays != null) && (plays.size() > 0))
                {
                    constructPlaysValues(plays, listContainerValues, -1);
                    queryValues.put(queryKey + ".teamVsTeam", "");
                }
                else
                {
                    // Events may have no instance, in which case there is no next event and the
                    // empty list is published.
                    Events.GameEvent nextEvent = (Events.getInstance() != null) ? Events.getInstance().getNextEvent() : null;
                    boolean isTodaysGame = (null != nextEvent) && nextEvent.isToday();

                    // When the next event is not today, control falls through and publishes a list
                    // of size 0.
                    if (isTodaysGame)
                    {
                        String teamHomeIcon = nextEvent.getHomeLogo();
                        String teamAwayIcon = nextEvent.getAwayLogo();
                        String eventIcon = "";
                        String title = "";
                        String detail = "";
                        String teamLeftIcon = "";
                        String teamRightIcon = "";

                        // The flag checks both logos, as do the matchup title and team icons
                        // below.
                        boolean teamVsTeam = Utils.Str.isNotEmpty(teamHomeIcon) && Utils.Str.isNotEmpty(teamAwayIcon);
                        // With both logos, the away logo goes on the left and the home logo on the
                        // right under a fixed title; otherwise the event's own image, name and
                        // date-time are used.
                        if (Utils.Str.isNotEmpty(teamHomeIcon) && Utils.Str.isNotEmpty(teamAwayIcon))
                        {
                            title = "Today's Game";
                            detail = nextEvent.getDescrNameDate();

                            teamLeftIcon = teamAwayIcon;
                            teamRightIcon = teamHomeIcon;
                        }
                        else
                        {
                            eventIcon = nextEvent.getEventImageUrl();
                            title = nextEvent.getEventName();
                            detail = nextEvent.getDescrDateTime();
                        }

                        // Published as "1" or "0", unlike the empty string set in the highlights
                        // branch.
                        queryValues.put(queryKey + ".teamVsTeam", teamVsTeam ? "1" : "0");
                        // Each card value goes through getOptStringValue with "" as the fallback.
                        queryValues.put(queryKey + ".title", Utils.Str.getOptStringValue(title, ""));
                        queryValues.put(queryKey + ".detail", Utils.Str.getOptStringValue(detail, ""));
                        queryValues.put(queryKey + ".leftTeamIconUrl", Utils.Str.getOptStringValue(teamLeftIcon, ""));
                        queryValues.put(queryKey + ".rightTeamIconUrl", Utils.Str.getOptStringValue(teamRightIcon, ""));
                        queryValues.put(queryKey + ".eventIconUrl", Utils.Str.getOptStringValue(eventIcon, ""));

                        applyPanelMetaData(queryValues);
                        // Returns early so only the card keys are published and the list object
                        // under the bare key is not.
                        return;
                    }
                }

                try {
                    // Items and Headers
                    section.put("list", listContainerValues);
                    section.put("size", listContainerValues.size());
                    sectionRoot.put("content", section);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                queryValues.put(queryKey, sectionRoot);
                applyPanelMetaData(queryValues);
            }
        });
    }

    /**
     * Appends to the caller's list rather than returning one. A positive sizeCount caps the count,
     * while zero or negative means all plays. With five plays and sizeCount 2, two items are
     * added: the first has leftArror "false" and rightArror "true", the second the reverse. A
     * single play gets "false" for both.
     */
    private void constructPlaysValues(Game.Plays plays, List<Map<String, Object>> listContainerValues, int sizeCount)
    {
        if ((null == plays) || plays.isEmpty())
            return;
        int playsMaxCount = (sizeCount > 0) ? Math.min(sizeCount, plays.size()) : plays.size();
        for (int playsIndex = 0; playsIndex < playsMaxCount; ++playsIndex)
        {

            boolean isLeftVisible = (playsIndex > 0);
            boolean isRightVisible = (playsIndex < (playsMaxCount - 1));
            Game.Play play = plays.get(playsIndex);

            Map<String, Object> listItemValues = new HashMap<>();
            listItemValues.put("leftArror", String.valueOf(isLeftVisible));
            listItemValues.put("rightArror", String.valueOf(isRightVisible));
            // The title is uppercased after the "" fallback is applied.
            listItemValues.put("title", Utils.Str.getOptStringValue(play.getTitle(), "").toUpperCase());
            listItemValues.put("down", Utils.Str.getOptStringValue(play.getDown(), ""));
            listItemValues.put("yardLine", Utils.Str.getOptStringValue(play.getYardline(), ""));
            // The quarter number is published as its decimal string.
            listItemValues.put("quarter", String.valueOf(play.getQuarter()));
            listItemValues.put("clock", Utils.Str.getOptStringValue(play.getClock(), ""));
            listItemValues.put("raw_description", Utils.Str.getOptStringValue(play.getRawDescription(), ""));
            listItemValues.put("guid", Utils.Str.getOptStringValue(play.getGuid(), ""));
            listItemValues.put("image", Utils.Str.getOptStringValue(play.getImage(), ""));
            listContainerValues.add(listItemValues);
        }
    }
}
