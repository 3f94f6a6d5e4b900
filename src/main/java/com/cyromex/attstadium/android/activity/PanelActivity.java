/*
 * Hosts a stack of content panels whose root panel is chosen by a JSON action passed in the launch
 * intent. onCreate parses the action's name and params, builds the root through createContentPanel
 * and installs the stack as the view. Later actions from the stack listener and the two widget
 * listeners all go through processAction, which either pushes a newly built panel or, for menu and
 * back names, unwinds through goBack. Back navigation closes a popup first, then pops panels, and
 * leaves the activity only when the root is all that remains. Orientation changes are forwarded to
 * the stack.
 */
package com.cyromex.attstadium.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.VNActivity;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.WebPanel;
import com.cynetor.vncoreui.ui.panels.WidgetPanel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vnexplore.ui.ExploreHomeWidgetsPanel;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.ExplorePOIsPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnexplore.ui.ExploreTopPicksPanel;
import com.cynetor.vngamecenter.ui.aroundnfl.AroundNFLHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterPlayByPlayPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterUpdateDetailPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterVideoPanel;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnshared.ui.panels.SeatPanel;

import org.json.JSONObject;

public class PanelActivity extends VNActivity
{
    /**
     * Intent extra key whose value is a JSON object string holding a "name" and an optional
     * "params" object.
     */
    public static final String ACTION_PARAM = "action";

    /**
     * Used by every navigation method; it is created and activated in onCreate and deactivated in
     * onDestroy.
     */
    protected ContentPanelStack m_ContentPanelStack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The listener is passed in here, so pushes, popups and panel actions on this stack call
        // back into initPanelButtons and processAction.
        m_ContentPanelStack = new ContentPanelStack(this, m_ContentPanelStackListener);
        m_ContentPanelStack.activate();

