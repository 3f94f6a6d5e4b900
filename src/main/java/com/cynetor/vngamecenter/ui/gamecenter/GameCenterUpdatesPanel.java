/*
 * Lists the news updates held by News, each title a tappable row that pushes a detail panel for
 * that update. On activate it subscribes, asks News to load and draws what is already held. Each
 * onNewsChanged then redraws the list from scratch.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.News;

/**
 * The game's news updates, newest first; a tap opens the update.
 */
public class GameCenterUpdatesPanel extends GameCenterListPanel {

    private News.Listener m_NewsListener = new News.Listener() {
        @Override
        public void onNewsChanged() {
            buildContent();
        }
    };

    public GameCenterUpdatesPanel(Context context) {
        super(context, "Updates");
    }

    @Override
    public void activate() {
        super.activate();
        News.getInstance().addListener(m_NewsListener);
        News.getInstance().load();
        // Draws at once from what News already holds, so earlier updates show even when the load
        // is skipped or pending.
        buildContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        News.getInstance().removeListener(m_NewsListener);
    }

    private void buildContent() {
        clearRows();
        Game.Updates updates = News.getInstance().getUpdates();
        if (updates == null || updates.isEmpty()) {
            // Null means no load has succeeded yet; an empty list means the host sent none.
            addRow(updates == null ? "Loading..." : "No updates yet.");
            return;
        }
        for (final Game.Update update : updates) {
            // Each listener captures its own final update, so a tap opens the update whose title
            // was tapped.
            addRow(update.getTitle(), 18, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushContentPanel(new GameCenterUpdateDetailPanel(getContext(), update));
                }
            });
            if (update.getTime() != null) {
                // The time row is small, grey and not tappable; only the title opens the update.
                addRow(update.getTime(), 12, 0xFF7F7F7F, null);
            }
        }
    }
}
