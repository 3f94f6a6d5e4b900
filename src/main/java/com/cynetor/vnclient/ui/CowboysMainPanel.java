/*
 * Picks and builds the content panels of this client. addPanelCommands appends its command names
 * to the inherited commandEntries list, numbering them after whatever the base class already
 * added. getHomePanel chooses the first panel from the action string that CowboysMainActivity
 * stored from its launch intent. createContentPanel tests a command entry's id against known
 * names, builds the matching panel and hands anything unmatched to the base class. Widget taps on
 * several home panels are forwarded to processCommandAction by name and params.
 */
package com.cynetor.vnclient.ui;

import android.content.Context;

import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.panels.Widgets2Panel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vnexplore.ui.ExploreAroundMePanel;
import com.cynetor.vnexplore.ui.ExploreHomeWidgetsPanel;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.ExplorePOIsPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnexplore.ui.ExploreTopPicksPanel;
import com.cynetor.vnexplore.ui.ExploreUsersPanel;
import com.cynetor.vnexplore.ui.meetup.MeetUpContactsPanel;
import com.cynetor.vnexplore.ui.meetup.MeetUpPanel;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.ui.aroundnfl.AroundNFLHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterPlayByPlayPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterRosterPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterStatsPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterUpdateDetailPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterUpdatesPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterVideoPanel;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnshared.ui.MainActivity;
import com.cynetor.vnshared.ui.MainPanel;
import com.cynetor.vnshared.ui.panels.SeatPanel;

import org.json.JSONException;
import org.json.JSONObject;

public class CowboysMainPanel extends MainPanel {
    public CowboysMainPanel(Context context) {
        super(context);
    }

    @Override
    protected void addPanelCommands() {
        super.addPanelCommands();

        // Ids start at the list's current size so they follow the base entries, and the offset is
        // the only thing tying each name to its id; for example, if the base added 20 entries,
        // "game" gets 20 and "localytics_inbox" gets 32.
        int last_command_id = commandEntries.size();
        commandEntries.add(new CommandEntry("game", last_command_id + 0));
        commandEntries.add(new CommandEntry("game_play_video", last_command_id + 1));
        commandEntries.add(new CommandEntry("game_playbyplay", last_command_id + 2));
        commandEntries.add(new CommandEntry("game_stats", last_command_id + 3));
        commandEntries.add(new CommandEntry("game_roster", last_command_id + 4));
        commandEntries.add(new CommandEntry("game_updates", last_command_id + 5));
        commandEntries.add(new CommandEntry("game_center_play_video", last_command_id + 6));
        commandEntries.add(new CommandEntry("around_nfl", last_command_id + 7));
        commandEntries.add(new CommandEntry("news", last_command_id + 8));
        // No branch in createContentPanel here tests "ls_submit_tip", "ls_start_chat" or
        // "localytics_inbox", so those ids fall through to super.createContentPanel.
        commandEntries.add(new CommandEntry("ls_submit_tip", last_command_id + 9));
        commandEntries.add(new CommandEntry("ls_start_chat", last_command_id + 10));
        commandEntries.add(new CommandEntry("play_video", last_command_id + 11));
        commandEntries.add(new CommandEntry("localytics_inbox", last_command_id + 12));
    }

