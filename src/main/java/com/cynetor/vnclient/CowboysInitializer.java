/*
 * Supplies the client-specific steps of the startup sequence by overriding the hooks of the base
 * Initializer, which decides when each hook runs. The settings hooks name the core data, location,
 * analytics and UI implementations, and return default profile settings. The lifecycle hooks add
 * their own work around the call to super. They register the game center, explore and meetups data
 * singletons, configure the profile with every social network switched off, and activate the game
 * center data and logic libraries before the matching base step. Each activation needs the
 * singleton that an earlier hook created.
 */
package com.cynetor.vnclient;

import android.app.Application;
import android.content.Context;

import com.cynetor.vnclient.modules.CoreDataServiceImpl;
import com.cynetor.vnclient.ui.source.CowboysDataSource;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vncoreui.CoreUIService;
import com.cynetor.vnexplore.Explore;
import com.cynetor.vnexplore.ExploreService;
import com.cynetor.vnexplore.data.MeetupsDataActivity;
import com.cynetor.vngamecenter.GameCenterService;
import com.cynetor.vngamecenter.data.GameCenterData;
import com.cynetor.vngamecenter.logic.GameCenterLogic;
import com.cynetor.vnprofile.Profile;
import com.cynetor.vnprofile.ProfileService;
import com.cynetor.vnshared.Initializer;

import java.util.Properties;

public class CowboysInitializer extends Initializer {

    private CowboysInitializer(Properties props, Application appContext, Context activityContext, String env) {
        super(props, appContext, activityContext, env);
    }

    /**
     * Stores the new initializer in the inherited static instance that getInstance returns. The
     * environment name is passed through unchanged.
     */
    public static void initInstance(Properties props, Application appContext, Context activityContext, String ENV) {
        instance = new CowboysInitializer(props, appContext, activityContext, ENV);
    }

    @Override
    protected void initClientDataLibs() {
        // The base data libraries are set up first. The GameCenterData instance created below must
        // exist before startGameCenterDataLib calls getInstance.
        super.initClientDataLibs();

        // VNCoreData calls through
        GameCenterService gameCenterService = new GameCenterService();
        GameCenterData.initInstance(appContext, gameCenterService);
        ExploreService exploreDataService = new ExploreService();
        Explore.initInstance(exploreDataService);
        MeetupsDataActivity.initInstance(appContext);
    }

    @Override
    protected CoreDataService getCoreLibSettings() {

        CoreDataService cds = new CoreDataServiceImpl();
        // These implementations are given as fully qualified class-name strings instead of class
        // references, so this file never imports the Meridian location classes.
        cds.venuesClassName = "com.cynetor.vnlocationservice.venues.MeridianVenues";
        cds.venueClassName = "com.cynetor.vnlocationservice.venues.MeridianVenue";
        cds.analyticsClassName = "com.cynetor.vnlocationservice.MeridianAnalytics";
        cds.locationServiceModuleClassName = "com.cynetor.vnlocationservice.MeridianLocationServiceModule";

        return cds;
    }


    @Override
    protected CoreUIService getCoreUILibSettings() {
        CoreUIService cuis = new CoreUIService();
        // Using the canonical name of the class keeps this value correct if CowboysDataSource is
        // renamed or moved.
        cuis.dataSourceClassName = CowboysDataSource.class.getCanonicalName();
        cuis.uiConfigApiVersion = "v16";

        return cuis;
    }

    @Override
    protected ProfileService getProfileSettings() {

        // Returned with its defaults. The social-network flags are switched off separately, on the
        // instance that initUILayer passes to Profile.
        ProfileService ps = new ProfileService();

        return ps;
    }

    //------------------------------------
    // Business layer
    //------------------------------------
    @Override
    protected void initLogicLayer() {
        // Created before the base logic step runs. startGameCenterLogicLib depends on this
        // instance existing when it calls getInstance.
        GameCenterLogic.initInstance(appContext);
        super.initLogicLayer();
    }
    
    //------------------------------------
    // UI Layer
    //------------------------------------
    @Override
    protected void initUILayer() {

        // Disable the social networks of profile
        ProfileService ps = new ProfileService();
        ps.hasFB = false;
        ps.hasFlicker = false;
        ps.hasInstagram = false;
        ps.hasTwitter = false;
        // Registered before super.initUILayer runs, so the base UI step runs with this profile
        // already in place.
        Profile.initInstance(ps);

        super.initUILayer();
    }

    //------------------------------------
    // Data library startup
    //------------------------------------
    @Override
    protected void postDataLayerInit() {
        // GameCenterData.getInstance needs the instance created in initClientDataLibs, and it is
        // activated before the base post-init step.
        startGameCenterDataLib();

        super.postDataLayerInit();
    }

    //------------------------------------
    // VNCoreData StartUp
    //------------------------------------
    private void startGameCenterDataLib() {
        GameCenterData.getInstance().activate();
    }

    //------------------------------------
    // Logic library startup
    //------------------------------------
    @Override
    protected void activateLogicLayer() {
        // Activated ahead of the base logic activation. It needs GameCenterLogic.initInstance from
        // initLogicLayer to have run first.
        startGameCenterLogicLib();

        super.activateLogicLayer();
    }

    private void startGameCenterLogicLib() {
        GameCenterLogic.getInstance().activate();
    }

    //------------------------------------
    // UI Library startup
    //------------------------------------
    @Override
    protected void activateUILayer() {

        // Adds nothing to the base UI activation.
        super.activateUILayer();
    }
}
