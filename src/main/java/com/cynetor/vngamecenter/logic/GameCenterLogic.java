/*
 * An application-wide singleton that forwards activity lifecycle events and data load requests to
 * the GameCenterData singleton and keeps a list of GameCenterLogicListener objects. initInstance
 * must run before getInstance returns anything but null. Each lifecycle method hands the same
 * Activity on to the matching GameCenterData method. Each load method passes its callback through
 * unchanged, so results arrive through that callback and are never returned from here.
 */
package com.cynetor.vngamecenter.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameCenterCallback;
import com.cynetor.vngamecenter.data.GameCenterData;
import com.cynetor.vngamecenter.data.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

public class GameCenterLogic
{
    /**
     * Holds the Application given to initInstance.
     */
    private Application appContext;
    private List<GameCenterLogicListener> listeners;

    /**
     * Stays null until initInstance runs, so any getInstance call made before then returns null.
     */
    public static GameCenterLogic instance = null;

    /**
     * Private, so an instance can only be created through initInstance.
     */
    private GameCenterLogic(Application context)
    {
        appContext = context;
        listeners = new ArrayList<>();
    }

    public static void initInstance(Application context)
    {
        // Each call builds a fresh object, which drops any listeners registered on the previous
        // instance.
        instance = new GameCenterLogic(context);
    }

    public static GameCenterLogic getInstance()
    {
        return instance;
    }

    public void activate()
    {
    }
    public void deactivate()
    {
    }

    /**
     * Only the activity is forwarded; savedInstanceState is not passed on to GameCenterData.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        GameCenterData.getInstance().onCreate(activity);
    }

    public void onDestroy(Activity activity)
    {
        GameCenterData.getInstance().onDestroy(activity);
    }

    public void onStart(Activity activity)
    {
        GameCenterData.getInstance().onStart(activity);
    }

    public void onStop(Activity activity)
    {
        GameCenterData.getInstance().onStop(activity);
    }

    public void onPause(Activity activity)
    {
        GameCenterData.getInstance().onPause(activity);
    }

    public void onResume(Activity activity)
    {
        GameCenterData.getInstance().onResume(activity);
    }

    public void onLowMemory(Activity activity)
    {
        GameCenterData.getInstance().onLowMemory(activity);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState)
    {
        GameCenterData.getInstance().onSaveInstanceState(activity, outState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        GameCenterData.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Delegates with the caller's callback; this method returns immediately and the drives come
     * back through driveCallback.
     */
    public void loadDrives(String matchId, GameCenterCallback<Game.Drives> driveCallback)
    {
        GameCenterData.getInstance().loadDrives(matchId, driveCallback);
    }

    public void loadDrive(String driveUrl, GameCenterCallback<Game.Drive> driveCallback)
    {
        GameCenterData.getInstance().loadDrive(driveUrl, driveCallback);
    }

    public void loadPlays(String playsUrl, GameCenterCallback<Game.Plays> playCallback)
    {
        GameCenterData.getInstance().loadPlays(playsUrl, playCallback);
    }

    /**
     * Routed to GameCenterData.loadPlayStats; unlike the other loaders, it takes no match id or
     * URL.
     */
    public void loadStats(RequestExecutor.StatsCallback statsCallback)
    {
        GameCenterData.getInstance().loadPlayStats(statsCallback);
    }

    public void loadHighlights(String matchId, GameCenterCallback<Game.Plays> highlightsCallback)
    {
        GameCenterData.getInstance().loadHighlights(matchId, highlightsCallback);
    }

    public void addListener(GameCenterLogicListener listener)
    {
        // The list is an ArrayList, so adding the same listener twice stores it twice.
        listeners.add(listener);
    }

    public void removeListener(GameCenterLogicListener listener)
    {
        // List.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    public void notifyListeners(String msg, Object param)
    {
        for(GameCenterLogicListener listener : listeners)
        {

            // Do any notification of state and object that you need to
        }
    }
}
