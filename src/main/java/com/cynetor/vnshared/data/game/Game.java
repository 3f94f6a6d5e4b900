/*
 * Holds the current game's info and live summary as a process-wide singleton. It fills them from
 * RequestExecutor on the first online init or on updateGame, and keeps them current from
 * web-socket messages while active. Both fields share one write path through the setters, which
 * store the new value and then notify listeners with the specific event followed by onGameChanged.
 * activate must run before socket updates can arrive, and deactivate unregisters the same listener
 * instance.
 */
package com.cynetor.vnshared.data.game;

import android.app.Application;

import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vnshared.data.RequestExecutor;

import org.json.JSONObject;

public class Game extends DataActivity {

    /**
     * Replaced by each initInstance call and nulled by clearInstance, so getInstance returns null
     * before initialization or after clearing.
     */
    protected static Game g_Instance = null;

    public static Game initInstance(Application app) {
        g_Instance = new Game(app);
        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static Game getInstance() {
        return g_Instance;
    }

    private GameSummary2 gameSummary2;

    private GameInfo gameInfo;

    public Game(Application application) {
        super(application);
    }

    @Override
    public void activate() {
        super.activate();
        WebSocketActivity.getInstance().addListener(webSocketListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        WebSocketActivity.getInstance().removeListener(webSocketListener);
    }

    /**
     * The strings passed to notifyListeners in this class are exactly these three method names.
     */
    public static class Listener extends DataActivity.Listener {
        public void onGameSummaryChanged() {
        }

        public void onGameInfoChanged() {
        }

        public void onGameChanged() {
        }
    }

    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }

    @Override
    public void initOnline(boolean firstInit) {
        super.initOnline(firstInit);

        // Only the first online init fetches; later data comes from socket pushes or updateGame.
        if (firstInit) {
            loadGameSummary();
            loadGameInfo();
        }
    }

    private void loadGameSummary() {
        RequestExecutor requestExecutor = RequestExecutor.getInstance();
        requestExecutor.loadGameSummary(new RequestExecutor.GameSummaryCallback() {
            @Override
            public void onResult(GameSummary2 gameSummary) {
                setGameSummary2(gameSummary);
            }
        });
    }

    private void loadGameInfo() {
        RequestExecutor requestExecutor = RequestExecutor.getInstance();
        requestExecutor.loadGameInfo(new RequestExecutor.GameInfoCallback() {
            @Override
            public void onResult(GameInfo gameInfo) {
                setGameInfo(gameInfo);
            }
        });
    }

    public String getCurrentEventUuid() {
        // Null until game info has been loaded, and again after a reset message.
        return getGameInfo() == null ? null : getGameInfo().getEventUuid();
    }

    public GameSummary2 getGameSummary2() {
        return gameSummary2;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameSummary2(GameSummary2 value) {
        gameSummary2 = value;
        notifyListeners("onGameSummaryChanged");
        notifyListeners("onGameChanged");
    }

    public void setGameInfo(GameInfo value) {
        gameInfo = value;
        notifyListeners("onGameInfoChanged");
        notifyListeners("onGameChanged");
    }

    /**
     * The two requests run independently and each callback goes through its setter, so listeners
     * get two onGameChanged calls once both reply.
     */
    public void updateGame() {
        loadGameInfo();
        loadGameSummary();
    }

    // -------------------------------------------------------------------------
    // WEB SOCKET

    WebSocketActivity.Listener webSocketListener = new WebSocketActivity.Listener() {
        @Override
        public void onMessage(JSONObject json) {
            acknowledgeData(json);
        }
    };

    private void acknowledgeData(JSONObject data) {

        if (data != null) {
            // A reset clears both fields directly rather than through the setters, so only
            // onGameChanged fires, not the specific callbacks.
            if (data.has("reset")) {
                gameInfo = null;
                gameSummary2 = null;
                notifyListeners("onGameChanged");
            } else {
                // A message can carry either section, both, or neither; with both, listeners see
                // onGameInfoChanged, onGameChanged, onGameSummaryChanged, onGameChanged in that
                // order.
                JSONObject gameInfoJson = data.optJSONObject(GameInfo.getName());
                if (gameInfoJson != null) {
                    GameInfo updateGameInfo = new GameInfo(gameInfoJson);
                    setGameInfo(updateGameInfo);
                }

                JSONObject gameSummaryJson = data.optJSONObject("game_summary2");
                if (gameSummaryJson != null) {
                    GameSummary2 updateGameSummary2 = new GameSummary2(gameSummaryJson);
                    setGameSummary2(updateGameSummary2);
                }
            }
        }
    }
}