    /**
     * A null or unrecognised action, such as a launch without the extra, reaches the final branch
     * and yields the "home" Widgets2 panel.
     */
    protected ContentPanel getHomePanel() {

        ContentPanel panel = null;

        // The cast throws ClassCastException if the running MainActivity instance is not a
        // CowboysMainActivity.
        CowboysMainActivity activity = (CowboysMainActivity) MainActivity.getInstance();

        String action = activity.action;

        if ("seat".equals(action)) {

            // A seat already stored in Stadium skips selection and goes straight to navigation
            // with the Placemark query.
            Seat currentSeat = Stadium.getInstance().getSeat();

            if (currentSeat != null) {
                panel = new ExploreStadiumNavigatePanel(getContext(), null, currentSeat, ExploreStadiumNavigatePanel.NavigationQuery.Placemark);
            }
            else {
                // No stored seat yet, so the seat picker is shown first.
                SeatPanel.SeatPanelData data = new SeatPanel.SeatPanelData("Seat Location",
                        "Select your seat to be used as your current location", "",
                        "Section or suite", "Save My Location",
                        true, true, "explore");

                panel = new SeatPanel(getContext(), data, new SeatPanel.Listener() {
                    @Override
                    protected void onComplete(SeatPanel panel) {

                        // Re-read after selection because the outer currentSeat was null; the
                        // navigation panel is pushed on top of the seat panel, using the All query
                        // rather than Placemark.
                        Seat currentSeat = Stadium.getInstance().getSeat();

                        panel.pushContentPanel(new ExploreStadiumNavigatePanel(getContext(), null, currentSeat, ExploreStadiumNavigatePanel.NavigationQuery.All));
                    }
                });
            }
        }
        else if ("explore_explore".equals(action)) {

            WidgetsPanel widgetsPanel = WidgetsPanel.create(getContext(), "explore2", new WidgetsPanel.WidgetsPanelListener() {
                @Override
                public void onWidgetsPanelAction(WidgetsPanel panel, Widget widget, final Widget.WidgetAction widgetAction) {
                    // Widget actions are forwarded by name and params with a null third argument;
                    // Widget2 actions from this panel are dropped by the empty handler below.
                    processCommandAction(widgetAction.m_Name, widgetAction.m_Params, null);
                }

                @Override
                public void onWidgets2PanelAction(WidgetsPanel panel, Widget2 widget, WidgetAction action) {

                }
            });

            panel = widgetsPanel;
        }
        else if ("explore_map".equals(action)) {
            panel = new ExploreMapsPanel(getContext());
        }
        else if ("explore_parking".equals(action)) {
            // This parking title differs from the one createContentPanel passes for
            // explore_parking_lots.
            panel = new ExploreParkingLotsPanel(getContext(), "AT&T PARKING");
        }
        else if ("explore_static_map".equals(action)) {
            // Same forwarding listener as above with another layout name; this and the following
            // branches return directly instead of assigning panel, which has the same result.
            WidgetsPanel widgetsPanel = WidgetsPanel.create(getContext(), "static_maps_panel2", new WidgetsPanel.WidgetsPanelListener() {
                @Override
                public void onWidgetsPanelAction(WidgetsPanel panel, Widget widget, final Widget.WidgetAction widgetAction) {
                    processCommandAction(widgetAction.m_Name, widgetAction.m_Params, null);
                }

                @Override
                public void onWidgets2PanelAction(WidgetsPanel panel, Widget2 widget, WidgetAction action) {

                }
            });

            return widgetsPanel;
        }
        else if ("game_center_go".equals(action)) {
            WidgetsPanel widgetsPanel = WidgetsPanel.create(getContext(), "game_center2", new WidgetsPanel.WidgetsPanelListener() {
                @Override
                public void onWidgetsPanelAction(WidgetsPanel panel, Widget widget, final Widget.WidgetAction widgetAction) {
                    processCommandAction(widgetAction.m_Name, widgetAction.m_Params, null);
                }

                @Override
                public void onWidgets2PanelAction(WidgetsPanel panel, Widget2 widget, WidgetAction action) {

                }
            });

            return widgetsPanel;
        }
        else if ("game_center_videos".equals(action)) {
            WidgetsPanel widgetsPanel = WidgetsPanel.create(getContext(), "video_panel2", new WidgetsPanel.WidgetsPanelListener() {
                @Override
                public void onWidgetsPanelAction(WidgetsPanel panel, Widget widget, final Widget.WidgetAction widgetAction) {
                    processCommandAction(widgetAction.m_Name, widgetAction.m_Params, null);
                }

                @Override
                public void onWidgets2PanelAction(WidgetsPanel panel, Widget2 widget, WidgetAction action) {

                }
            });

            return widgetsPanel;
        }
        else if ("video_on_demand".equals(action)) {
            // The stream URL comes from a string resource of the shared module.
            String videoOnDemandUrl = getContext().getString(com.cynetor.vnshared.R.string.video_on_demand_url);

            GameCenterVideoPanel videoPanel = new GameCenterVideoPanel(getContext(), videoOnDemandUrl, false, false);

            return videoPanel;
        }
        else if ("video_red_zone".equals(action)) {
            GameCenterVideoPanel videoPanel = null;

            try {
                // JSONObject.put throws JSONException only on a null key or a non-finite number,
                // neither of which occurs here; if it did throw, videoPanel would stay null and
                // null would be returned.
                JSONObject params = new JSONObject();

                params.put("video_type", "redzone");

                videoPanel = new GameCenterVideoPanel(getContext(), params);
            }
            catch (JSONException e) {
            }

            return videoPanel;

        }
        else {
            // Default home for a null or unmatched action.
            panel = Widgets2Panel.createWidgets2Panel(getContext(), "home", null);
        }

        return panel;
    }

