/*
 * Base screen that gives subclasses one-call shortcuts to app features. Each do* method either
 * hands off to the ClientManager singleton with this activity as context, or builds a JSON action
 * of the form {"name": panel, "params": {...}} and opens PanelActivity with it through doPanel.
 * The listener is registered with the Initializer singleton in onCreate and removed in onDestroy,
 * and it logs the init status whenever that status changes.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyromex.attstadium.android.R;
import com.cynetor.vnclient.ClientManager;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnshared.Initializer;

import org.json.JSONObject;

public class VNBaseActivity extends CameraActivity {
    /*************************************************************************
     * Constants
     *************************************************************************/
    private static final String TAG = "VNBaseActivity";

    /*************************************************************************
     * Variables
     *************************************************************************/
    private Initializer.InitListener initListener = new Initializer.InitListener() {
        @Override
        public void onInitStatusChanged() {
            super.onInitStatusChanged();

            // Only writes the current status to the debug log; no view is updated.
            updateInitStatusLabel();
        }
    };

    /*************************************************************************
     * Initializer
     *************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Initializer init = Initializer.getInstance();
        init.addInitListener(initListener);

        // Logs once at creation so the status is recorded even if it never changes afterwards.
        updateInitStatusLabel();
    }

    private void updateInitStatusLabel() {
        Initializer init = Initializer.getInstance();
        String status = init.getInitStatus().toString();
        Log.d(TAG, "updateInitStatusLabel: " + status);
    }


    /*************************************************************************
     * Common functions
     *************************************************************************/
    private void doPanel(String panel, JSONObject params) {
        // Panels can only be opened once the UI configs reached status 3
        if (UIConfigs.getInstance().getStatus() == 3) {
            // Reached only at status 3; at any other status the request is dropped without any
            // feedback to the user.
            String action = null;

            // JSONObject.put throws the checked JSONException; if it does, action stays null and
            // PanelActivity still starts with a null "action" extra.
            try {
                JSONObject actionObj = new JSONObject();
                actionObj.put("name", panel);
                if (params != null) {
                    actionObj.put("params", params);
                }
                // Example: doPlayByPlay yields the string
                // {"name":"game_playbyplay","params":{"header_title":"GAMEDAY REPLAYS"}}.
                action = actionObj.toString();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent intent = new Intent(this, PanelActivity.class);
            // With a null panel name the intent carries no "action" extra at all.
            if (panel != null) {
                intent.putExtra("action", action);
            }

            startActivity(intent);
        }
    }

    private void doPanel(String panel) {
        // Opens a panel whose action has no "params" key.
        this.doPanel(panel, null);
    }

    /*************************************************************************
     * Life cycle
     *************************************************************************/
    @Override
    protected void onDestroy() {
        // Removed before the superclass teardown so the Initializer singleton no longer holds or
        // calls this destroyed activity.
        Initializer.getInstance().removeInitListener(initListener);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /*************************************************************************
     * Operations
     *************************************************************************/
    public void doPlayByPlay() {
        // The try exists for the checked JSONException from put; failures only print a stack trace
        // and no panel opens.
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("header_title", "GAMEDAY REPLAYS");

            this.doPanel("game_playbyplay", jsonParams);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doGame() {
        ClientManager.getInstance().startGameCenter(this);
    }

    public void doExplore() {
        ClientManager.getInstance().startExplore(this);
    }

    public void doMap() {
        ClientManager.getInstance().startExploreMap(this);
    }

    public void doPlayVideo() {
        try {
            JSONObject jsonParams = new JSONObject();
            // Both video methods open the same "play_video" panel and differ only in the URL
            // string resource and the "live" flag.
            jsonParams.put("video_url", getString(R.string.video_on_demand_url));
            jsonParams.put("live", false);

            this.doPanel("play_video", jsonParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doDirectTV() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("content_source", "direct_tv_panel");

            // Uses the same "widgets_panel" as doAttExclusive; only content_source differs
            // ("direct_tv_panel" here, "video_panel" there).
            this.doPanel("widgets_panel", jsonParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doRedZone() {
        ClientManager.getInstance().startVideoRedZone(this);
    }

    public void doAttExclusive() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("content_source", "video_panel");

            this.doPanel("widgets_panel", jsonParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doPlayLiveVideo() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("video_url", getString(R.string.live_video_url));
            jsonParams.put("live", true);

            this.doPanel("play_video", jsonParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doSeat() {
        ClientManager.getInstance().startSeat(this);
    }

    public void doParking() {
        ClientManager.getInstance().startExploreParking(this);
    }

    public void doStaticMap() {
        ClientManager.getInstance().startExploreStaticMap(this);
    }

    public void doMarkSpot() {
        ClientManager.getInstance().startMarkSpot(this);
    }
    public void doFindSpot() {
        ClientManager.getInstance().startFindSpot(this);

        // The parking panel opens only when a stored spot exists; startFindSpot has already asked
        // the user to mark one otherwise.
        Meridian.SpotLocation spotLocation = ExploreStadiumNavigatePanel.getParkingSpot();
        if(spotLocation != null){ //If a spot was stored
            this.doPanel("parking_spot"); //Show Panel that has parking spot plugin
        }

    }
}
