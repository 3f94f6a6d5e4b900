/*
 * Box-score panel: asks RequestExecutor for the game stats and lists the scoring plays and then
 * each team's totals. While active it reloads on each onGameStatsChanged from Game. Every answer
 * hides the progress indicator and rebuilds the rows from scratch. Unlike the other list panels it
 * holds no request of its own, so each load call goes straight to loadStats.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;

import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameStats;
import com.cynetor.vngamecenter.data.RequestExecutor;

/**
 * Box score: scoring plays and both teams' totals from the game stats; reloads when the game
 * reports new stats.
 */
public class GameCenterStatsPanel extends GameCenterListPanel {

    private Game.Listener m_GameListener = new Game.Listener() {
        @Override
        public void onGameStatsChanged() {
            load();
        }
    };

    public GameCenterStatsPanel(Context context) {
        super(context, "Stats");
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
        // Progress is shown before every call, reloads included.
        setProgress(true);
        RequestExecutor.getInstance().loadStats(new RequestExecutor.StatsCallback() {
            @Override
            public void onUpdate(GameStats stats) {
                setProgress(false);
                clearRows();
                // Null stats mean nothing could be loaded; the rows then hold just this message.
                if (stats == null) {
                    addRow("Stats are not available right now.");
                    return;
                }
                addHeading("Scoring");
                for (GameStats.Score score : stats.getScores()) {
                    // E.g. quarter 2, clock "3:15" and score "7-3" give "Q2 3:15  7-3
                    // description".
                    addRow(String.format("Q%d %s  %s  %s", score.getQuarter(), score.getGameClock(), score.getScore(), score.getDescription()));
                }
                // Home block before visiting; addTeam skips a side whose stats are missing.
                addTeam("Home", stats.getHomeTeamStats());
                addTeam("Visiting", stats.getVisitingTeamStats());
            }
        });
    }

    private void addTeam(String side, GameStats.TeamStats team) {
        if (team == null) {
            return;
        }
        // The heading carries the side label and its total, e.g. "Home  21".
        addHeading(String.format("%s  %d", side, team.getScore()));
        // All five period scores are shown, including OT when it is zero.
        addRow(String.format("Quarters  %d  %d  %d  %d  OT %d", team.getQ1Score(), team.getQ2Score(), team.getQ3Score(), team.getQ4Score(), team.getOTScore()));
        addRow(String.format("Total yards %d (passing %d, rushing %d) in %d plays", team.getTotalYards(), team.getPassingYards(), team.getRushingYards(), team.getTotalPlays()));
        // Conversions over attempts, e.g. 4 of 11 third downs shows "4/11".
        addRow(String.format("First downs %d, third downs %d/%d, fourth downs %d/%d", team.getFirstDowns(),
                team.getThirdDownConversions(), team.getThirdDownAttempts(), team.getFourthDownConversions(), team.getFourthDownAttempts()));
        addRow(String.format("Penalties %d for %d yards, turnovers %d", team.getPenaltyCount(), team.getPenaltyYardTotal(), team.getTurnovers()));
        addRow("Time of possession " + team.getTimeOfPossession());
    }
}