        String action = getIntent().getStringExtra(ACTION_PARAM);
        String actionName = null;
        JSONObject actionParams = null;
        // A missing extra or text that is not valid JSON lands in the catch and leaves actionName
        // and actionParams null; an absent "name" key also yields null through optString's
        // default.
        try {
            JSONObject jsonAction = new JSONObject(action);
            actionName = jsonAction.optString("name", null);
            actionParams = jsonAction.optJSONObject("params");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A null or unrecognised name returns null here, so no root is set and the stack is shown
        // empty.
        ContentPanel rootPanel = createContentPanel(actionName, actionParams);

        if( rootPanel!=null ) {
            // The root is handed to init rather than pushed, so didPushPanel does not run for it
            // and its header buttons are set up here instead.
            initPanelButtons(rootPanel);
            m_ContentPanelStack.init(rootPanel);
        }

        setContentView(m_ContentPanelStack);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if( m_ContentPanelStack!=null ) {
            m_ContentPanelStack.deactivate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Starting value from the screen helper; it is kept when the new configuration reports
        // neither portrait nor landscape.
        int orientation = Screen.Orientation.currentOrientaton(this);

        // prefer the orientation reported by the new configuration when it is known
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        if( m_ContentPanelStack != null )
            m_ContentPanelStack.setOrientation(orientation);
    }

    /**
     * On back button, go back one panel whenever possible.
     */
    @Override
    public void onBackPressed()
    {
        // goPanelBack returns false only when no popup is open and at most one panel remains, so
        // the default back handling, which leaves the activity, happens only at the root.
        if( !goPanelBack() )
            super.onBackPressed();
    }

    /**
     * Maps an action name to a new panel. For example, "explore_poi" with its params gives
     * ExplorePOIsPanel.create(this, params). Null, "menu", "back" and any unlisted name return
     * null, and processAction relies on that to reach its menu and back branches. params is passed
     * unchanged to the panels that take it.
     */
    private ContentPanel createContentPanel(String action, Object params)
    {
        ContentPanel contentPanel = null;

        if( action!=null ) {
            if( action.equals("play_video") ) {
                contentPanel = new GameCenterVideoPanel(this, params);
                contentPanel.getHeaderBar().getTitleView().setText("NFL REDZONE CHANNEL");
            }
            else if( action.equals("explore") ) {
                // Home and widgets panels get m_WidgetsListener, so taps on their widgets come
                // back through processAction and can push further panels.
                contentPanel = ExploreHomeWidgetsPanel.create(this, m_WidgetsListener);
            }
            else if( action.equals("explore_top_picks") ) {
                contentPanel = new ExploreTopPicksPanel(this, params);
            }
            else if( action.equals("explore_stadium_maps") ) {
                contentPanel = new ExploreMapsPanel(this, params);
            }
            else if( action.equals("explore_parking_lots") ) {
                contentPanel = new ExploreParkingLotsPanel(this, "DRIVING DIRECTIONS");
            }
            else if( action.equals("explore_parking_lot") ) {
                contentPanel = ExploreParkingLotPanel.create(this, params);
            }
            else if( action.equals("explore_poi") ) {
                contentPanel = ExplorePOIsPanel.create(this, params);
            }
            else if( action.equals("game") ) {
                contentPanel = GameCenterHomePanel.create(this);
            }
            else if( action.equals("around_nfl") ) {
                contentPanel = new AroundNFLHomePanel(this);
            }
            else if( action.equals("news") ) {
                contentPanel = new GameCenterUpdateDetailPanel(this);
            }
            else if( action.equals("seat") ) {
                SeatPanel.SeatPanelData seatData =
                    new SeatPanel.SeatPanelData("Seat Location", "Select your seat", "",
                                                "Please enter a section or suite", "Save Seat Location",
                                                true, true, "");
                // Saving a seat calls didSelectSeat with this panel, which decides whether to add
                // navigation or go back.
                contentPanel = new SeatPanel(this, seatData,
                    new SeatPanel.Listener()
                    {
                        @Override
                        protected void onComplete(SeatPanel seatPanel)
                        {
                            didSelectSeat(seatPanel);
                        }
                    }
                );
            }
            else if( action.equals("parking_spot") ) {
                // Takes no params; the target spot comes from ExploreStadiumNavigatePanel's own
                // getParkingSpot.
                contentPanel = new ExploreStadiumNavigatePanel(this, null, ExploreStadiumNavigatePanel.getParkingSpot(), ExploreStadiumNavigatePanel.NavigationQuery.All);
            }
            else if( action.equals("widgets_panel") ) {
                contentPanel = WidgetsPanel.create(this, params, m_WidgetsListener);
            }
            else if( action.equals("widget_panel") ) {
                contentPanel = WidgetPanel.create(this, params, m_WidgetListener);
            }
            else if( action.equals("web_panel") ) {
                contentPanel = new WebPanel(this, params);
            }
            else if( action.equals("game_playbyplay") ) {
                contentPanel = GameCenterPlayByPlayPanel.create(this, params);
            }
        }

        return contentPanel;
    }

    /**
     * Reads the saved seat from the Stadium singleton, not from the panel. A seat whose
     * hasMeridianLocation() is true gets a navigation panel handed to pushBefore together with
     * seatPanel. A missing seat, or one without such a location, just goes back.
     */
    protected void didSelectSeat(SeatPanel seatPanel)
    {
        Seat seat = Stadium.getInstance().getSeat();
        if( seat!=null && seat.hasMeridianLocation() ) {
            m_ContentPanelStack.pushBefore(new ExploreStadiumNavigatePanel(this, null, seat, ExploreStadiumNavigatePanel.NavigationQuery.Placemark), seatPanel);
        }
        else {
            goBack();
        }
    }

    /**
     * Entry point for actions raised while the activity runs. A buildable action is pushed on top
     * of the current stack; "menu", "toggle_menu" and "back" all navigate back; any other name, or
     * null, is ignored. For example, "back" with three panels on the stack pops one, and with only
     * the root left it finishes the activity.
     */
    protected void processAction(String action, Object params)
    {
        ContentPanel contentPanel;

        if( action!=null ) {
            contentPanel = createContentPanel(action, params);
            if( contentPanel!=null ) {
                m_ContentPanelStack.push(contentPanel);
            }
            else if( action.equals("menu") ||
                     action.equals("toggle_menu") ||
                     action.equals("menu") ) {
                goBack();
            }
            else if( action.equals("back") ||
                     action.equals("back") ) {
                goBack();
            }
        }
    }

    /**
     * Used by actions rather than the hardware back key; when nothing remains to unwind, it
     * finishes the activity itself.
     */
    protected void goBack()
    {
        if( !goPanelBack() )
            finish();
    }

    /**
     * Returns true when it closed a popup or popped a panel. The popup check comes first, so with
     * a popup open over two panels only the popup closes and both panels stay.
     */
    protected boolean goPanelBack()
    {
        boolean handled = true;

        if( m_ContentPanelStack.getPopupPanel()!=null ) {
            m_ContentPanelStack.closePopupPanel();
        }
        else if( 1 < m_ContentPanelStack.getPanelCount() ) {
            m_ContentPanelStack.pop();
        }
        else {
            // At the root, the panel is deactivated before the caller leaves the activity. The
            // count check skips this when the stack was never given a root, as after an unparsable
            // launch action.
            if (m_ContentPanelStack.getPanelCount() > 0)
                m_ContentPanelStack.getRootPanel().deactivate();
            handled = false;
        }

        return handled;
    }

    /**
     * Called for the root in onCreate and for each pushed panel or shown popup through the stack
     * listener. A null panel, or a header bar of another type, is left unchanged.
     */
    protected void initPanelButtons(ContentPanel contentPanel)
    {
        ContentPanel.HeaderBar headerBar = ((contentPanel!=null) ? contentPanel.getHeaderBar() : null);
        if( headerBar!=null ) {
            if( headerBar instanceof ContentPanel.WidgetHeaderBar ) {
                ContentPanel.WidgetHeaderBar wHeaderbar = ((ContentPanel.WidgetHeaderBar)headerBar);

                // Each widget header bar set up here gets a back button on the left, and any
                // right-side button is removed.
                wHeaderbar.initLeftBackButton();

                wHeaderbar.clearRightButton();
            }
            else if( headerBar instanceof ContentPanel.StaticHeaderBar ) {
            }
        }
    }

    /**
     * Only the push, popup-shown and action callbacks do work; the others are empty.
     */
    protected ContentPanelStack.Listener m_ContentPanelStackListener = new ContentPanelStack.Listener()
    {
        @Override
        public void willPushPanel(ContentPanel contentPanel)
        {
        }

        @Override
        public void didPushPanel(ContentPanel contentPanel)
        {
            // Runs after the push, so the new panel's header bar already exists when its buttons
            // are set up.
            initPanelButtons(contentPanel);
        }

        @Override
        public void willPopPanel(ContentPanel contentPanel)
        {
        }

        @Override
        public void didPopPanel(ContentPanel contentPanel)
        {

        }

        @Override
        public void didShowPopupPanel(ContentPanel contentPanel)
        {
            initPanelButtons(contentPanel);
        }

        @Override
        public void didHidePopupPanel(ContentPanel contentPanel)
        {
        }

        @Override
        public void doAction(String action, Object params)
        {
            // Actions raised by panels inside the stack take the same route as widget taps.
            processAction(action, params);
        }
    };

    /**
     * Passed to widget-list panels. Both widget kinds forward their action name and params, and a
     * null action is dropped.
     */
    WidgetsPanel.WidgetsPanelListener m_WidgetsListener = new WidgetsPanel.WidgetsPanelListener()
    {
        @Override
        public void onWidgetsPanelAction(WidgetsPanel widgetPanel, Widget widget, Widget.WidgetAction action)
        {
            if( action != null )
                processAction(action.m_Name, action.m_Params);
        }

        @Override
        public void onWidgets2PanelAction(WidgetsPanel widgetPanel,
                                          Widget2 widget2,
                                          WidgetAction widgetAction)
        {
            if( widgetAction != null )
                processAction(widgetAction.getName(), widgetAction.getParams());
        }
    };

    /**
     * Single-widget counterpart used for "widget_panel"; it forwards the name and params the same
     * way.
     */
    WidgetPanel.WidgetPanelListener m_WidgetListener = new WidgetPanel.WidgetPanelListener()
    {
        @Override
        public void onWidgetPanelAction(WidgetPanel widgetPanel, Widget widget, Widget.WidgetAction action)
        {
            if( action!=null )
                processAction(action.m_Name, action.m_Params);
        }
    };
}
