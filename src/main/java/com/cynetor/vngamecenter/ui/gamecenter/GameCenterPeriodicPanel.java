/*
 * Play-by-play list for games split into periods: loads the periods from the URL of Game.Periods
 * and lists each period's heading and its plays. While active it listens to Game and reloads on
 * each onGameChanged. Every reply clears and rebuilds the whole column. One request is in flight
 * at a time, so a change heard while a load is pending does not start another.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vngamecenter.data.Game;

/**
 * Play by play for period-based games: each period from the game host's "periods" with its
 * plays; reloads when the game changes.
 */
public class GameCenterPeriodicPanel extends GameCenterListPanel {

    /**
     * Non-null while a load is in flight; the reply clears it before rebuilding.
     */
    private Http.JsonRequest m_Request;

    private Game.Listener m_GameListener = new Game.Listener() {
        @Override
        public void onGameChanged() {
            load();
        }
    };

    public GameCenterPeriodicPanel(Context context) {
        super(context, "Play by Play");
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
        String url = Game.Periods.getUrl();
        // No URL or a pending load returns without touching the rows.
        if (url == null || m_Request != null) {
            return;
        }
        m_Request = new Http.JsonRequest(url, User.getInstance().getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                m_Request = null;
                // Rows are cleared for every reply, so a failed reload replaces earlier plays with
                // the placeholder.
                clearRows();
                Game.Periods periods = (response.getResponseCode() == 200 && response.getObject() != null)
                        ? new Game.Periods(response.getObject()) : null;
                // A bad status, a missing body or no periods all end in this single row.
                if (periods == null || periods.isEmpty()) {
                    addRow("No plays yet.");
                    return;
                }
                for (Game.Period period : periods) {
                    // The count comes from getPlayCount, not from the rows listed below it, e.g.
                    // "title (12 plays)".
                    addHeading(String.format("%s (%d plays)", period.getTitle(), period.getPlayCount()));
                    if (period.getPlays() != null) {
                        for (Game.Play play : period.getPlays()) {
                            // The clock is prefixed when present, e.g. "12:34  description";
                            // otherwise the description stands alone.
                            addRow(play.getClock() != null ? play.getClock() + "  " + play.getDescription() : play.getDescription());
                        }
                    }
                }
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
    }
}