    /**
     * Tests the entry's id against command names in two chains, then falls back to the base class
     * if neither produced a panel.
     */
    protected ContentPanel createContentPanel(CommandEntry menuEntry, Object params) {
        ContentPanel panel = null;

        int commandId = menuEntry.commandId;

        if (commandEntries.isMatch("game", commandId)) {
            panel = GameCenterHomePanel.create(getContext());
        }
        else if (commandEntries.isMatch("game_playbyplay", commandId)) {
            panel = new GameCenterPlayByPlayPanel(getContext());
        }
        else if (commandEntries.isMatch("game_stats", commandId)) {
            panel = new GameCenterStatsPanel(getContext());
        }
        else if (commandEntries.isMatch("game_roster", commandId)) {
            panel = new GameCenterRosterPanel(getContext());
        }
        else if (commandEntries.isMatch("game_updates", commandId)) {
            panel = new GameCenterUpdatesPanel(getContext());
        }
        else if (commandEntries.isMatch("game_play_video", commandId)) {

            JSONObject jsonParams = null;

            // params is typed Object; anything other than a JSONObject leaves jsonParams null, so
            // no play_guid is looked up and the raw params go to the factory.
            if (params != null && params instanceof JSONObject) {
                jsonParams = (JSONObject) params;
            }

            String play_guid = null;

            if (jsonParams != null) {
                play_guid = jsonParams.optString("play_guid", null);
            }

            // With a play_guid, the panel loads the play for its feeds and geo-blocking follows
            // the UI config. Otherwise the raw params go to GameCenterVideoPanel.create.
            if (play_guid != null) {
                panel = new GameCenterVideoPanel(getContext(), play_guid);
            }
            else {
                panel = GameCenterVideoPanel.create(getContext(), params);
            }
        }
        else if (commandEntries.isMatch("game_center_play_video", commandId)) {
            // Unlike game_play_video, this command and play_video never look for a play_guid and
            // always pass params unchanged to the factory.
            panel = GameCenterVideoPanel.create(getContext(), params);
        }
        else if (commandEntries.isMatch("play_video", commandId)) {
            panel = GameCenterVideoPanel.create(getContext(), params);
        }
        else if (commandEntries.isMatch("around_nfl", commandId)) {
            panel = new AroundNFLHomePanel(getContext());
        }
        else if (commandEntries.isMatch("news", commandId)) {
            panel = new GameCenterUpdateDetailPanel(getContext());
        }

        // A new if rather than else-if, so these checks run even after the first chain set panel,
        // and a match here replaces it; none of these names is added in addPanelCommands above.
        if (commandEntries.isMatch("explore", commandId)) {
            panel = ExploreHomeWidgetsPanel.create(getContext(), this);
        }
        else if (commandEntries.isMatch("explore_top_picks", commandId)) {
            panel = new ExploreTopPicksPanel(getContext(), params);
        }
        else if (commandEntries.isMatch("explore_stadium_maps", commandId)) {
            panel = new ExploreMapsPanel(getContext(), params);
        }
        else if (commandEntries.isMatch("explore_poi", commandId)) {
            panel = ExplorePOIsPanel.create(getContext(), params);
        }
        else if (commandEntries.isMatch("explore_user", commandId)) {
            panel = new ExploreUsersPanel(getContext());
        }
        else if (commandEntries.isMatch("explore_parking_lots", commandId)) {
            panel = new ExploreParkingLotsPanel(getContext(), "Levi's® Stadium Parking");
        }
        else if (commandEntries.isMatch("explore_parking_lot", commandId)) {
            panel = ExploreParkingLotPanel.create(getContext(), params);
        }
        else if (commandEntries.isMatch("explore_around_me", commandId)) {
            panel = new ExploreAroundMePanel(getContext());
        }
        else if (commandEntries.isMatch("explore_navigation", commandId)) {
            panel = ExploreStadiumNavigatePanel.create(getContext(), params);
        }
        else if (commandEntries.isMatch("locate_user", commandId)) {
            panel = new ExploreMapsPanel(getContext(), params);
        }
        else if (commandEntries.isMatch("meetup", commandId)) {
            panel = MeetUpPanel.createInitialMeetUpPanel(getContext(), params);
        }
        else if (commandEntries.isMatch("meetup_accept", commandId)) {
            panel = MeetUpContactsPanel.createInitialMeetUpAcceptPanel(getContext(), params);
        }
        else if (commandEntries.isMatch("parking_spot", commandId)) {
            // The target comes from ExploreStadiumNavigatePanel.getParkingSpot, and params are not
            // used in this branch.
            panel = new ExploreStadiumNavigatePanel(getContext(), null, ExploreStadiumNavigatePanel.getParkingSpot(), ExploreStadiumNavigatePanel.NavigationQuery.All);
        }

        // Reached when no name matched or a matched factory returned null; the base class then
        // receives the same entry and params.
        if (panel == null) {
            panel = super.createContentPanel(menuEntry, params);
        }

        return panel;
    }
}
