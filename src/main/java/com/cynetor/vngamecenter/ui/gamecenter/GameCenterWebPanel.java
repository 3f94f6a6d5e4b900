/*
 * Web panel that reloads its web view whenever Game reports a change, but only when the params
 * JSON has auto_refresh set to game_updated in any letter case. The constructor adds the listener,
 * deactivate removes it and activate adds it again, with m_ListenerAdded preventing a second
 * registration.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.panels.WebPanel;
import com.cynetor.vngamecenter.data.Game;

import org.json.JSONObject;

public class GameCenterWebPanel extends WebPanel
{
    // ====================================================================================================
    // Constructor

    public GameCenterWebPanel(Context context, Object params)
    {
        super(context, params);

        // Null or non-JSON params are passed on as a null json.
        JSONObject json = (params != null && params instanceof JSONObject)?(JSONObject)params:null;
        String autoRefreshEvent = Utils.JSON.optString(json,"auto_refresh", null);

        if (autoRefreshEvent != null && autoRefreshEvent.equalsIgnoreCase("game_updated") == true) {
            m_AutoRefresh = true;
            Game.getInstance().addListener(gameListener);
            m_ListenerAdded = true;
        }
    }

    // ====================================================================================================
    // Lifecycle

    @Override
    public void activate()
    {
        super.activate();
        // Re-registers only after a deactivate has removed the listener, because the constructor
        // already added it once.
        if (m_AutoRefresh && !m_ListenerAdded) {
            Game.getInstance().addListener(gameListener);
            m_ListenerAdded = true;
        }
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        if (m_ListenerAdded) {
            Game.getInstance().removeListener(gameListener);
            m_ListenerAdded = false;
        }
    }

    // ====================================================================================================
    // Listener

    private boolean m_AutoRefresh = false;
    private boolean m_ListenerAdded = false;

    protected Game.Listener gameListener = new Game.Listener() {
        @Override
        public void onGameChanged() {
            m_WebView.reload();
        }
    };
}
