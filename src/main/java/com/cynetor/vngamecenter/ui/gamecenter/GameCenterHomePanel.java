/*
 * Top panel of the game center: a score line, a state line and one tappable row per section. While
 * active it listens to Game and redraws the two text lines on each onGameChanged. Tapping a row
 * builds the matching panel and pushes it. The row tag is the section's index into SECTIONS and
 * onClick maps that index to a panel, so the array order and the switch cases must change
 * together.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.ui.aroundnfl.AroundNFLHomePanel;
import com.cynetor.vnshared.data.events.Events;

/**
 * Game center home: the live score, kept current from the game data, and the game center's
 * sections.
 */
public class GameCenterHomePanel extends GameCenterListPanel implements View.OnClickListener {

    /**
     * Order matters: each index becomes the row tag that onClick switches on.
     */
    private static final String[] SECTIONS = {"Play by Play", "Stats", "Roster", "Updates", "Videos", "Around the League"};

    private TextView m_ScoreView;
    private TextView m_StateView;

    /**
     * Added in activate and removed in deactivate, so an inactive panel is not redrawn.
     */
    private Game.Listener m_GameListener = new Game.Listener() {
        @Override
        public void onGameChanged() {
            updateScore();
        }
    };

    public static ContentPanel create(Context context) {
        return new GameCenterHomePanel(context);
    }

    public GameCenterHomePanel(Context context) {
        super(context, "Game Center");

        // The score and state rows get no listener, so they carry no tag and never reach onClick.
        m_ScoreView = addRow("", 24, Color.BLACK, null);
        m_StateView = addRow("");
        for (int i = 0; i < SECTIONS.length; i++) {
            // The tag is the boxed index, which onClick casts back to Integer.
            addRow(SECTIONS[i], 20, 0xFF1F3F7F, this).setTag(i);
        }
    }

    @Override
    public void activate() {
        super.activate();
        Game.getInstance().addListener(m_GameListener);
        // Redrawn here because changes that arrived while the panel was inactive were not heard.
        updateScore();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Game.getInstance().removeListener(m_GameListener);
    }

    private void updateScore() {
        Game game = Game.getInstance();
        Game.GameSummary summary = game.getSummary();
        Events.Team home = game.getHomeTeam(), visiting = game.getVisitingTeam();
        // Falls back to "Home" and "Visiting" when a team or its name is missing.
        String homeName = (home != null && home.getName() != null) ? home.getName() : "Home";
        String visitingName = (visiting != null && visiting.getName() != null) ? visiting.getName() : "Visiting";
        // Before a summary exists, shows the matchup, e.g. "A @ B", and the game's own phase.
        if (summary == null) {
            m_ScoreView.setText(visitingName + " @ " + homeName);
            m_StateView.setText(game.getPhase().toString());
            return;
        }
        // Visiting side first, e.g. visiting 14 and home 21 give "A 14 - 21 B".
        m_ScoreView.setText(String.format("%s %d - %d %s", visitingName, summary.getVisitingScore(), summary.getHomeScore(), homeName));
        Game.Phase phase = summary.getPhase();
        // The clock is appended only when the phase number is above zero; otherwise the phase's
        // text stands alone.
        m_StateView.setText(phase.toInt() > 0 ? phase + "  " + summary.getGameClock() : String.valueOf(phase));
    }

    @Override
    public void onClick(View view) {
        ContentPanel panel = null;
        switch ((Integer) view.getTag()) {
            case 0: panel = GameCenterPlayByPlayPanel.create(getContext(), null); break;
            case 1: panel = new GameCenterStatsPanel(getContext()); break;
            case 2: panel = new GameCenterRosterPanel(getContext()); break;
            case 3: panel = new GameCenterUpdatesPanel(getContext()); break;
            case 4: panel = new GameCenterVideosPanel(getContext()); break;
            case 5: panel = new AroundNFLHomePanel(getContext()); break;
        }
        pushContentPanel(panel);
    }
}
