/*
 * Shows one news update's title, time and text. Built with an update, it shows only that update.
 * Built without one, it follows News: it asks for a load on activate and rebuilds on each
 * onNewsChanged to show the first update held.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;

import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.News;

/**
 * One news update in full; without a given update it shows the newest one.
 */
public class GameCenterUpdateDetailPanel extends GameCenterListPanel {

    /**
     * Null means show the first of the updates News holds.
     */
    private Game.Update m_Update;

    private News.Listener m_NewsListener = new News.Listener() {
        @Override
        public void onNewsChanged() {
            buildContent();
        }
    };

    public GameCenterUpdateDetailPanel(Context context) {
        this(context, null);
    }

    public GameCenterUpdateDetailPanel(Context context, Game.Update update) {
        super(context, "News");
        m_Update = update;
    }

    @Override
    public void activate() {
        super.activate();
        // A given update does not change, so only the newest-update mode subscribes and loads.
        if (m_Update == null) {
            News.getInstance().addListener(m_NewsListener);
            News.getInstance().load();
        }
        buildContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Removal runs in both modes; with a given update the listener was never added.
        News.getInstance().removeListener(m_NewsListener);
    }

    private void buildContent() {
        clearRows();
        Game.Update update = m_Update;
        Game.Updates updates = News.getInstance().getUpdates();
        // With no given update, falls back to the first held update.
        if (update == null && updates != null && !updates.isEmpty()) {
            update = updates.get(0);
        }
        if (update == null) {
            // Null updates mean no load has succeeded yet; an empty list means the host sent none.
            addRow(updates == null ? "Loading..." : "No news yet.");
            return;
        }
        addHeading(update.getTitle());
        if (update.getTime() != null) {
            addRow(update.getTime(), 12, 0xFF7F7F7F, null);
        }
        addRow(update.getText());
    }
}
