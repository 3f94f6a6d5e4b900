/*
 * Single entry point that creates and drives the game center data singletons for the host app.
 * initInstance builds the shared instance. Its constructor sets up GameCenter with the given
 * service, then the Game, News, NFLStats and EventActivity singletons. Only after that can
 * activate and the lifecycle methods run, since they reach those singletons through getInstance.
 * Lifecycle events are forwarded to the data singletons in a fixed order, load requests and their
 * callbacks are handed to the RequestExecutor singleton, and a copy-on-write list holds registered
 * listeners.
 */
package com.cynetor.vngamecenter.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynetor.vngamecenter.GameCenter;
import com.cynetor.vngamecenter.GameCenterService;
import com.cynetor.vngamecenter.data.events.EventActivity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * acts as gateway to all data classes.<br/>
 * when initialized, the GameCenter and all data instances are initialized.
 */
public class GameCenterData {

    /**
     * Stays null until initInstance runs; calling initInstance again replaces it and calls every
     * data singleton's initInstance again.
     */
    public static GameCenterData instance = null;

    private Application appContext = null;
    /**
     * Copy-on-write, so an iteration works on a snapshot and adding or removing during a walk
     * cannot throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<GameCenterDataListener> listeners = null;

    public static void initInstance(Application context, GameCenterService gameCenterService) {
        instance = new GameCenterData(context, gameCenterService);
    }

    /**
     * Returns null if initInstance has not been called yet.
     */
    public static GameCenterData getInstance() {
        return instance;
    }

    /**
     * GameCenter is set up with the service first, then the data singletons that the other methods
     * reach through their getInstance methods.
     */
    private GameCenterData(Application context, GameCenterService gameCenterService) {
        appContext = context;

        listeners = new CopyOnWriteArrayList<>();
        GameCenter.initInstance(gameCenterService);
        Game.initInstance(appContext);
        News.initInstance(appContext);
        NFLStats.initInstance(appContext);
        EventActivity.initInstance(context);
    }

    /**
     * Requires initInstance first; each singleton is activated before initOnline(true) is called
     * on it, in the order Game, News, NFLStats, EventActivity.
     */
    public void activate() {

        Game game = Game.getInstance();
        game.activate();
        game.initOnline(true);

        News news = News.getInstance();
        news.activate();
        news.initOnline(true);

        NFLStats nflStats = NFLStats.getInstance();
        nflStats.activate();
        nflStats.initOnline(true);

        EventActivity eventActivity = EventActivity.getInstance();
        eventActivity.activate();
        eventActivity.initOnline(true);
    }

    public void deactivate() {

    }

    /**
     * Only EventActivity receives onCreate; the other data singletons get no create event from
     * here.
     */
    public void onCreate(Activity mainActivity) {

        EventActivity.getInstance().onCreate(mainActivity);
    }

    /**
     * Forwards to the same four singletons, in the same order, as the other lifecycle methods.
     */
    public void onDestroy(Activity mainActivity) {

        Game.getInstance().onDestroy(mainActivity);
        News.getInstance().onDestroy(mainActivity);
        NFLStats.getInstance().onDestroy(mainActivity);
        EventActivity.getInstance().onDestroy(mainActivity);
    }

    public void onStart(Activity mainActivity) {

        Game.getInstance().onStart(mainActivity);
        News.getInstance().onStart(mainActivity);
        NFLStats.getInstance().onStart(mainActivity);
        EventActivity.getInstance().onStart(mainActivity);
    }

    public void onStop(Activity mainActivity) {

        Game.getInstance().onStop(mainActivity);
        News.getInstance().onStop(mainActivity);
        NFLStats.getInstance().onStop(mainActivity);
        EventActivity.getInstance().onStop(mainActivity);
    }

    public void onPause(Activity mainActivity) {

        Game.getInstance().onPause(mainActivity);
        News.getInstance().onPause(mainActivity);
        NFLStats.getInstance().onPause(mainActivity);
        EventActivity.getInstance().onPause(mainActivity);
    }

    public void onResume(Activity mainActivity) {

        Game.getInstance().onResume(mainActivity);
        News.getInstance().onResume(mainActivity);
        NFLStats.getInstance().onResume(mainActivity);
        EventActivity.getInstance().onResume(mainActivity);
    }

    public void onLowMemory(Activity mainActivity) {

        Game.getInstance().onLowMemory(mainActivity);
        News.getInstance().onLowMemory(mainActivity);
        NFLStats.getInstance().onLowMemory(mainActivity);
        EventActivity.getInstance().onLowMemory(mainActivity);
    }

    public void onSaveInstanceState(Activity mainActivity, Bundle savedInstanceState) {

    }

    /**
     * All four singletons see every result whatever its requestCode, so each receives codes it did
     * not start.
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

        Game.getInstance().onActivityResult(act, requestCode, resultCode, data);
        News.getInstance().onActivityResult(act, requestCode, resultCode, data);
        NFLStats.getInstance().onActivityResult(act, requestCode, resultCode, data);
        EventActivity.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }

    /**
     * Only delegates; loading the URL and invoking the callback happen in RequestExecutor, as in
     * the other load methods.
     */
    public void loadDrives(String url, GameCenterCallback<Game.Drives> callback) {

        RequestExecutor.getInstance().loadDrives(url, callback);
    }

    public void loadDrive(String url, GameCenterCallback<Game.Drive> callback) {

        RequestExecutor.getInstance().loadDrive(url, callback);
    }

    public void loadPlays(String url, GameCenterCallback<Game.Plays> callback) {

        RequestExecutor.getInstance().loadPlays(url, callback);
    }

    public void loadHighlights(String url, GameCenterCallback<Game.Plays> callback) {

        RequestExecutor.getInstance().loadHighlights(url, callback);
    }

    /**
     * Takes no URL and uses RequestExecutor.StatsCallback rather than GameCenterCallback.
     */
    public void loadPlayStats(RequestExecutor.StatsCallback callback) {

        RequestExecutor.getInstance().loadStats(callback);
    }

    /**
     * adds listener to the listener list that is notified of different events<br/>
     *
     * @param listener
     */
    public void addListener(GameCenterDataListener listener) {

        // Duplicates are allowed, so adding the same listener twice keeps two entries.
        listeners.add(listener);
    }

    /**
     * removes the listener from the listener list
     *
     * @param listener
     */
    public void removeListener(GameCenterDataListener listener) {

        // Removes only the first matching entry; a listener that is not in the list leaves it
        // unchanged.
        listeners.remove(listener);
    }

    /**
     * walks the listener list; the listeners currently receive no callback
     */
    public void notifyListeners(String event, Object param) {

        synchronized (listeners) {

            // The iterator walks a snapshot taken here, so listeners added during the walk are not
            // visited.
            Iterator<GameCenterDataListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                GameCenterDataListener listener = iterator.next();
            }
        }
    }
}
