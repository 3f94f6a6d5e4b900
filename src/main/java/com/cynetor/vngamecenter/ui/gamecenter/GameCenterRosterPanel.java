/*
 * Lists both teams' players: loads Game.Roster from its URL and shows a heading per side followed
 * by one row per player. While active it reloads on each onRosterChanged from Game. A progress
 * indicator shows while the request is out, and the reply clears and rebuilds all rows. Only one
 * request runs at a time.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vnshared.data.events.Events;

/**
 * Both teams' players from the game host's "roster", sorted by number; reloads when the game
 * reports a roster change.
 */
public class GameCenterRosterPanel extends GameCenterListPanel {

    /**
     * Non-null while a load is in flight; a further load call returns early.
     */
    private Http.JsonRequest m_Request;

    private Game.Listener m_GameListener = new Game.Listener() {
        @Override
        public void onRosterChanged() {
            load();
        }
    };

    public GameCenterRosterPanel(Context context) {
        super(context, "Roster");
    }

    @Override
    public void activate() {
        super.activate();
        Game.getInstance().addListener(m_GameListener);
        load();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Game.getInstance().removeListener(m_GameListener);
    }

    private void load() {
        String url = Game.Roster.getUrl();
        if (url == null || m_Request != null) {
            return;
        }
        // Shown only once a request really goes out, so the early return leaves the indicator as
        // it was.
        setProgress(true);
        m_Request = new Http.JsonRequest(url, User.getInstance().getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                m_Request = null;
                setProgress(false);
                // Cleared for every reply, so a failure replaces the previous list.
                clearRows();
                if (response.getResponseCode() == 200 && response.getObject() != null) {
                    Game.Roster roster = new Game.Roster(response.getObject());
                    // Home first, then visiting; team names come from Game, while the players come
                    // from the reply.
                    addTeam(Game.getInstance().getHomeTeam(), "Home", roster.getHomeTeam());
                    addTeam(Game.getInstance().getVisitingTeam(), "Visiting", roster.getVisitingTeam());
                } else {
                    // Any status other than 200, or an empty body, replaces the list with this one
                    // row.
                    addRow("The roster is not available right now.");
                }
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
    }

    private void addTeam(Events.Team team, String side, Game.Players players) {
        // Falls back to the side label when the team or its name is missing.
        addHeading(team != null && team.getName() != null ? team.getName() : side);
        for (Game.Player player : players) {
            // E.g. number 12 and position "QB" give "#12  name  QB"; a missing position leaves the
            // end empty.
            addRow(String.format("#%s  %s  %s", player.getNumber(), player.getName(),
                    player.getPosition() != null ? player.getPosition() : ""));
        }
    }
}
