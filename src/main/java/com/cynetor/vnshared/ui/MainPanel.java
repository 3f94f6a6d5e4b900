/*
 * Hosts the app's root screen: a sliding wrapper holding an optional side menu, a tap layer and a
 * stack of content panels, plus a name-based command system that drives navigation. Actions from
 * widgets, the menu, stack panels, push messages, web-socket navigation requests and launch URIs
 * are resolved to a CommandEntry by name and passed to setCommand. setCommand applies config
 * overrides, then tries built-in custom actions, and otherwise creates a panel and pushes it or
 * shows it as a popup. activate and deactivate add and remove the event, socket and config
 * listeners in matching pairs, and lifecycle calls are forwarded to the stack. A pending push
 * message is kept across calls until the data it requires is ready, and menu state changes go
 * through setMenuOn so layout, animation and layer visibility stay in step.
 */
package com.cynetor.vnshared.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.WebPanelActivity;
import com.cynetor.vncoreui.ui.controller.NavigationMenuWidget2Controller;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.ModalWidget2;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.panels.LightShowPanel;
import com.cynetor.vncoreui.ui.panels.ReactNativePanel;
import com.cynetor.vncoreui.ui.panels.VideoContentPanel;
import com.cynetor.vncoreui.ui.panels.WebPanel;
import com.cynetor.vncoreui.ui.panels.WidgetPanel;
import com.cynetor.vncoreui.ui.panels.Widgets2Panel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vncoredata.utils.Utils.PermissionsConstants;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnprofile.ui.guestservices.GuestServicesHomeWidgetsPanel;
import com.cynetor.vnprofile.ui.guestservices.ReportFeedbackPanel;
import com.cynetor.vnprofile.ui.profile.ProfileHomeWidgetsPanel;
import com.cynetor.vnprofile.ui.profile.ProfileImageCropPanel;
import com.cynetor.vnprofile.ui.profile.ProfileInfoPanel;
import com.cynetor.vnshared.R;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.logic.SharedLogic;
import com.cynetor.vnshared.ui.panels.SeatPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the widget and widgets panels it creates, passing itself to their
 * factories so their actions come back through the onWidget...Action callbacks and into
 * setCommand.
 */
@SuppressWarnings( "unused" )
public class MainPanel extends ContentPanel
implements WidgetPanel.WidgetPanelListener,
		WidgetsPanel.WidgetsPanelListener
{
	/**
	 * Number of taps the secret gesture needs when a taps object gives no count of its own.
	 */
	public static final int DEFAULT_SECRET_TAPS_COUNT = 7;
    /**
     * Default gesture window in milliseconds, measured from the first tap of a run rather than
     * from the previous tap.
     */
    public static final long DEFAULT_SECRET_TAPS_INTERVAL = 3000;
	// Members
	private String m_GCMMessage;
	/**
	 * Set by processGCMAction when the message's required data is not ready, which keeps
	 * m_GCMMessage stored for a later retry.
	 */
	private boolean m_GCMMessageWaiting;
	/**
	 * Gesture settings copied from the latest taps object, so each tapped command can use its own
	 * count and window.
	 */
	private int m_SecretTapsCount;
	private long m_SecretTapsInterval;
	/**
	 * Dialog hosting the modal widget from showModalWidgetsView; each call replaces it.
	 */
	protected AlertDialog alertDialog;
	/**
	 * True while the menu is open; written when the slide animation ends, or directly by setMenuOn
	 * when an animation was already in flight.
	 */
	protected boolean 					m_MenuOn = false;
	/**
	 * Whether the config enables a side menu; re-read on every config update and checked by menu
	 * layout, animation, layer visibility and header buttons.
	 */
	protected boolean 					hasMenuPanel;
	/**
	 * Horizontal strip holding the menu, the tap layer and the content stack; this is the view
	 * that slides to open or close the menu.
	 */
	protected BaseView 					m_ContentWrapper;
	/**
	 * Null when the menu config has no widgets2_content, even if hasMenuPanel is true, so every
	 * use is null-checked.
	 */
	protected ContentPanel 				m_MenuPanel ;
	/**
	 * Layer over the content area that is visible only while the menu is open; tapping it closes
	 * the menu.
	 */
	protected View 						m_MenuOnLayer ;
	/**
	 * Null when the config's home entry has no widgets2_content; setCommand uses it as the default
	 * panel to push after.
	 */
	public ContentPanel               	m_HomePanel;
	/**
	 * Stack of content panels plus one popup slot; most commands end in a push, pop or popup on
	 * it.
	 */
	protected ContentPanelStack 			m_ContentPanelStack;
	/**
	 * Non-null only while a content slide animation runs; setMenuOn checks it to avoid starting a
	 * second animation.
	 */
	protected Animation.AnimationListener m_ContentAnimationListener = null;
	// Members
	protected int m_AnimationDuration = 500;
	/**
	 * Command table filled by addPanelCommands; every dispatch chain looks commands up here by
	 * name.
	 */
	protected CommandEntries commandEntries = new CommandEntries();

	// Constructor
	public MainPanel( @NonNull Context context )
	{
		// Builds the view tree in a fixed order: command table first so later lookups resolve,
		// then the wrapper, the optional menu, the tap layer, the optional home panel and finally
		// the stack, which is given the home panel. A missing config yields no menu, no home panel
		// and hasMenuPanel false.
		super( context );

		// The secret tap gesture starts with no taps counted.
		m_CurrentNumberOfTaps = 0;
		m_LastClickTime = 0;
		// Must exist before activate, which calls updateSelectedTabId and reads this set.
		processedSelectedTabs = new HashSet<>();
		// Registered before any lookup; until this runs, getCommandEntry returns null for every
		// name.
		addPanelCommands();

		// Get UI Config
		UIConfig config = UIConfigs.getInstance().getConfig();
		// No config means no menu layout, buttons or animation.
		this.hasMenuPanel = (config != null) ? config.isHasMenuPanel() : false;

		// Create Content Wrapper
		this.addView( this.m_ContentWrapper = new BaseView( this.getContext() ) );

		// Create Menu Panel
		JSONObject menuData = null;
		if ( config != null )
		{
			menuData = config.getContentPanel( "menu" );
		}
		// A menu panel is created only when the menu's config has widgets2_content.
		JSONObject menuWidgets2Data = (menuData != null) ? menuData.optJSONObject( "widgets2_content" ) : null;

		// add the Menu Panel
		if( menuWidgets2Data != null )
		{
			this.m_MenuPanel = Widgets2Panel.createWidgets2Panel(
					context,
					"menu",
							null );
			// The cast requires the menu panel's controller to be a
			// NavigationMenuWidget2Controller; its listener sends menu taps to NavMenuListener,
			// which closes the menu and runs the command.
			NavigationMenuWidget2Controller navMenuController = (NavigationMenuWidget2Controller)((Widgets2Panel) this.m_MenuPanel).getController();
			navMenuController.setListener( new NavMenuListener());
			this.m_ContentWrapper.addView( this.m_MenuPanel );
		}


		// Create Menu On Layer
		this.m_MenuOnLayer = Utils.Layer.create( this.m_ContentWrapper, this.m_MenuOnLayerListener );

		// Create Home Panel
		JSONObject contentPanelData = null;
		if ( config != null )
		{
			contentPanelData = config.getContentPanel( "home" );
		}

		JSONObject widget2Content = ( contentPanelData != null ) ? contentPanelData.optJSONObject( "widgets2_content" ) : null;
		// The home panel is created only for widgets2 content; otherwise the stack is built with a
		// null home panel.
		if( widget2Content != null )
		{
			// Goes through the overridable getHomePanel so a subclass can supply a different home
			// panel.
			this.m_HomePanel = getHomePanel();
		}

		// Create Content Panel Stack
		this.m_ContentPanelStack = new ContentPanelStack( this.getContext(), this.m_HomePanel, new ContentPanelStackListener() );
		// Added after the menu panel and the layer, so it is the wrapper's last child.
		this.m_ContentWrapper.addView( this.m_ContentPanelStack );

		// Update Menu On Layer
		this.updateMenuOnLayerDisplay();
	}
	/**
	 * The default home panel is the widgets2 panel configured under "home", created without
	 * initial metadata.
	 */
	protected ContentPanel getHomePanel()
	{
		return Widgets2Panel.createWidgets2Panel(
				this.getContext(),
				"home", null );
	}
	/**
	 * Fills the command table in order. Each entry's id equals its position in the list, and the
	 * later groups compute ids from size() so they continue the sequence without gaps. Dispatch
	 * compares ids through isMatch by name, so ids must stay distinct for exactly one branch to
	 * match.
	 */
	protected void addPanelCommands()
	{

		this.commandEntries.add( new CommandEntry( "unknown", 0 ));
		this.commandEntries.add( new CommandEntry( "home", 1 ));
		this.commandEntries.add( new CommandEntry( "cards", 2 ));
		this.commandEntries.add( new CommandEntry( "videos", 3 ));
		this.commandEntries.add( new CommandEntry( "loyalty", 4 ));
		this.commandEntries.add( new CommandEntry( "profile", 5 ));
		this.commandEntries.add( new CommandEntry( "guest_services", 6 ));
		this.commandEntries.add( new CommandEntry( "navigation", 7 ));
		this.commandEntries.add( new CommandEntry( "navigation_seat", 8 ));
		this.commandEntries.add( new CommandEntry( "play_video", 9 ));
		this.commandEntries.add( new CommandEntry( "credit_card", 10 ));
		this.commandEntries.add( new CommandEntry( "profile_picture", 11 ));
		this.commandEntries.add( new CommandEntry( "profile_info", 12 ));
		this.commandEntries.add( new CommandEntry( "profile_accounts", 13 ));
		this.commandEntries.add( new CommandEntry( "profile_credit_card", 14 ));
		this.commandEntries.add( new CommandEntry( "profile_seat", 15 ));
		this.commandEntries.add( new CommandEntry( "promo", 16 ));
		this.commandEntries.add( new CommandEntry( "browser", 17 ));
		this.commandEntries.add( new CommandEntry( "widgets_panel", 18 ));
		this.commandEntries.add( new CommandEntry( "widgets_modal_view", 19 ));
		this.commandEntries.add( new CommandEntry( "web_panel", 20 ));
		this.commandEntries.add( new CommandEntry( "web_panel_external", 21 ));
		this.commandEntries.add( new CommandEntry( "settings", 22 ));
		this.commandEntries.add( new CommandEntry( "experience", 23 ));
		this.commandEntries.add( new CommandEntry( "dial_phone", 24 ));
		this.commandEntries.add( new CommandEntry( "send_text", 25 ));
		this.commandEntries.add( new CommandEntry( "send_email", 26 ));
		this.commandEntries.add( new CommandEntry( "launchapp", 27 ));
		this.commandEntries.add( new CommandEntry( "applink", 28 ));
		this.commandEntries.add( new CommandEntry( "track_me", 29 ));
		this.commandEntries.add( new CommandEntry( "appetize", 30 ));
		this.commandEntries.add( new CommandEntry( "report_problem", 31 ));
		this.commandEntries.add( new CommandEntry( "select_config_entry", 32 ));
		this.commandEntries.add( new CommandEntry( "switch_mode", 33 ));
		this.commandEntries.add( new CommandEntry( "special_mode", 34 ));
		this.commandEntries.add( new CommandEntry( "first_launch_intro_complete", 35 ));
		this.commandEntries.add( new CommandEntry( "toggle_menu", 36 ));
		this.commandEntries.add( new CommandEntry( "ui_config_states", 37 ));
		this.commandEntries.add( new CommandEntry( "location_services", 38 ));
		this.commandEntries.add( new CommandEntry( "bluetooth", 39 ));
		this.commandEntries.add( new CommandEntry( "widget_panel", 40 ));
		this.commandEntries.add( new CommandEntry( "back", 41 ));
		this.commandEntries.add( new CommandEntry( "pop", 42 ));
		this.commandEntries.add( new CommandEntry( "push", 43 ));
		this.commandEntries.add( new CommandEntry( "show_popup", 44 ));
		this.commandEntries.add( new CommandEntry( "close_popup", 45 ));
		this.commandEntries.add( new CommandEntry( "show_game_day", 46 ));
		this.commandEntries.add( new CommandEntry( "game_day", 47 ));
		this.commandEntries.add( new CommandEntry( "menu", 48 ));
		this.commandEntries.add( new CommandEntry( "photos_grid", 49 ));
		this.commandEntries.add( new CommandEntry( "play_audio", 50 ));
		this.commandEntries.add( new CommandEntry( "lightshow_start", 51 ));
		this.commandEntries.add( new CommandEntry( "explore", 52 ));
		this.commandEntries.add( new CommandEntry( "explore_top_picks", 53 ));
		this.commandEntries.add( new CommandEntry( "explore_stadium_maps", 54 ));
		this.commandEntries.add( new CommandEntry( "explore_maps", 55 ));
		this.commandEntries.add( new CommandEntry( "explore_poi", 56 ));
		this.commandEntries.add( new CommandEntry( "explore_user", 57 ));
		this.commandEntries.add( new CommandEntry( "explore_parking_lots", 58 ));
		this.commandEntries.add( new CommandEntry( "explore_parking_lot", 59 ));
		this.commandEntries.add( new CommandEntry( "explore_around_me", 60 ));
		this.commandEntries.add( new CommandEntry( "explore_navigation", 61 ));
		this.commandEntries.add( new CommandEntry( "locate_user", 62 ));
		this.commandEntries.add( new CommandEntry( "meetup", 63 ));
		this.commandEntries.add( new CommandEntry( "meetup_accept", 64 ));
		this.commandEntries.add( new CommandEntry( "react_panel", 65 ));
		this.commandEntries.add( new CommandEntry( "restart", 66 ));
		this.commandEntries.add( new CommandEntry( "digital_coupon", 67 ));
		this.commandEntries.add( new CommandEntry( "find_my_spot", 68 ));
		this.commandEntries.add( new CommandEntry( "mark_my_spot", 69 ));
		this.commandEntries.add( new CommandEntry( "parking_spot", 70 ));
		this.commandEntries.add( new CommandEntry( "closed_captions", 71 ));
		this.commandEntries.add( new CommandEntry( "profile_image_crop", 72 ));
		this.commandEntries.add( new CommandEntry( "special_mode_switch", 73 ));
		this.commandEntries.add( new CommandEntry( "alert", 74 ));
		// size() is 75 here, so fan_game_started gets 75 and fan_submit_answer gets 80.
		int commandFanGamesID = this.commandEntries.size();
		this.commandEntries.add( new CommandEntry( "fan_game_started", commandFanGamesID ) );
		this.commandEntries.add( new CommandEntry( "fan_game_ended", commandFanGamesID + 1 ) );
		this.commandEntries.add( new CommandEntry( "fan_game_join", commandFanGamesID + 2 ) );
		this.commandEntries.add( new CommandEntry( "fan_game_quit", commandFanGamesID + 3 ) );
		this.commandEntries.add( new CommandEntry( "fan_game_question", commandFanGamesID + 4 ) );
		this.commandEntries.add( new CommandEntry( "fan_submit_answer", commandFanGamesID + 5 ) );
		// size() is 81 here, so articles gets 81 and article-detail-panel gets 85.
		int commandKCTLMedia = this.commandEntries.size();
		this.commandEntries.add( new CommandEntry( "articles", commandKCTLMedia ) );
		this.commandEntries.add( new CommandEntry( "detail-panel", commandKCTLMedia + 1 ) );
		this.commandEntries.add( new CommandEntry( "gallery-detail-panel", commandKCTLMedia + 2 ) );
		this.commandEntries.add( new CommandEntry( "photo-detail-panel", commandKCTLMedia + 3 ) );
		this.commandEntries.add( new CommandEntry( "article-detail-panel", commandKCTLMedia + 4 ) );
		// These three single entries take 86, 87 and 88 in order.
		int commandProfilePaymentMethod = this.commandEntries.size();
		this.commandEntries.add( new CommandEntry( "profile_payment_method", commandProfilePaymentMethod ));
		int commandProfilePaymentInfo = this.commandEntries.size();
		this.commandEntries.add( new CommandEntry( "profile_payment_info", commandProfilePaymentInfo ));
		int saveEventToCalendar = this.commandEntries.size();
		this.commandEntries.add( new CommandEntry( "save_event_to_calendar", saveEventToCalendar ));
	}
	/**
	 * Returns null for unknown names; callers such as processCommandAction then drop the action
	 * without any effect.
	 */
	public CommandEntry getCommandEntry( 
		@NonNull String name )
	{
		return this.commandEntries.getCommandEntry( name );
	}
	/**
	 * Command list with linear lookups; for duplicate names or ids the first entry in list order
	 * wins.
	 */
	public static class CommandEntries extends ArrayList<CommandEntry>
	{
		/**
		 * True when the entry registered under name carries this id; an unknown name never
		 * matches. Every dispatch chain uses this as its switch, so renaming an entry changes
		 * which branch handles it.
		 */
		public boolean isMatch( String name, int command )
		{
			CommandEntry entry = this.getCommandEntry( name );
			boolean result = entry != null && ( entry.commandId == command );
			return result;
		}
		/**
		 * Exact, case-sensitive name match, e.g. "Home" does not find the "home" entry.
		 */
		public CommandEntry getCommandEntry( 
			@NonNull String name )
		{
			for ( CommandEntry entry: this )
			{
				if ( name.equals( entry.name ) )
					return entry;
			}
			return null;
		}
		public CommandEntry getCommandEntry( 
			int commandId )
		{
			for ( CommandEntry entry: this )
			{
				if ( commandId == entry.commandId )
					return entry;
			}
			return null;
		}
	}
	/**
	 * Pairs a command name, as used in configs, widget actions and launch URIs, with its numeric
	 * id.
	 */
	public static class CommandEntry
	{
		public String name;
		public int commandId;
		public CommandEntry(String name, int commandId)
		{
			this.name = name;
			this.commandId = commandId;
		}
	}
	
	// Methods
	@Override
	public void activate()
	{
		// Activates the menu and the stack, registers the three listeners (each only when its
		// singleton exists), retries any stored push message, checks permissions and opens a
		// config-selected tab. deactivate has to remove the same listener instances, since they
		// are fields reused across activations.
		super.activate();
		
		if ( this.m_MenuPanel != null )
			this.m_MenuPanel.activate();
		this.m_ContentPanelStack.activate();
		
		// Add Game Listeners
		if ( Events.getInstance() != null )
		{
			Events.getInstance().addListener( this.m_GameEventsListener );
		}
		if ( WebSocketActivity.getInstance() != null)
		{
			WebSocketActivity.getInstance().addListener( this.gameListener );
		}
		if ( UIConfigs.getInstance() != null )
		{
			UIConfigs.getInstance().addListener( this.configListener );
		}
		
		// Process GCM Messages
		this.processGCMMessage();
		//Location permissions
		this.checkPermissions();
		// Runs after the config listener is registered, so a tab selected by the current config is
		// opened on activation unless it was already processed.
		this.updateSelectedTabId();
	}
	/**
	 * Mirrors activate: deactivates the children and removes the same listener objects, so events
	 * stop reaching this panel while it is inactive.
	 */
	@Override
	public void deactivate()
	{
		super.deactivate();
		
		if ( this.m_MenuPanel != null )
			this.m_MenuPanel.deactivate();
		this.m_ContentPanelStack.deactivate();
		
		// Remove Game Listeners
		if ( Events.getInstance() != null )
		{
			Events.getInstance().removeListener( this.m_GameEventsListener );
		}
		if ( WebSocketActivity.getInstance() != null )
		{
			WebSocketActivity.getInstance().removeListener( this.gameListener );
		}
		if ( UIConfigs.getInstance() != null )
		{
			UIConfigs.getInstance().removeListener( this.configListener );
		}
	}
	/**
	 * Lifecycle calls such as this one are forwarded only to the content stack; the menu panel
	 * does not receive them.
	 */
	@Override
	public void onStart()
	{
		this.m_ContentPanelStack.onStart();
	}
	@Override
	public void onStop()
	{
		this.m_ContentPanelStack.onStop();
	}
	/**
	 * Places the menu at the left of the wrapper and the stack to its right, then shifts the whole
	 * wrapper left by the menu width when the menu is closed, so only the content shows. Example:
	 * with w = 1080 and Screen.ddpX(70) giving 210, the menu is 870 wide, the stack sits at x =
	 * 870, the wrapper is 1950 wide and is placed at x = -870 when closed or 0 when open.
	 */
	@Override
	protected void doLayout( int w, int h )
	{
		// Get Dimensions
		int menuPanelW = ( this.hasMenuPanel ) ? Math.max( w - Screen.ddpX( 70 ), 0 ) : 0;
		// The menu leaves Screen.ddpX(70) of content visible beside it and is clamped to zero
		// width on views narrower than that.
		int menuContentPanelStackH = Math.max( h, 0 );
		int gameDayHeaderBarH = 0;
		int x = 0;
		int y = 0;

		// Layout Menu
		if ( this.hasMenuPanel )
		{
			if ( this.m_MenuPanel != null )
				this.m_MenuPanel.layout( x, y, x + menuPanelW, y + h );
			x += menuPanelW;

			// Layout Menu On Layer
			this.m_MenuOnLayer.layout( x, y, x + w, y + h);
		}
		else
		{
			// Without a menu, the menu and the layer get zero size and x stays 0, so the stack
			// fills the whole view.
			if ( this.m_MenuPanel != null )
				this.m_MenuPanel.layout( x, y, 0, 0 );

			// Layout Menu On Layer
			this.m_MenuOnLayer.layout( x, y, 0, 0 );
		}

		// Layout Content Panel Stack
		this.m_ContentPanelStack.layout(
			x, y,
			x + w, y + menuContentPanelStackH );
		// x now equals menuPanelW + w, the full width of the wrapper.
		x += w;

		// Get Dimensions
		int wrapperW = x;
		// Menu state shows up in layout only through this offset: 0 reveals the menu, -menuPanelW
		// moves it off the left edge.
		int wrapperX = ( m_MenuOn ) ? 0 : -menuPanelW;
		int wrapperY = 0;

		// Layout Wrapper
		this.m_ContentWrapper.layout(
			wrapperX, wrapperY,
			wrapperX + wrapperW, wrapperY + h );
	}
	/**
	 * Passes the orientation held by the base class to the stack, then lays out and redraws this
	 * panel.
	 */
	@Override
    public void onOrientationChanged()
    {
        // Update content panels for new orientation
        this.m_ContentPanelStack.setOrientation( this.m_Orientation );

        // Perform Layout
        this.doLayout();
        this.invalidate();
    }
	@Override
	public void onConfigurationChanged( Configuration newConfig)
	{
		this.m_ContentPanelStack.onConfigurationChanged( newConfig );
	}
	/**
	 * Forwards results, including the picture chooser started by showPictureChooser, to the panels
	 * in the stack.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( this.m_ContentPanelStack != null )
		{
			m_ContentPanelStack.onActivityResult( requestCode, resultCode, data );
		}
	}
	/**
	 * Stack panels see every permission result first; then the two requests this panel starts
	 * itself are handled: location and camera. CALL_PHONE and WRITE_CALENDAR results are only
	 * forwarded here.
	 */
	@Override
	public void onRequestPermissionsResult( 
		int requestCode, String permissions[], int[] grantResults )
	{
		if ( this.m_ContentPanelStack != null )
		{
			m_ContentPanelStack.onRequestPermissionsResult( 
				requestCode, permissions, grantResults );
		}


		// Location permission request
		if ( requestCode == PermissionsConstants.ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

			// A granted location permission is announced with the same broadcast that
			// checkPermissions sends when permission already exists, so receivers get one signal
			// from both paths.
			Intent intent = new Intent();
			intent.setAction("com.cynetor.vncoredata.data.LOCATION_PERMISSION_REQUEST");
			intent.putExtra("permissionGranted", PackageManager.PERMISSION_GRANTED);
			this.getContext().sendBroadcast( intent );

		}
		
		// Camera permission request
		if ( requestCode == PermissionsConstants.CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0 )
		{
			// The camera request came from showPictureChooser; it is re-entered with the camera
			// option on grant and without it on denial, so the gallery picker still opens.
			if( grantResults[0] == PackageManager.PERMISSION_GRANTED ) 
			{
				showPictureChooser( true );
			}
			else
			{
				showPictureChooser( false );
			}
		}
	}
	/**
	 * Called through configListener after a config refresh; recomputes whether a menu exists,
	 * rebuilds header buttons to match and opens a newly selected tab. No layout pass runs here.
	 */
	protected void onUIConfigUpdated()
	{
		UIConfig config = UIConfigs.getInstance().getConfig();

		this.hasMenuPanel = ( config != null ) ? config.isHasMenuPanel() : false;

		this.updateHeadersButtons();

		this.updateSelectedTabId();
	}
	/**
	 * Tab ids already opened by updateSelectedTabId, so a config-selected tab is not reopened on
	 * every activation or refresh for this panel's lifetime.
	 */
	private Set<String> processedSelectedTabs;
	/**
	 * Opens the config's selected tab as a widgets panel above the root. It does nothing for
	 * empty, null or literal "null" ids, for ids already processed, and when a panel with that id
	 * is already in the stack; in that last case the id is not recorded, so it is checked again
	 * next time.
	 */
	private void updateSelectedTabId()
	{
		UIConfig config = UIConfigs.getInstance().getConfig();
		String selectedTabId = ( config != null ) ? config.getSelectedTabId() : null;

		if ( !com.cynetor.vncoredata.utils.Utils.Str.isEmpty( selectedTabId ) &&
				!selectedTabId.equals( "null" ) )
		{
			boolean hasSelectedPanelInStack = false;

			if ( !processedSelectedTabs.contains( selectedTabId ) )
			{
				// Check if there is a panel that has view id same as selected tab id
				ContentPanel contentPanel = m_ContentPanelStack.getContentPanel( selectedTabId );
				hasSelectedPanelInStack = contentPanel != null;

				if ( !hasSelectedPanelInStack )
				{
					// Popping to the root panel will make it default on the selected tab
					ContentPanel rootPanel = m_ContentPanelStack.getRootPanel();
					// Pops to the root without animation first, so the tab panel is pushed right
					// above the root instead of on top of whatever was open.
					m_ContentPanelStack.popTo( rootPanel, false );

					// create make the command and open the panel
					CommandEntry commandEntry = this.getCommandEntry( "widgets_panel" );
					JSONObject params = new JSONObject();
					try
					{
						params.put( "content_source", selectedTabId );
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}

					// Perform the command
					setCommand( commandEntry , params , null );

					// Mark the processed selected id
					processedSelectedTabs.add( selectedTabId );
				}
			}
		}
	}
	@Override
	public void onPause()
	{
		this.m_ContentPanelStack.onPause();
	}
	/**
	 * Refreshing configs can later fire configListener, which updates hasMenuPanel, header buttons
	 * and the selected tab through onUIConfigUpdated while the listeners are registered.
	 */
	@Override
	public void onResume()
	{
		// Refresh Configs
		UIConfigs.getInstance().refresh();
		
		// Update content panel stack
		this.m_ContentPanelStack.onResume();
	}
	/**
	 * Key handling is delegated entirely to the stack; its return value decides whether the key is
	 * consumed.
	 */
	@Override
	public boolean onKeyDown( int keyCode, @NonNull KeyEvent event )
	{
		boolean consumed = this.m_ContentPanelStack.onKeyDown( keyCode, event );
		return consumed;
	}
	/**
	 * Always reports the back press as not handled by returning false; stack navigation back is
	 * done through the back command instead.
	 */
	@Override
	public boolean onBackPressed()
	{
		boolean result = false;
		return result;
	}

	/**
	 * Popup calls go straight to the stack and are ignored while no stack exists.
	 */
	@Override
	public void showPopupPanel( ContentPanel panel )
	{
		if ( this.m_ContentPanelStack != null )
		{
			this.m_ContentPanelStack.showPopupPanel( panel );
		}
	}
	@Override
	public void replacePopupPanel( ContentPanel panel )
	{
		if ( this.m_ContentPanelStack != null )
		{
			this.m_ContentPanelStack.replacePopupPanel( panel );
		}
	}
	@Override
	public void closePopupPanel()
	{
		if ( this.m_ContentPanelStack != null )
		{
			this.m_ContentPanelStack.closePopupPanel();
		}
	}
	/**
	 * Closes the popup if one is showing, otherwise pops the top content panel; with no stack it
	 * does nothing.
	 */
	@Override
	public void closePanel()
	{
		if ( this.m_ContentPanelStack != null )
		{
			if ( this.m_ContentPanelStack.getPopupPanel() != null )
			{
				this.closePopupPanel();
			}
			else
			{
				this.popContentPanel();
			}
		}
	}
	/**
	 * Changes menu state only when a menu is enabled and the state actually differs. With no
	 * animation running it animates and lets the animation listener store the new state; while one
	 * is still in flight it skips animating and applies the state, layout and layer visibility at
	 * once.
	 */
	public void setMenuOn( boolean menuOn )
	{
		if ( this.hasMenuPanel && this.m_MenuOn != menuOn )
		{
			if ( this.m_ContentAnimationListener == null )
			{
				this.animateMenu( menuOn );
			}
			else
			{
				this.m_MenuOn = menuOn;
				this.doLayout();
				this.invalidate();
				this.didAnimateMenu( menuOn );
			}
		}
	}
	/**
	 * Slides the wrapper by the menu width with a translate animation; the final position comes
	 * from the re-layout the listener runs at the end, not from the animation. slideRatio is
	 * relative to the wrapper's own width, so an 870-wide menu over a 1950-wide wrapper gives
	 * about 0.446, which moves it 870 px right to open or left to close.
	 */
	protected void animateMenu( boolean menuOn )
	{
		if ( this.hasMenuPanel )
        {
			// Get Slide Ratio
            float menuW = ( this.m_MenuPanel != null ) ? this.m_MenuPanel.getWidth() : 0;
            float contentW = this.m_ContentWrapper.getWidth();
            float slideRatio = (0 < contentW) ? menuW / contentW : 0.0f;
            if ( !menuOn )
            {
                slideRatio = -slideRatio;
            }

            // Create Animation
			Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, slideRatio,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f );
			animation.setDuration( this.m_AnimationDuration );
			animation.setInterpolator( new AccelerateInterpolator() );
			animation.setAnimationListener(
				this.m_ContentAnimationListener = new MenuAnimationListener(
                    m_ContentWrapper, menuOn ) );

			// Animate
			this.m_ContentWrapper.startAnimation( animation );
		}
    }
	protected void didAnimateMenu( boolean menuOn )
	{
		this.updateMenuOnLayerDisplay();
	}
	/**
	 * The layer is shown only while the menu is open and is hidden otherwise; nothing happens when
	 * no menu is enabled.
	 */
	protected void updateMenuOnLayerDisplay()
	{
		if ( this.hasMenuPanel )
        {
			this.m_MenuOnLayer.setVisibility(
				( this.m_MenuOn ) ? View.VISIBLE : View.GONE );
		}
	}
	/**
	 * Carries the target menu state so that m_MenuOn is written only when the slide ends;
	 * re-enabling input and re-layout come from ContentAnimationListener.
	 */
	protected class MenuAnimationListener
		extends ContentAnimationListener
	{
		boolean m_MenuOnValue = false;
		protected MenuAnimationListener(
			@NonNull View animationTarget,
			boolean menuOn )
		{
			super( animationTarget );
			this.m_MenuOnValue = menuOn;
		}
		@Override
		public void onAnimationEnd( Animation animation )
		{
			MainPanel.this.m_MenuOn = this.m_MenuOnValue;
			// The superclass handler clears the pending listener and lays out again with the new
			// m_MenuOn. The layer update is then delayed by 100 ms on a timer thread and posted
			// back to the UI thread through MainActivity, since views may only be touched there.
			super.onAnimationEnd( animation );

            // Trigger after animating menu
            new Timer().schedule(new TimerTask()
            {
            	@Override
                public void run()
                {
					// Do on UI thread
                    MainActivity.getInstance().runOnUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                            	MainPanel.this.didAnimateMenu(MenuAnimationListener.this.m_MenuOnValue);
                            }
                        });
                }
            }, 100);
		}
	}
	/** Content processing */
	
	public void processCommandAction(
		@NonNull String action,
		@Nullable Object param,
		@Nullable ContentPanel afterPanel )
	{
		// Default form: the command runs without animation.
		processCommandAction( action, param, afterPanel, false );
	}

	/**
	 * Public entry for running a command by name; unknown names are dropped silently, otherwise
	 * the command goes through setCommand with the given after-panel.
	 */
	public void processCommandAction(
			@NonNull String action,
			@Nullable Object param,
			@Nullable ContentPanel afterPanel,
            boolean animated
	)
	{
		// Handle action
		CommandEntry commandEntry = this.getCommandEntry( action );
		if ( commandEntry != null )
		{
			this.setCommand( commandEntry, param, afterPanel, animated);
		}

	}
	/**
	 * Maps a command id to a new panel. The core UI service gets the first try, and any panel it
	 * returns wins; otherwise a chain of name checks builds one. Unmatched commands, plus restart,
	 * home and parking_spot, return null, so setCommand pushes nothing for them.
	 */
	protected ContentPanel createContentPanel( CommandEntry commandEntry, Object param )
	{
		int commandId = commandEntry.commandId;
		// Because the service is asked first, it can supply panels for any command id, including
		// the ones handled below.
		ContentPanel result = CoreUIModule.getInstance().getCoreUIService().createContentPanel( this.getContext(), commandId, param, this );
		if (result != null)
		{
			return result;
		}

		// restart is performed by processCustomAction and home by setCommand's pop to root, so
		// neither produces a panel here.
		if ( this.commandEntries.isMatch( "restart", commandId ) ||
				this.commandEntries.isMatch( "home", commandId ) )
		{
			// No panel for these commands
		}
		else if ( this.commandEntries.isMatch( "profile", commandId ) )
		{
			result = ProfileHomeWidgetsPanel.create(this.getContext(), this);
		}
		else if ( this.commandEntries.isMatch( "guest_services", commandId ) )
		{
			result = GuestServicesHomeWidgetsPanel.create(this.getContext(), this);
		}
		else if ( this.commandEntries.isMatch( "report_problem", commandId ) )
		{
			result = new ReportFeedbackPanel(this.getContext(),false,null,null,null,null);
		}

		// Widgets UI
		
		else if ( this.commandEntries.isMatch( "play_video", commandId ) )
		{
			result = new VideoContentPanel( this.getContext(), param );
		}
		else if ( this.commandEntries.isMatch( "profile_info", commandId ) )
		{
			// profile_info prefers a config-driven widgets panel; when param is neither a
			// JSONObject nor a Uri, or no panel is built, the fixed profile info panel is used.
			result = this.getWidgetsPanel( this.getContext(), param );
			if ( result == null )
            {
                result = new ProfileInfoPanel( this.getContext() );
            }
		}
		else if ( this.commandEntries.isMatch( "profile_seat", commandId )  )
		{
			// The seat panel's texts come from config content strings, with built-in English
			// fallbacks for missing keys.
			UIConfig uiConfig = UIConfigs.getInstance().getConfig();

			String title = uiConfig.getContentString( "panel_title_seat", "Seat Location" );
			String headline = uiConfig.getContentString(
				"panel_seat_heading_text",
				"Enter your seat location and enjoy In-Seat Delivery options" );
			String subheadline = "";
			String placeholderText = uiConfig.getContentString( "panel_seat_text_placeholder", "Section or suite" );
			String saveButtonTitle = uiConfig.getContentString( "panel_seat_heading_save_button_text", "Save My Location" );
            
			SeatPanel.SeatPanelData panelData = new SeatPanel.SeatPanelData(
                    title,
                    headline,
                    subheadline,
                    placeholderText,
                    saveButtonTitle, true, true, "profile" );
			result = new SeatPanel( this.getContext(), panelData );
		}
		else if ( this.commandEntries.isMatch( "profile_image_crop", commandId ) )
		{
			result = new ProfileImageCropPanel( this.getContext(), param );
		}
		
		// Web UI
		else if ( this.commandEntries.isMatch( "web_panel", commandId ) )
		{
			result = new WebPanel( this.getContext(), param );
		}
		
		// Print Widget
		else if ( this.commandEntries.isMatch( "widgets_panel", commandId ) )
		{
			// widgets_panel is the main route for config-defined screens; getWidgetsPanel picks
			// the panel type from the content_source.
			result = this.getWidgetsPanel( this.getContext(), param );
		}
		else if ( this.commandEntries.isMatch( "widget_panel", commandId ) )
		{
			// widget_panel is the only command whose panel is shown as a popup, through the same
			// check in usedAsPopup.
			result = WidgetPanel.create( this.getContext(), param, this );
		}
		else if ( this.commandEntries.isMatch( "switch_mode", commandId ) )
		{
			result = WidgetsPanel.create( this.getContext(), "switch_mode", this );
		}
		else if ( this.commandEntries.isMatch( "lightshow_start", commandId ) )
		{
			result = LightShowPanel.create( this.getContext(), param );
		}
		else if ( this.commandEntries.isMatch( "react_panel", commandId ) )
		{
			result = new ReactNativePanel( this.getContext(), param );
		}
		else if ( this.commandEntries.isMatch( "parking_spot", commandId ) )
		{
			// No panel for parking spot
		}

		else if ( this.commandEntries.isMatch( "explore_navigation", commandId ) )
		{
			result = this.createStandNavigationPanel(this.getContext(),param);
		}


		return result;
	}
	/**
	 * Wraps a bare content source name as {"content_source": name} and delegates to the Object
	 * form; a JSON failure returns null.
	 */
	protected ContentPanel getWidgetsPanel( Context context, String contentSource )
	{
		ContentPanel result = null;
		try
		{
			result = this.getWidgetsPanel(
				context,
				new JSONObject()
					.put( "content_source", contentSource ) );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return result;
		}
		return result;
	}
	/**
	 * Builds the panel for a content source given in a JSONObject or in a Uri query; other param
	 * types give null. A source whose config entry has widgets2_content gets a Widgets2Panel,
	 * otherwise the older WidgetsPanel. Only the JSON path seeds initial metadata and applies the
	 * panel metadata, and only the Uri path also requires config.canWidgets2().
	 */
	protected ContentPanel getWidgetsPanel( Context context, Object param )
	{
		ContentPanel result = null;

		UIConfig config = UIConfigs.getInstance().getConfig();
		if( param instanceof JSONObject )
		{
			JSONObject jsonData = (JSONObject)param;
			String contentSource = jsonData.optString( "content_source" );

			// Check if the content source has panel data
			JSONObject contentData = (config != null) ? config.getContentPanel( contentSource ) : null;
			JSONObject widget2Content = (contentData != null) ? contentData.optJSONObject( "widgets2_content" ) : null;

			if( widget2Content != null && config != null )
			{
				Widget2Controller.Widget2Model metaDataObj = this.createInitialMetaData( jsonData );

				// Widgets panels
				Widgets2Panel widgets2panel = Widgets2Panel.createWidgets2Panel(
						context,
						contentSource,
						metaDataObj );
				// The full param is applied to the panel after creation, in addition to the
				// initial model passed to the factory.
				Widgets2Panel.applyWidgetPanelMetaData( widgets2panel, param );
				result = widgets2panel;
			}
			else
			{
				// Widgets panels
				result = WidgetsPanel.create( this.getContext(), param, this );
			}
		}
		else if( param instanceof Uri )
		{
			// Uri params carry the source as a query parameter, e.g. a URI ending in
			// ?content_source=tickets yields "tickets".
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer( ((Uri) param).toString() );
			String contentSource = sanitizer.getValue( "content_source" );
			JSONObject contentData = (config != null) ? config.getContentPanel( contentSource ) : null;
			JSONObject widget2Content = (contentData != null) ? contentData.optJSONObject( "widgets2_content" ) : null;
			if( widget2Content != null && config != null && config.canWidgets2() )
			{
				result = Widgets2Panel.createWidgets2Panel(
						context,
						contentSource,
						null );
			}
			else
			{
				// Widgets panels
				result = WidgetsPanel.create( this.getContext(), contentSource, this );
			}
		}
		return result;
	}

	/**
	 * Collects initial widget values from action params. Each meta_data entry names a key, either
	 * as a string or as the key of a one-key object, and the value is read from the top level of
	 * jsonData. Example: {"meta_data":["team"],"team":5} yields {team=5}. content_meta_data is
	 * flattened by Utils.JSON.convertToMap and merged last, so it overrides same-named keys.
	 * Returns null instead of an empty model.
	 */
	private Widget2Controller.Widget2Model createInitialMetaData(JSONObject jsonData)
	{
		Map<String, Object> initialValues  = new HashMap<>();
		JSONArray metaData = jsonData.optJSONArray( "meta_data" );
		if( metaData != null && metaData.length() > 0 )
		{

			for( int i = 0 ;  i < metaData.length() ; i++ )
			{
				JSONObject currentMetaKeyJson = metaData.optJSONObject( i);
				String currentMetaKey = null;
				if( currentMetaKeyJson != null && currentMetaKeyJson.length() > 0 )
				{
					currentMetaKey = currentMetaKeyJson.keys().next();
				}
                
				else
				{
					currentMetaKey = metaData.optString( i );
				}

				// Listed keys that have no value in jsonData are skipped.
				Object currentValue = jsonData.opt( currentMetaKey );
				if( currentValue != null )
				{
					initialValues.put( currentMetaKey, currentValue );
				}
			}
		}

		// add the content metadata
		JSONObject contentMetaData = jsonData.optJSONObject( "content_meta_data" );
		if( contentMetaData != null )
		{
			Map<String,Object> cInitialValues = com.cynetor.vncoredata.utils.Utils.JSON.convertToMap( true , "" , contentMetaData );
			if( cInitialValues != null )
			{
				initialValues.putAll( cInitialValues );
			}
		}

		return initialValues.size() > 0 ? new Widget2Controller.Widget2Model( initialValues ) : null;
	}

	/**
	 * Returns no panel, so explore_navigation pushes nothing unless the core UI service supplied
	 * one earlier.
	 */
	private ContentPanel createStandNavigationPanel(Context context, Object param)
	{
		return null;
	}

	/**
	 * param is not used; the restart is delegated to SharedLogic only when that singleton exists.
	 */
	private void restart(Object param)
	{
		if ( SharedLogic.getInstance() != null )
		{
			SharedLogic.getInstance().restartCore();
		}
	}
	/**
	 * The core UI service performs the experience action with this panel's context.
	 */
	public void experience(Object param)
	{
		// Perform Experience Action
		CoreUIModule.getInstance().getCoreUIService().experience( getContext(), param );
	}
	/**
	 * Opens an external browser. A JSONObject param supplies url and an optional bet_now flag; a
	 * Uri param supplies only its url query value. Nothing opens for an empty or missing url, but
	 * the bet_now analytics are still sent.
	 */
	private void browser( Object param )
	{
		String url = null;
		boolean bet_now = false;
		
		// Get action parameters
		if ( ( param != null ) && ( param instanceof JSONObject ) )
		{
			url = com.cynetor.vncoredata.utils.Utils.JSON.optString( (JSONObject) param, "url", null );
			bet_now = com.cynetor.vncoredata.utils.Utils.JSON.optBoolean( (JSONObject) param, "bet_now", false);
		}
		else if ( param != null && ( param instanceof Uri ) )
		{
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer( ((Uri)param).toString() );
			url = sanitizer.getValue( "url" );
		}
		
		// Bet Now
		if ( bet_now )
		{
			Analytics.getInstance().send( Analytics.Categories.NOTIFICATIONS,  Analytics.Actions.BET_NOW );
			CyneTorLog.d( "Bet Now", "bet_now action!" );
		}
		
		// Create Browser Intent
		if ( com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty( url ) )
		{
			// Browser analytics record the url only after the view intent has been started.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			getContext().startActivity( intent );

			Analytics.getInstance().send(
				Analytics.Categories.NOTIFICATIONS,
				Analytics.Actions.INVOKE_BROWSER,
				new Analytics.Property( Analytics.Properties.URL, url ) );
		}
	}
	/**
	 * Places a call directly with ACTION_CALL, which needs CALL_PHONE; without the permission this
	 * call only requests it and dials nothing. The number comes from "phone" in a JSONObject or
	 * the phone query of a Uri; department falls back to "" for JSON but may be null for a Uri.
	 */
	private void dialPhone( Object param )
	{
		// Check for permission
		if ( ActivityCompat.checkSelfPermission( this.getContext(), Manifest.permission.CALL_PHONE ) != PackageManager.PERMISSION_GRANTED )
		{
		    ActivityCompat.requestPermissions(
		        this.getActivity(),
		        new String[] { Manifest.permission.CALL_PHONE }, PermissionsConstants.CALL_PHONE_REQUEST );
		}
		else
		{
			String phoneNumber = null;
			String department = null;
			
			// Get action parameters
			if ( ( param != null ) && ( param instanceof JSONObject ) )
			{
				JSONObject data = (JSONObject) param;
				
				phoneNumber = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "phone", null );
				department = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "guestservice_department", "" );
			}
			else if ( param != null && ( param instanceof Uri ) )
			{
				UrlQuerySanitizer sanitizer = new UrlQuerySanitizer( ((Uri)param).toString() );
				phoneNumber = sanitizer.getValue( "phone" );
				department = sanitizer.getValue( "guestservice_department" );
			}
			
			// Dial phone
			if ( phoneNumber != null )
			{
				Intent intent = new Intent( Intent.ACTION_CALL );
				// The raw number is appended to a tel: URI, e.g. phone "5551234" dials
				// tel:5551234.
				intent.setData( Uri.parse( "tel:" + phoneNumber ) );
				this.getContext().startActivity( intent );

				Analytics.getInstance().send(
					Analytics.Categories.GUEST_SERVICES,
					Analytics.Actions.REPORT_PROBLEM, 
					new Analytics.Property( Analytics.Properties.PROBLEM_TYPE, 0 ),
					new Analytics.Property( Analytics.Properties.PROBLEM_REPORT_DELIVERY, 0 ),
					new Analytics.Property( Analytics.Properties.WHICH_DEPARTMENT, department ) );
			}
		}
	}
	/**
	 * Opens the SMS app for the first entry of the "recepients" array with an optional body;
	 * non-JSON params or an empty array do nothing.
	 */
	private void sendText( Object param )
	{
		if ( ( param != null ) && ( param instanceof JSONObject ) )
		{
			JSONObject data = (JSONObject) param;

			JSONArray recipientArray = data.optJSONArray( "recepients" );
			if ( ( recipientArray != null ) && ( recipientArray.length() > 0 ) )
			{
				try
				{
					// Multiple recipients not supported, just use first
					String recipient = (String) recipientArray.get( 0 );

					// Get parameters
					String body = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "body", null );
					String department = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "guestservice_department", "" );

					// Send SMS
					sendSMS( recipient, body );

					Analytics.getInstance().send(
							Analytics.Categories.GUEST_SERVICES,
							Analytics.Actions.REPORT_PROBLEM,
							new Analytics.Property( Analytics.Properties.PROBLEM_TYPE, 0 ),
							new Analytics.Property( Analytics.Properties.PROBLEM_REPORT_DELIVERY, 1 ),
							new Analytics.Property( Analytics.Properties.WHICH_DEPARTMENT, department ) );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * ACTION_SENDTO with an smsto: URI targets messaging apps, and sms_body pre-fills the message
	 * text.
	 */
	private void sendSMS( String recipient, String body )
	{
		Uri uri = Uri.parse( "smsto:" + recipient);
	    Intent it = new Intent( Intent.ACTION_SENDTO, uri );
	    it.putExtra( "sms_body", body );
	    this.getContext().startActivity( it );
	}
	/**
	 * Opens a mail chooser addressed to the first "recepients" entry with the given subject and an
	 * empty body. It returns early for a non-JSON param or no recipients; if starting the chooser
	 * fails, the exception is only logged and no analytics are sent.
	 */
	private void sendEmail( Object param )
	{
		// Verify action parameters
		if ( ( param == null ) || !( param instanceof JSONObject ) )
		{
			return;
		}
		JSONObject data = (JSONObject) param;

		// Get recipients
		JSONArray recipientArray = data.optJSONArray( "recepients" );
		if ( ( recipientArray == null ) || ( recipientArray.length() <= 0 ) )
		{
			return;
		}

		try
		{
			// Multiple recipients not supported, just use first
			String recipient = (String) recipientArray.get( 0 );

			// Get parameters
			String subject = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "subject", null );
			String department = com.cynetor.vncoredata.utils.Utils.JSON.optString(data, "guestservice_department", "" );

			// Create email intent
			Intent i = new Intent( Intent.ACTION_SEND );
			// The message/rfc822 type limits the chooser to apps that handle email.
			i.setType( "message/rfc822" );
			i.putExtra( Intent.EXTRA_EMAIL, new String[] { recipient } );
			i.putExtra( Intent.EXTRA_SUBJECT, subject );
			i.putExtra( Intent.EXTRA_TEXT, "" );

			// Send email
			this.getContext().startActivity( Intent.createChooser( i, "Send mail..." ) );

			
			Analytics.getInstance().send(
					Analytics.Categories.LIFECYCLE,
					Analytics.Actions.EXTERNAL_SDK, 
					new Analytics.Property( Analytics.Properties.SDK_NAME, "MessageUI" ) );
			
			//GUEST SERVICES
			Analytics.getInstance().send(
				Analytics.Categories.GUEST_SERVICES,
				Analytics.Actions.REPORT_PROBLEM,
				new Analytics.Property( Analytics.Properties.PROBLEM_TYPE, 0 ),
				new Analytics.Property( Analytics.Properties.PROBLEM_REPORT_DELIVERY, 2 ),
				new Analytics.Property( Analytics.Properties.WHICH_DEPARTMENT, department ) );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		catch( android.content.ActivityNotFoundException ex ) 
		{
		   	ex.printStackTrace();
		}
	}
	/**
	 * Opens another app. When android_package is set, a url_scheme is tried first, but only if
	 * that package has a launch intent; a failing scheme falls back to launching the package.
	 * Without a scheme, or when the app is missing, launchApp(package, ...) launches it or opens
	 * its store page. A missing package name returns without doing anything.
	 */
	private void launchApp( Object param )
	{
		// Verify action parameters
		if ( ( param == null ) || !( param instanceof JSONObject ) )
		{
			return;
		}
		JSONObject data = (JSONObject) param;

		// Get parameters
		String androidPackage = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "android_package", null );
		String errorMessage = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "error_message", null );

		if ( androidPackage == null )
		{
			return;
		}
		else
		{
			String urlScheme = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "url_scheme", null );

			// Detect installed apps
			PackageManager pm = this.getContext().getPackageManager();
			// A package counts as installed when the package manager can return a launch intent
			// for it.
			boolean haveThisAppInstalled = (pm.getLaunchIntentForPackage( androidPackage ) != null);

			// Check for app scheme
			if ( ( urlScheme != null ) && haveThisAppInstalled )
			{
				try
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData( Uri.parse( urlScheme ) );
					getContext().startActivity( intent );
				}
				catch ( Exception e )
				{
					// On scheme failure the package is launched instead, and the department is
					// passed as "" rather than read from data.
					launchApp( androidPackage , errorMessage , "" );
				}

			}
			// fallback to launching the package or the market
			else
			{
				// Look for guestservice department
				String department = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "guestservice_department", "" );

				launchApp( androidPackage , errorMessage , department );
			}
		}
	}
	/**
	 * Launches the package when it has a launch intent, otherwise defers to goToMarket. The
	 * problem-report analytics are sent in both cases, even when the store could not be opened.
	 */
	private void launchApp(String androidPackage, String errorMessage, String department)
	{
		Intent launchIntent = this.getContext().getPackageManager().getLaunchIntentForPackage( androidPackage );
		if ( launchIntent != null )
		{
			try
			{
				this.getContext().startActivity( launchIntent );
			}
			catch ( ActivityNotFoundException e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			// go to market
			this.goToMarket( androidPackage, errorMessage );
		}

		// Log
		Analytics.getInstance().send(
			Analytics.Categories.GUEST_SERVICES,
			Analytics.Actions.REPORT_PROBLEM,
			new Analytics.Property( Analytics.Properties.PROBLEM_TYPE, 0 ),
			new Analytics.Property( Analytics.Properties.PROBLEM_REPORT_DELIVERY, 3 ),
			new Analytics.Property( Analytics.Properties.WHICH_DEPARTMENT, department ) );
	}
	private void goToMarket( String androidPackage, String errorMessage)
	{
		// Go to the apk market, if it is not installed
		Context context = this.getContext();
		final Intent goToMarket = new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( "market://details?id=" + androidPackage ) );
		if ( goToMarket.resolveActivity( context.getPackageManager() ) != null )
		{
		    context.startActivity( goToMarket );
		}
		else
		{
			String alertMessage = String.format( "You would need to go to play store and download: %s", androidPackage );
            
			// Use the optional 'error message', if present
			if ( errorMessage != null )
			{
				alertMessage = errorMessage;
			}

			// Show alert
			this.showMessage( alertMessage );
		}
	}
	/**
	 * Has an empty body, so the track_me command counts as handled and no panel is created for it.
	 */
	private void trackMe()
	{
		
	}
	private void prepareTrackMe()
	{
		
	}
	/**
	 * With a stored picture path, asks whether to change or remove it: change opens the chooser
	 * with the camera option, remove clears the picture. Without a stored picture the chooser
	 * opens directly.
	 */
	private void profilePicture()
	{
		String profilePicPath = Settings.getInstance().getProfilePic();
        if ( com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty( profilePicPath ) )
        {
			UIConfig uiConfig = UIConfigs.getInstance().getConfig();

			String defaultMessage = "Do you want to change or remove your profile picture?";
			String alertTitle = this.getResources().getString(R.string.app_name);
			String alertMessage = ( uiConfig != null ) ?
					uiConfig.getContentString( "change_remove_profile_picture_message", defaultMessage ) : defaultMessage;
			String changeButtonTitle = "Change";
			String removeButtonTitle = "Remove";

			Utils.Alert.showAlert( this.getContext(),
					alertTitle, alertMessage,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( @NonNull DialogInterface dialog, int id )
                        {
                            dialog.cancel();
                            MainPanel.this.showPictureChooser(true);
                        }
                    },
					changeButtonTitle,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( @NonNull DialogInterface dialog, int id )
                        {
                            dialog.cancel();
                            MainPanel.this.removeCurrentPicture();
                        }
                    },
					removeButtonTitle,
					true );
        }
        else
        {
			this.showPictureChooser( true );
        }
	}
	/**
	 * Starts an image picker, adding a camera capture option when withCamera is set. On API 23 and
	 * newer without camera permission it requests the permission and returns, and
	 * onRequestPermissionsResult calls back here with true or false. The result comes back through
	 * MainActivity under the request code registered as "profile_picture_select".
	 */
	private void showPictureChooser( boolean withCamera )
	{
		// Create intent
        Intent intent = new Intent();
        intent.setType( "image/*" );
        intent.setAction( Intent.ACTION_PICK );

        // Create chooser
        Intent chooser = Intent.createChooser( 
        		intent, "Select or take a new Picture" );

        if(withCamera)
        {

            //Check for Runtime Permission for Camera
            int hasCameraPermission = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA);
            // Below API 23 permissions are granted at install time, so the runtime request is only
            // made on newer versions.
            if( hasCameraPermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                this.getActivity().requestPermissions( new String[]{Manifest.permission.CAMERA}, PermissionsConstants.CAMERA_PERMISSION_REQUEST_CODE);
                return;
            }
            else
            {
                Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                // EXTRA_INITIAL_INTENTS adds the camera capture intent to the chooser's list next
                // to the image pickers.
                chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent } );
            }
        }


		// MainActivity.getInstance() must be set here, since the chooser is started from that
		// activity and not from this view's context.
		MainActivity activity = MainActivity.getInstance();
		activity.startActivityForResult(
			chooser,
			activity.activityRequests.getActivityRequestCode(
				"profile_picture_select" ) );

		Analytics.getInstance().send(
			Analytics.Categories.LIFECYCLE,
			Analytics.Actions.EXTERNAL_SDK,
			new Analytics.Property(
				Analytics.Properties.SDK_NAME, "UIKit" ) );
	}
	/**
	 * Clears the stored picture, then notifies user observers twice: once for user data in general
	 * and once for the picture specifically.
	 */
	private void removeCurrentPicture()
	{
		Settings.getInstance().setProfilePic(null);
		
		Analytics.getInstance().send( Analytics.Categories.PROFILE,  Analytics.Actions.PROFILE_PICTURE_UPDATED);
		User.getInstance().notifyUserChanged();
		User.getInstance().notifyProfilePictureChanged();
	}
	/**
	 * Switches the active config entry, shows user_message as a toast and returns to the root
	 * through the home command; non-JSON params do nothing.
	 */
	private void selectConfigEntry( Object param )
	{
		// Verify action parameters
		if ( ( param == null ) || !( param instanceof JSONObject ) )
		{
			return;
		}
		JSONObject data = (JSONObject) param;

		// Get action parameters
		String entry = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "entry", null );
		String userMessage = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "user_message", null );

		// Set config entry
		UIConfigs.getInstance().setSelectedEntry(entry);

		// Display user message
		Toast.makeText( this.getContext(), userMessage, Toast.LENGTH_LONG ).show();

		// Perform home action
		CommandEntry commandEntry = this.getCommandEntry( "home" );
		// home goes through setCommand, so a config action trait defined for "home" can still
		// redirect it.
		this.setCommand( commandEntry );
	}

	/** 
	 * Special mode implementation
	 *
	 * @param param -> Provide mode type and messages
	 * */
	private void specialMode( Object param )
	{
        // Stores the special mode from "mode", or clears it for an empty or missing mode or a
        // non-JSON param, then shows any user_message, goes home and refreshes configs so the new
        // mode's content loads.
        Settings settings = Settings.getInstance();

		String mode = null;
		String userMessage = null;
		// Get action parameters
		if ( ( param != null ) && ( param instanceof JSONObject ) )
		{
			JSONObject data = (JSONObject) param;

			//Get mode and message
			mode = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "mode", null );
			userMessage = com.cynetor.vncoredata.utils.Utils.JSON.optString( data, "user_message", null );

			// An empty mode clears the special mode; processSpecialModeSwitch uses this to return
			// to normal mode by sending mode "".
			if( mode == null || mode.isEmpty() )
            {
                //Set the mode as null
                settings.setUIConfigSpecialModeValue(null);
            }
            else
            {
                settings.setUIConfigSpecialModeValue( mode );
            }
		}
        else
        {
            //Set the mode as null
            settings.setUIConfigSpecialModeValue(null);
        }

        //Display User message if Any
        if ( !TextUtils.isEmpty( userMessage ) )
        {
            Toast.makeText(
                MainActivity.getInstance(),
                userMessage,
                Toast.LENGTH_LONG ).show();
        }

		// Perform home action
		CommandEntry commandEntry = this.getCommandEntry( "home" );
		this.setCommand( commandEntry );
		
		// Refresh configs to apply new content
		UIConfigs.getInstance().refresh();
	}
	/**
	 * Records the intro as seen, then refreshes configs so the new first-launch state is applied
	 * to the loaded content.
	 */
	private void firstLaunchIntroComplete()
	{
        Settings.getInstance().setFirstLaunchIntroComplete(true );
		
		// Refresh configs to apply new content
		UIConfigs.getInstance().refresh();
	}
	/**
	 * Finishes the hosting activity rather than changing the side menu; the context must be an
	 * Activity for this cast.
	 */
	private void toggleMenu()
	{
		Activity mainActivity = ((Activity) this.getContext());
		mainActivity.finish();
	}
	/** Content panel specific methods */

    /**
     * Do the action for Home panel
     *
     *
     * @param params  Params for the action
     * @param animated True, to animate the pop to the root
     */
	protected void processCardsAction( Object params, boolean animated )
	{
		// Pops every panel above the root; params is not used.
		this.m_ContentPanelStack.popToRoot( animated );
	}
	/**
	 * Runs a command with no params, pushing after the home panel without animation; used for
	 * internal redirects such as returning home.
	 */
	private void setCommand( CommandEntry commandEntry )
	{
		this.setCommand( commandEntry, null, this.m_HomePanel,  false );
	}
	private void setCommand( CommandEntry commandEntry , boolean animated )
	{
		this.setCommand( commandEntry, null, this.m_HomePanel,  animated  );
	}
	/**
	 * Form that never animates.
	 */
	private void setCommand( 
		CommandEntry commandEntry,
		Object param,
        ContentPanel afterPanel)
    {
        this.setCommand(commandEntry, param, afterPanel, false);

    }

	/**
	 * Central dispatch for every command. A config action trait may first rename the command or
	 * replace its params; then analytics are sent, location listening is started if needed, and
	 * home is handled as a pop to root. Other commands go to processCustomAction, and only when
	 * that reports them unhandled is a panel created and then shown as a popup or pushed according
	 * to action_mode and the after-panel.
	 */
	private void setCommand(
            CommandEntry commandEntry,
            Object param,
            ContentPanel afterPanel ,
            boolean animated)
	{
		// Check for config action trait
		UIConfig config = (UIConfigs.getInstance() != null) ? UIConfigs.getInstance().getConfig() : null;
		// Config actions are looked up by command name; e.g. an action for "promo" of
		// {"android":{"name":"web_panel","params":{...}}} turns a promo command into web_panel
		// with those params.
		JSONObject action = ( config != null ) ? config.getAction( commandEntry.name ) : null;

		// Handle action traits
		if ( action != null )
		{
			// Get platform specific action
			JSONObject platformAction = (action.has( "android" ) ) ? action.optJSONObject( "android" ) : action.optJSONObject( "" );
			
			// If not found assume it's just a default action
			if ( platformAction == null )
			{
				// An action with no platform-specific object is read as a name/params object
				// itself.
				platformAction = action;
			}
			
			// Perform revised action
			String actionName = platformAction.optString( "name" );
			commandEntry = this.getCommandEntry( actionName );
			if ( commandEntry == null )
			{
				// A redirect to an unknown command name drops the command silently, before any
				// analytics.
				return;
			}
			
			// Update params to platform specific action params
			JSONObject newParam = platformAction.optJSONObject( "params" );
			if ( newParam != null )
			{
				// Params are replaced only when the trait supplies them; otherwise the caller's
				// params carry over to the renamed command.
				param = newParam;
			}
		}

		// Analytics record the command after redirection, with the final params.
		sendAnalyticsAction( commandEntry.name, param );
		
		// Get command entry data
		int command = commandEntry.commandId;
		
		//starts listening for location updates (Meridian and Google Location)
		if( ! Meridian.getInstance().listeningForLocation )
		{
			// Location listening starts on the first command and is skipped while it is already
			// running.
			Meridian.getInstance().startListeningForLocation();
		}
		// MainPanel Commands
		if ( this.commandEntries.isMatch( "home", command ) )
		{
			// home never creates a panel; it pops to the root, using the caller's animated flag.
			this.m_ContentPanelStack.popToRoot( animated );
		}
		
		// ContentPanel Commands
		else if ( 
			!this.processCustomAction( commandEntry, param ) )
		{
			// Reached only for commands that processCustomAction did not handle; a null panel
			// leaves the command with no visible effect.
			ContentPanel contentPanel = this.createContentPanel( commandEntry, param );

			if ( contentPanel != null )
			{
				// Push content panel onto stack
				if ( usedAsPopup( command ) )
				{
					// Popups skip all push positioning and animation settings.
					this.m_ContentPanelStack.showPopupPanel( contentPanel );
				}
				else
				{

					//If it has action mode set to push_at_root
					//Pops to the root panel and push from there
					if ( this.useAsRootPanel( param ) )
					{
						//make sure to disable animation
						animated = false;

						//Push after the home panel instead
						afterPanel = null;
					}


					// A null after-panel, including the push_at_root case, which also turns
					// animation off, means the panel goes directly after the home panel.
					afterPanel = ( afterPanel != null ) ? afterPanel : this.m_HomePanel;
					int animationType = this.getAnimationType( param );
					String beforePanelId = this.getBeforePanelId( param );
					String afterPanelId = this.getAfterPanelId( param );

					// Placement precedence: an action_mode push_before id, then an action_mode
					// push_after id, then the after-panel object.
					if( beforePanelId != null )
					{
						this.m_ContentPanelStack.pushBefore(
								contentPanel,
								beforePanelId,
								animated, animationType );
					}
					else if( afterPanelId != null )
					{
						this.m_ContentPanelStack.pushAfter(
								contentPanel,
								afterPanelId,
								animated, animationType );
					}
					else
					{
						this.m_ContentPanelStack.pushAfter(
								contentPanel,
								afterPanel,
								animated, animationType );
					}

				}
			}
		}
	}

	/**
	 * Reads "animation_type" from JSON params and maps it through AnimationType; non-JSON params
	 * keep the translate default.
	 */
	private int getAnimationType( Object param )
	{
		int result = ContentPanelStack.AnimationType.Translate;
		if ( ( param != null ) && ( param instanceof JSONObject ) ) {
			JSONObject jsonObject = (JSONObject) param;

			String animationType = jsonObject.optString("animation_type");
			result = ContentPanelStack.AnimationType.getAnimationType(animationType);

		}

		return result;
	}

	/**
	 * True only when action_mode is the plain string "push_at_root". action_mode may instead be an
	 * object with mode and panel_id, which getBeforePanelId and getAfterPanelId read, and an
	 * object never equals that string here.
	 */
	protected boolean useAsRootPanel( Object param )
	{
		boolean useAsRoot = false;
		if( param != null )
		{
			if ( param instanceof JSONObject )
			{
				//Check if it has action_mode set (by default false )

				JSONObject jsonParam = (JSONObject) param;
				if( jsonParam.has( "action_mode" ) ) {
					String action_mode = jsonParam.optString( "action_mode" );
					//Check if it sets action mode as push at root
					useAsRoot = "push_at_root".equals( action_mode );
				}
			}
		}

		return useAsRoot;
	}
	/**
	 * Returns panel_id when action_mode is an object with mode "push_before", e.g.
	 * {"action_mode":{"mode":"push_before","panel_id":"scores"}} gives "scores"; a missing
	 * panel_id is logged and gives null.
	 */
	protected String getBeforePanelId( Object param )
	{
		String panelId = null;
		if( param != null && param instanceof JSONObject )
		{
			JSONObject jsonParam = (JSONObject) param;
			JSONObject action_mode = jsonParam.optJSONObject( "action_mode" );
			String action = ( action_mode != null ) ? action_mode.optString( "mode" ) : null;
			if( "push_before".equals( action ) )
			{
				try
				{
					panelId = action_mode.getString( "panel_id" );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		return panelId;
	}


	/**
	 * Same lookup for mode "push_after"; a string action_mode or another mode yields null.
	 */
	protected String getAfterPanelId( Object param )
	{
		String panelId = null;
		if( param != null && param instanceof JSONObject )
		{
			JSONObject jsonParam = (JSONObject) param;
			JSONObject action_mode = jsonParam.optJSONObject( "action_mode" );
			String action = ( action_mode != null ) ? action_mode.optString( "mode" ) : null;
			if( "push_after".equals( action ) )
			{
				try
				{
					panelId = action_mode.getString( "panel_id" );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		return panelId;
	}

	/**
	 * Runs commands that act without pushing a panel and returns whether one was handled. The core
	 * UI service is asked first; then each named branch runs and returns true, including branches
	 * with no effect such as play_audio, so those never reach panel creation. Unmatched commands
	 * return false unless their params carry a taps object, which counts toward a secret multi-tap
	 * gesture.
	 */
	protected boolean processCustomAction( CommandEntry commandEntry, Object param )
	{
		int command = commandEntry.commandId;
		boolean result = true;
		boolean handled = CoreUIModule.getInstance().getCoreUIService().processCustomAction( this.getContext(), command, param );
		if (handled)
		{
			return handled;
		}

		if ( this.commandEntries.isMatch( "restart", command ) )
		{
			this.restart( param );
		}
		else if ( this.commandEntries.isMatch( "browser", command ) )
		{
			this.browser( param );
		}
		else if ( this.commandEntries.isMatch( "experience", command ) )
		{
			// experience requires API 14 or newer; on older versions the command is still reported
			// as handled.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			{
				this.experience( param );
			}
		}
		else if ( this.commandEntries.isMatch( "dial_phone", command ) )
		{
			this.dialPhone( param );
		}
		else if ( this.commandEntries.isMatch( "send_text", command ) )
		{
			this.sendText( param );
		}
		else if ( this.commandEntries.isMatch( "send_email", command ) )
		{
			this.sendEmail( param );
		}
		else if ( this.commandEntries.isMatch( "launchapp", command ) )
		{
			this.launchApp( param );
		}
		else if ( this.commandEntries.isMatch( "track_me", command ) )
		{
			this.trackMe();
		}
		else if ( this.commandEntries.isMatch( "profile_picture", command ) )
		{
			this.profilePicture();
		}
		else if ( this.commandEntries.isMatch( "select_config_entry", command ) )
		{
			this.selectConfigEntry( param );
		}
		else if ( this.commandEntries.isMatch( "special_mode", command ) )
		{
			this.specialMode( param );
		}
		else if ( this.commandEntries.isMatch( "first_launch_intro_complete", command ) )
		{
			this.firstLaunchIntroComplete();
		}
		else if ( this.commandEntries.isMatch( "location_services", command ) )
		{
			this.processLocationServices();
		}
		else if ( this.commandEntries.isMatch( "bluetooth", command ) )
		{
			this.processBluetooth();
		}
		else if ( this.commandEntries.isMatch( "toggle_menu", command ) )
		{
			this.toggleMenu();
		}
		else if ( this.commandEntries.isMatch( "back", command ) )
		{
			this.processBackAction( param );
		}
		else if ( this.commandEntries.isMatch( "menu", command ) )
		{
			this.setMenuOn( true );
		}
		else if ( this.commandEntries.isMatch( "pop", command ) )
		{
			this.processPop( param );
		}
		else if ( this.commandEntries.isMatch( "push", command ) )
		{
			this.processPush( param );
		}
		else if ( this.commandEntries.isMatch( "show_popup", command ) )
		{
			ContentPanel contentPanel = null;
			if ( param instanceof JSONObject )
			{
				// The JSON carries a live ContentPanel object under "panel", not a panel id.
				contentPanel = (ContentPanel) ((JSONObject)param).opt( "panel" );
			}
			this.showPopupPanel( contentPanel );
		}
		else if ( this.commandEntries.isMatch( "close_popup", command ) )
		{
			this.closePopupPanel();
		}
		else if ( this.commandEntries.isMatch( "play_audio", command ) )
		{
		}
		else if ( this.commandEntries.isMatch( "find_my_spot", command ) )
		{
			this.doFindSpot();
		}
		else if ( this.commandEntries.isMatch( "mark_my_spot", command ) )
		{
			this.doMarkSpot();
		}
		else if( this.commandEntries.isMatch( "widgets_modal_view" , command ))
		{
			this.showModalWidgetsView( param );
		}
		else if ( this.commandEntries.isMatch( "closed_captions", command ) )
		{
			MainActivity.getInstance().startActivity(
				new Intent( "android.settings.CAPTIONING_SETTINGS" ) );
		}      
        else if ( this.commandEntries.isMatch( "special_mode_switch", command ) )
        {
            this.processSpecialModeSwitch(param);
        }
		else if( this.commandEntries.isMatch("alert", command) )
		{
			this.processAlert( param );
		}
		else if( this.commandEntries.isMatch( "profile_payment_method", command ) )
		{
			this.processProfilePaymentMethod( param );
		}
		else if( this.commandEntries.isMatch( "save_event_to_calendar", command ) )
		{
			this.checkPermissionsForCalendar( param );
		}
		else if( this.commandEntries.isMatch( "web_panel_external", command ) )
		{
			this.processWebPanelExternal( param );
		}
		else
		{
            // Default: not handled, so setCommand will try to create a panel for this command.
            result = false;

            if( param != null && param instanceof JSONObject )
            {
                JSONObject jsonParam = (JSONObject )param;
                JSONObject secretTapsObj = jsonParam.optJSONObject( "taps" );
                if( secretTapsObj != null )
                {
                    // Each tap action may carry its own count and interval; missing fields fall
                    // back to 7 taps and 3000 ms.
                    m_SecretTapsCount = secretTapsObj.optInt( "count", DEFAULT_SECRET_TAPS_COUNT );
                    m_SecretTapsInterval = secretTapsObj.optLong( "interval", DEFAULT_SECRET_TAPS_INTERVAL );
                    // The first tap opens the window; m_LastClickTime marks its start and later
                    // taps do not move it.
                    if( m_CurrentNumberOfTaps == 0 )
                    {
                        m_LastClickTime = System.currentTimeMillis();
                        m_CurrentNumberOfTaps++;
                    }
                    else
                    {
                        long currentElapsedTime = System.currentTimeMillis() - m_LastClickTime;
                        // The window is measured from the first tap: with the defaults, taps at 0,
                        // 400, 800, 1200, 1600, 2000 and 2400 ms make seven and trigger, while a
                        // tap 3100 ms after the first starts a new run and counts as 1.
                        if( currentElapsedTime > m_SecretTapsInterval )
                        {
                            //Start over count
                            m_CurrentNumberOfTaps = 0 ;
                            m_LastClickTime = System.currentTimeMillis();
                        }

                        m_CurrentNumberOfTaps++; //increase the count here again because of above when checking
                        if( m_CurrentNumberOfTaps == m_SecretTapsCount )
                        {
                            //perform the taps action
                            //reset
                            m_CurrentNumberOfTaps = 0;
                            m_LastClickTime = System.currentTimeMillis();

                            //remove it from param otherwise itll be loop
                            jsonParam.remove( "taps" );
                            // With a command entry, the switch re-runs this same command, now
                            // without taps, when leaving special mode, or passes it through the
                            // protection check when entering.
                            this.processSpecialModeSwitch( commandEntry , jsonParam );
                        }
                    }

                    // Every tap of the gesture reports the command as handled, so the tapped
                    // command never creates its own panel while counting.
                    result = true;
                }
                else
                {
                    //reset
                    m_CurrentNumberOfTaps = 0;
                    // A JSON command without taps breaks any partial gesture and restarts the
                    // count.
                    m_LastClickTime = System.currentTimeMillis();
                }
            }

		}

		return result;
	}

    /**
     * Switch without a command entry: the on and off objects in param choose the follow-up action.
     */
    private void processSpecialModeSwitch(Object param)
    {
        this.processSpecialModeSwitch( null , param );
    }
    /**
     * Toggles between the default config mode and a special mode. When a special mode other than
     * the default is active it leaves it, through the given command, the off.action from params,
     * or by default a special_mode command with an empty mode. Otherwise it goes through
     * showCCProtectionMessage to enter, using the on object when no command entry is given.
     */
    private void processSpecialModeSwitch(CommandEntry commandEntry, Object param)
    {
        if( param instanceof JSONObject )
        {
            JSONObject jsonParam = (JSONObject )param;

            //check current mode
            Settings setting = Settings.getInstance();
            // Special mode counts as active when a stored value differs from the default mode, or
            // when any value is stored and no default exists.
            String specialModeValue = setting.UIConfigSpecialModeValue();
            String defaultConfigMode = setting.getUIConfigDefaultMode();
            //Already in a special mode other than the default one
            if( specialModeValue != null &&
                    ( defaultConfigMode == null || ! defaultConfigMode.equals( setting.UIConfigSpecialModeValue() ) ) )
            {
                try
                {

                    if ( commandEntry != null)
                    {
                        this.performCommand(commandEntry, jsonParam);
                    }
                    else
                    {
                        //Display Message and disable
                        JSONObject offObject = jsonParam.optJSONObject( "off" );
                        String name = null;
                        JSONObject params = null;
                        // Without an off object, normal mode is restored by a special_mode command
                        // whose empty mode clears the setting.
                        if( offObject == null )
                        {
                            name = "special_mode";
                            params = new JSONObject()
                                    .put("user_message", "Normal Mode is Activated")
                                    .put("mode", "");
                        }
                        else
                        {
                            JSONObject actionObject = offObject.optJSONObject("action");
                            name = actionObject.optString("name");
                            params = actionObject.optJSONObject("params");
                        }

                        this.performAction( name, params );
                    }
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
            }
            else
            {
                //Displays Message without switching but enabling CC mode
                JSONObject onObject = jsonParam.optJSONObject( "on" );
                // Without a command entry only the "on" object is passed on, and it may be null;
                // showCCProtectionMessage treats null params as needing the check and, after
                // success, opens the switch_mode widgets panel.
                if( commandEntry == null )
                {
                    jsonParam = onObject;
                }
                this.showCCProtectionMessage( commandEntry, jsonParam );
            }
        }
    }

	/**
	 * Reports that location services are already on, or opens the system location settings.
	 */
	private void processLocationServices()
	{
		if( Device.Location.isLocationServicesOn() )
		{
			Utils.Alert.showAlert(this.getContext(),this.getContext().getString(R.string.app_name),"Location services are enabled");
		}
		else
		{
			Device.Location.openLocationSettings();
		}
	}
	/**
	 * Reports that Bluetooth is already on, or opens the system Bluetooth settings.
	 */
	private void processBluetooth()
	{
		if( Device.Bluetooth.isBluetoothOn() )
		{
			Utils.Alert.showAlert(this.getContext(),this.getContext().getString(R.string.app_name),"Bluetooth is ON");
		}
		else
		{
			Device.Bluetooth.openBluetoothSettings();
		}
	}

	/**
	 * Shows "message" in an alert titled with the app name; non-JSON params show nothing, and a
	 * missing message shows an empty alert.
	 */
	private void processAlert(Object params)
	{
		if( params instanceof JSONObject )
		{
			JSONObject jsonParam = (JSONObject)params;
			String message = jsonParam.optString( "message", "" );

			String alertTitle = this.getContext().getResources().getString(R.string.app_name);

			Utils.Alert.showAlert( this.getContext(), alertTitle, message );
		}
	}

	/**
	 * Routes to profile_credit_card when the user already has a card and to credit_card otherwise,
	 * passing params through and pushing after the home panel; no User instance counts as no card.
	 */
	private void processProfilePaymentMethod( Object params )
	{
		User user = User.getInstance();
		boolean hasCC = false;
		if( user != null )
		{
			hasCC = user.getCreditCard() != null;
		}

		String navParam = hasCC ? "profile_credit_card" : "credit_card";

		CommandEntry commandEntry = this.getCommandEntry( navParam );
		this.setCommand( commandEntry, params, null, false );
	}

	/**
	 * On API 23 and newer without WRITE_CALENDAR, this only requests the permission and saves
	 * nothing in this call; otherwise it writes the event.
	 */
	private void checkPermissionsForCalendar( Object param )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission( this.getContext(), Manifest.permission.WRITE_CALENDAR ) != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions(
					this.getActivity(),
					new String[] { Manifest.permission.WRITE_CALENDAR }, PermissionsConstants.CALENDAR_WRITE_PERMISSION_REQUEST );
		}
		else
		{
			this.saveEventToCalendar( param );
		}

	}
	/**
	 * Inserts an event directly through the calendar provider. It needs a non-empty title and a
	 * date_time that is a java.util.Date object inside the JSON, so a date string does not
	 * qualify; otherwise it only logs. Duration is read as a string of minutes.
	 */
	private void saveEventToCalendar( Object params )
	{
		JSONObject jsonParams = ( params != null && params instanceof JSONObject ) ? (JSONObject)params : null;
		String title = ( jsonParams != null ) ? jsonParams.optString( "title" ) : null;
		Object dateTime = ( jsonParams != null ) ? jsonParams.opt( "date_time" ) : null ;
		dateTime = ( dateTime != null && dateTime instanceof Date ) ? (Date)dateTime : null;

		if( ! com.cynetor.vncoredata.utils.Utils.Str.isEmpty( title ) && dateTime != null )
		{
			String durationStr = ( jsonParams != null ) ? jsonParams.optString( "duration" ) : null ;

			// An empty or missing duration falls back to 120 minutes.
			int duration = com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty( durationStr ) ? Integer.parseInt( durationStr ) : 120; // in minutes

			ContentResolver cr = this.getContext().getContentResolver();
			ContentValues values = new ContentValues();
			values.put( CalendarContract.Events.DTSTART, (((Date)dateTime).getTime()) );
			// Minutes become milliseconds: duration "90" gives 90 * 60 * 1000 = 5,400,000 ms, so
			// the event ends 90 minutes after it starts.
			values.put( CalendarContract.Events.DTEND, ((( Date )dateTime).getTime() + ( duration * 60 * 1000 ) ) );
			values.put( CalendarContract.Events.TITLE, title );
			values.put( CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID() );
			values.put( CalendarContract.Events.CALENDAR_ID , 1);
			// A SecurityException from the provider is only logged, and no confirmation alert is
			// shown.
			try
			{
				cr.insert( CalendarContract.Events.CONTENT_URI, values );
				String message = "Event has been added in your calendar.";
				Utils.Alert.showAlert( this.getContext(), this.getResources().getString( R.string.app_name ), message );
			} catch ( SecurityException e )
			{
				e.printStackTrace();
			}

		}
		else
		{
			CyneTorLog.d( this, "Calendar: Missing parameters 'title' & 'date_time'" );
		}
	}

	/**
	 * Resolves a command by name and runs it through performCommand; unknown names are ignored.
	 */
	private void performAction( String name, JSONObject params )
    {
        CommandEntry commandEntry = this.commandEntries.getCommandEntry( name );

        if ( commandEntry != null )
        {
            this.performCommand( commandEntry, params );
        }
    }
    /**
     * Runs a command with placement and animation taken from params: the push_after panel object
     * or the current top panel, and animated unless params set it false.
     */
    private void performCommand( CommandEntry commandEntry, JSONObject params )
    {
        //Check afterPanel
        ContentPanel afterPanel = this.getAfterPanel( params );

        //Check for animation
        boolean animated = this.getAnimated( params );

        this.setCommand( commandEntry, params, afterPanel, animated );
    }
    /**
     * Check before entering special mode. If the user is not yet authenticated and params do not
     * set auth to false, a dialog asks for email and password and OK sends them to the auth
     * request below; Cancel only records analytics. When already authenticated, or with auth
     * false, it goes straight to onSuccessAuth.
     */
    private void showCCProtectionMessage( CommandEntry commandEntry, JSONObject params )
    {
        Settings setting = Settings.getInstance();
        if( ! setting.getCanopyAuthenticated() )
        {
            //check if it can make the check
            if( params == null || params.optBoolean( "auth" , true ) )
            {

                AlertDialog.Builder alert = new AlertDialog.Builder( this.getContext() );
                String title = String.format( "Purchase Protection" );
                alert.setTitle( title );
                // Not cancelable, so the dialog closes only through its two buttons.
                alert.setCancelable( false );

                final EditText emailInput = new EditText( this.getContext() );
                final EditText passInput = new EditText( this.getContext() );

                LinearLayout layout = new LinearLayout( this.getContext() );
                layout.setOrientation( LinearLayout.VERTICAL );
                layout.addView( emailInput );
                layout.addView( passInput );

                emailInput.setHint( "Email" );
                passInput.setHint( "Password" );

                alert.setMessage( "Please enter your Canopy Username and Password" );

                // Set an EditText view to get user input
                passInput.setInputType( InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD );
                emailInput.setInputType( InputType.TYPE_CLASS_TEXT );
                alert.setView( layout );

                String okButtonTitle = "OK";
                alert.setPositiveButton( okButtonTitle, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");

                        Editable passValue = passInput.getText();
                        Editable mailValue = emailInput.getText();

                        String password = ( passValue != null ) ? passValue.toString() : "";
                        String username = ( mailValue != null ) ? mailValue.toString() : "";

                        MainPanel.this.oauthCanopy( username, password, commandEntry, params );
                    }
                } );

                String cancelButtonTitle = "Cancel";
                alert.setNegativeButton( cancelButtonTitle, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                    }
                } );
                alert.show();

            }
            else
            {
                this.onSuccessAuth( commandEntry, params );
            }
        }
        else
        {
            this.onSuccessAuth( commandEntry, params );
        }
    }
    /**
     * POSTs the credentials as JSON to the environment's auth path through the shared Volley
     * queue. On a 200 response with a body object it runs onSuccessAuth; the success field only
     * decides whether the authenticated flag is stored for later checks. Non-200 responses show
     * the body's error_message, or a default text, as a toast.
     */
    private void oauthCanopy( String mail , String pass, CommandEntry commandEntry, JSONObject params )
    {
        CyneTorLog.d( "oauthCanopy", mail );

        JSONObject body = null;
        try
        {
            body = new JSONObject()
                    .put( "password", pass )
                    .put( "email", mail );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        String canopyUrl = Environments.getInstance().getEnvironment().getCanopyHost();
        String url = canopyUrl + "internal/v1/auth";

        // Forces HTTPS when the URL lacks it; String.replace changes every occurrence of "http",
        // so an http: scheme becomes https:.
        if( ! url.contains( "https" ) )
        {
            url = url.replace( "http", "https" );
        }

        Http.JsonRequest canopyAuthRequest = new Http.JsonRequest(
                Request.Method.POST,
                url,
				body.toString(),
                User.getInstance().getUserAuthProvider(),
                new Response.Listener<Http.ObjectQueryResponse>()
                {
                    @Override
                    public void onResponse( Http.ObjectQueryResponse response )
                    {
                        if( response != null )
                        {
                            if( response.getResponseCode() == 200 )
                            {
                                if ( response.getObject() != null )
                                {
                                    boolean success = response.getObject().optBoolean( "success", false );
                                    if( success )
                                    {
                                        Settings.getInstance().setCanopyAuthenticated( true );
                                    }

                                    //perform the action
                                    MainPanel.this.onSuccessAuth( commandEntry, params );
                                }
                            }
                            else
                            {
                                //display error message
                                String defaultMessage = "Invalid Canopy credentials";

                                // A non-200 response without a body string shows no message at
                                // all.
                                if ( response.getString() != null )
                                {
                                    JSONObject responseObject = null;
                                    try
                                    {
                                        responseObject = new JSONObject( response.getString() );
                                    }
                                    catch ( JSONException e )
                                    {
                                        e.printStackTrace();
                                    }

                                    String message = ( responseObject != null ) ? responseObject.optString( "error_message", defaultMessage ) : defaultMessage;

                                    Toast.makeText(
                                            MainPanel.this.getContext(),
                                            message,
                                            Toast.LENGTH_LONG )
                                            .show();
                                }
                            }
                        }
                    }
                } );

        Requests.getInstance().getQueue().add( canopyAuthRequest );
    }
    /**
     * Runs the follow-up after authentication: the given command with its params; without a
     * command, the name and params under params.action; and with no params either, the switch_mode
     * widgets panel.
     */
    private void onSuccessAuth( CommandEntry commandEntry, JSONObject params )
    {
        try
        {
            if( commandEntry != null )
            {
                this.performCommand( commandEntry, params );
            }
            else
            {
                // Perform action
                String name = null;
                JSONObject data = null;
                if( params == null )
                {
                    //show widget panel (switch mode)
                    name = "widgets_panel";
                    data = new JSONObject()
                        .put( "content_source", "switch_mode" );
                }
                else
                {
                    JSONObject actionObject = params.optJSONObject( "action" );
                    name = actionObject.optString( "name" );
                    data = actionObject.optJSONObject( "params" );
                }

                this.performAction( name, data );
            }
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Pops to a target panel given as a live object under "panel" or found by "panel_id", or pops
     * one level when neither resolves; always animated, with animation_type choosing the style.
     */
    private void processPop( Object param )
	{
		int animationType = ContentPanelStack.AnimationType.Translate;
		ContentPanel toPanel = null;
		if ( param instanceof JSONObject )
		{
			JSONObject data = (JSONObject) param;
			toPanel = (ContentPanel) data.opt( "panel" );
			if ( toPanel == null )
			{
				String panelId = data.optString( "panel_id" );
				toPanel = this.m_ContentPanelStack.getContentPanel( panelId );

			}

			String animationTypeStr =  data.optString( "animation_type" );
			animationType = ContentPanelStack.AnimationType.getAnimationType(animationTypeStr);
		}
		
		if ( toPanel != null )
		{
			this.m_ContentPanelStack.popTo( toPanel, true, animationType );
		}
		else
		{
			this.m_ContentPanelStack.pop( true, animationType );
		}
	}
	/**
	 * Back closes an open popup first and only otherwise pops; the analytics event and log line
	 * are sent even when no stack exists.
	 */
	protected void processBackAction( Object param )
	{
		if ( this.m_ContentPanelStack != null )
		{
			// Check for popup
			if ( this.m_ContentPanelStack.getPopupPanel() != null )
			{
				this.m_ContentPanelStack.closePopupPanel();
			}
			
			// Process as normal pop command
			else
			{
				this.processPop( param );
			}
		}
		Analytics.getInstance().send( Analytics.Categories.NOTIFICATIONS,  Analytics.Actions.BACK);
		CyneTorLog.d( "Back", "back action!" );
	}
	/**
	 * Pushes a live panel object passed under "panel", always animated.
	 */
	private void processPush( Object param )
	{
		ContentPanel contentPanel = null;
		int animationType = ContentPanelStack.AnimationType.Translate;
		if ( param instanceof JSONObject )
		{
			JSONObject data = (JSONObject) param;
			contentPanel = (ContentPanel) data.opt( "panel" );

			String animationTypeStr =  data.optString( "animation_type" );
			animationType = ContentPanelStack.AnimationType.getAnimationType(animationTypeStr);
		}
		
		this.m_ContentPanelStack.push( contentPanel, true, animationType );
	}
	/**
	 * Receives stack events: pushes refresh the new panel's header buttons, every visible change
	 * reports a page view, and doAction lets panels inside the stack run commands by name.
	 */
	protected class ContentPanelStackListener
		implements ContentPanelStack.Listener
	{
		@Override
		public void willPushPanel( ContentPanel contentPanel )
		{
		}
		
		@Override
		public void didPushPanel( ContentPanel contentPanel )
		{
			updateHeaderButtonsOfPanel( contentPanel );
			notifyCurrentLyfecyclePage();
		}
		
		@Override
		public void willPopPanel( ContentPanel contentPanel )
		{
		}
		
		@Override
		public void didPopPanel( ContentPanel contentPanel )
		{
			notifyCurrentLyfecyclePage();
		}
		
		@Override
		public void didShowPopupPanel( ContentPanel contentPanel )
		{
			// Popups get a back button on the left and no right button, whatever the menu state.
			ContentPanel.HeaderBar header = contentPanel.getHeaderBar();
			if ( header != null && header instanceof ContentPanel.WidgetHeaderBar )
			{
				ContentPanel.WidgetHeaderBar wHeaderbar = (ContentPanel.WidgetHeaderBar) header;

				wHeaderbar.initLeftBackButton();
				wHeaderbar.clearRightButton();
			}
			
			notifyCurrentLyfecyclePage();
		}
		
		@Override
		public void didHidePopupPanel( ContentPanel contentPanel )
		{
			notifyCurrentLyfecyclePage();
		}
		@Override
		public void doAction( @NonNull String actionName, @Nullable Object param )
		{
			// Panel actions push after the push_after panel in param or after the current top
			// panel, animated unless param sets animated false.
			CommandEntry commandEntry = MainPanel.this.getCommandEntry( actionName );
			if ( commandEntry != null )
			{
				ContentPanel afterPanel = getAfterPanel( param );
				boolean animated = getAnimated( param );
				MainPanel.this.setCommand( commandEntry, param, afterPanel, animated );
			}
		}
	}

	/**
	 * Shows a widget inside a dialog. param must be a JSONObject with a "widget" object; its
	 * params.controller_class, when present, names the controller to create, otherwise a plain
	 * Widget2Controller is used. The dialog is kept in alertDialog and handed to ModalWidget2
	 * along with the stack.
	 */
	private void showModalWidgetsView(Object param)
	{
		JSONObject widgetData = ((JSONObject)param).optJSONObject( "widget" );
		JSONObject customParams = widgetData.optJSONObject( "params" );
		Widget2Controller widget2Controller = null;
		if( customParams != null )
		{
			String controllerClassName = customParams.optString( "controller_class", null );
			widget2Controller = Widget2Controller.createController( this.getContext(), controllerClassName, null );
		}
		else
		{
			widget2Controller = new Widget2Controller( this.getContext(), null );
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this.getContext() );
		this.alertDialog = dialogBuilder.create();


		//for back button
		ModalWidget2 modalWidget2 =new ModalWidget2( this.getContext(), widgetData, this.m_ContentPanelStack ,this.alertDialog, widget2Controller  );

		this.alertDialog.setView( modalWidget2 );
		// Touches outside the dialog do not dismiss the modal widget.
		this.alertDialog.setCanceledOnTouchOutside( false );

		this.alertDialog.show();
	}

	public void doMarkSpot()
	{
	}
	public void doFindSpot()
	{
	}
	/**
	 * Opens the url in a separate WebPanelActivity with a right-to-center slide instead of pushing
	 * a web panel; param must be a JSONObject.
	 */
	protected void processWebPanelExternal( Object param )
	{
		if (param != null)
		{
			String url = ((JSONObject)param).optString("url");

			Activity activity = this.getActivity();
			Intent intent = new Intent( activity, WebPanelActivity.class );
			intent.putExtra( "URL", url );
			activity.startActivity( intent );
			activity.overridePendingTransition( R.anim.right_to_center, R.anim.no_anim );
		}
	}
	/**
	 * Only the widget_panel command is shown as a popup; every other panel is pushed.
	 */
	private boolean usedAsPopup(int commandId)
	{
		CommandEntry commandEntry = this.getCommandEntry("widget_panel");
		boolean popup = commandId == commandEntry.commandId;
		return popup;
	}

	@Override
	public ContentPanelStack getContentPanelStack()
	{
		return m_ContentPanelStack;
	}


	/**
	 * Defaults to animated; only JSON params with "animated": false turn it off.
	 */
	private boolean getAnimated( Object params)
	{
		boolean animated = true;
		if ( params != null && params instanceof JSONObject)
		{
			animated = ((JSONObject)params).optBoolean("animated",true);
		}
		return animated;
	}
	/**
	 * push_after here holds a live panel object, unlike action_mode push_after, which holds a
	 * panel id. Without one the current top panel is used, so new panels stack on whatever is
	 * showing.
	 */
	protected ContentPanel getAfterPanel( Object params )
	{
		ContentPanel result = null;
		if ( (params != null) && (params instanceof JSONObject) )
		{
			result = (ContentPanel) ((JSONObject)params).opt( "push_after" );
			if ( result != null )
			{
				return result;
			}
		}
		return m_ContentPanelStack.getTopPanel();

	}

	/**
	 * Clears and re-initialises header buttons on every panel in the stack, since a config change
	 * may have added or removed the menu.
	 */
	protected void updateHeadersButtons()
	{
		for ( int i=0; i<m_ContentPanelStack.getPanelCount(); i++ )
		{
			ContentPanel contentPanel = m_ContentPanelStack.getPanel( i );
			ContentPanel.HeaderBar header = contentPanel.getHeaderBar();
			
			if ( header != null && header instanceof ContentPanel.WidgetHeaderBar )
			{
				ContentPanel.WidgetHeaderBar wHeaderbar = (ContentPanel.WidgetHeaderBar) header;

				wHeaderbar.clearLeftButton();
				wHeaderbar.clearRightButton();
			}
			
			updateHeaderButtonsOfPanel( contentPanel );
		}
	}
	
	/**
	 * Root panel: a left menu button only when a menu is enabled. Other panels: a left back
	 * button, plus a right menu button when a menu is enabled. Panels without a WidgetHeaderBar
	 * are left unchanged.
	 */
	protected void updateHeaderButtonsOfPanel( ContentPanel panel )
	{
		ContentPanel.HeaderBar header = panel.getHeaderBar();
		if ( header != null && header instanceof ContentPanel.WidgetHeaderBar )
		{
			ContentPanel.WidgetHeaderBar wHeaderbar = (ContentPanel.WidgetHeaderBar) header;


			if ( m_ContentPanelStack.getRootPanel() == panel )
			{
				if ( this.hasMenuPanel )
				{
					wHeaderbar.initLeftMenuButton();
				}
				
			}
			else
			{
				wHeaderbar.initLeftBackButton();

				if ( this.hasMenuPanel )
				{
					wHeaderbar.initRightMenuButton();
				}
			}
		}
	}



	protected void notifyCurrentLyfecyclePage()
	{
		notifyCurrentLyfecyclePage( null );
	}
	/**
	 * With no explicit name, reports the popup's analytics name when a popup is open and the top
	 * panel's otherwise; nothing is sent when neither gives a name.
	 */
	private void notifyCurrentLyfecyclePage( String pageName )
	{
		if ( pageName == null && m_ContentPanelStack != null)
		{
			if ( m_ContentPanelStack.getPopupPanel() != null )
			{
				pageName = m_ContentPanelStack.getPopupPanel().getAnalyticsPanelName();
			}
			else if (m_ContentPanelStack.getTopPanel() != null)
			{
				pageName = m_ContentPanelStack.getTopPanel().getAnalyticsPanelName();
			}
		}

		//Analytics
		if ( pageName != null )
		{
			Analytics.getInstance().sendLyfecyclePageView( pageName );

		}
	}
	
	
	/**
	 * Runs a widget action and then its chain of post actions in order, recursing with the same
	 * panel and animation; an unknown action name is skipped, but its post action still runs.
	 */
	protected void processAction( WidgetsPanel widgetsPanel, Widget.WidgetAction action , boolean animated )
	{
		// Widget Stack Processing
		String actionName = action.m_Name;
		JSONObject params = action.m_Params;
		CommandEntry commandEntry = this.getCommandEntry( actionName );
		if ( commandEntry != null )
		{
			this.setCommand( commandEntry, params, widgetsPanel, animated );
		}
		
		// Handle post action
		Widget.WidgetAction postAction = action.getPostAction();
		if ( postAction != null )
		{
			this.processAction( widgetsPanel, postAction, animated);
		}
	}
	
	/**
	 * Actions from a single widget panel pass a null after-panel, so they push after the home
	 * panel, animated.
	 */
	@Override
	public void onWidgetPanelAction( WidgetPanel widgetsPanel, Widget widget, Widget.WidgetAction action )
	{
		this.processAction( null, action , true );
	}
	
	/**
	 * Actions from the menu panel close the menu after 100 ms and run unanimated after the home
	 * panel, then log the menu selection; actions from other widgets panels push after that panel
	 * with animation.
	 */
	@Override
	public void onWidgetsPanelAction( WidgetsPanel widgetsPanel, Widget widget, Widget.WidgetAction action )
	{
		String actionName = action.m_Name;
		if ( ( widgetsPanel != null ) && ( actionName != null ) )
		{
			if ( widgetsPanel == this.m_MenuPanel )
			{
				new Timer().schedule(new TimerTask()
		        {
		        	@Override
		            public void run()
		            {
						// Do on UI thread
		                com.cynetor.vncoredata.utils.Utils.Thread.runOnUiThread( MainPanel.this, new Runnable()
		                    {
		                        public void run()
		                        {
		                        	MainPanel.this.setMenuOn( false );
		                        }
		                    });
		            }
		        }, 100 );
				// Runs before the delayed close fires, so the new panel is already placed when the
				// menu starts sliding shut.
				this.processAction( null, action, false );


				//Analytics
				if ( actionName != null && ! actionName.equals( "" ) )
				{
					Analytics.getInstance().send( Analytics.Categories.MENU,  Analytics.Actions.MENU_SELECTION,
							new Analytics.Property( Analytics.Properties.MENU_ITEM, actionName )
					);
				}
			}
			else
			{
				this.processAction( widgetsPanel, action , true );
			}
			
		}
	}

	/**
	 * Widgets2 actions push after the panel that raised them, animated; unknown names are ignored.
	 */
	@Override
	public void onWidgets2PanelAction( WidgetsPanel widgetsPanel, Widget2 widget, WidgetAction action )
	{
		String actionName = action.getName();
		JSONObject params = action.getParams();
		CommandEntry commandEntry = this.getCommandEntry( actionName );
		if ( commandEntry != null)
		{
			setCommand( commandEntry, params, widgetsPanel, true );
		}
	}
	
	public void pushContentPanelToStack(ContentPanel contentPanel)
	{
		if ( contentPanel != null && m_ContentPanelStack != null )
		{
			m_ContentPanelStack.push( contentPanel );
		}
	}

	/**
	 * Handles web-socket navigation: params.action must have a name; the menu is closed and the
	 * command is pushed after the stack's root without animation.
	 */
	private void processNavigationRequest ( JSONObject params )
	{
		if ( params != null )
		{
			JSONObject action = params.optJSONObject( "action" );
			if ( action != null && action.has( "name" ) )
			{
				String name = action.optString( "name" );
				JSONObject actionParams = action.optJSONObject( "params" );
				this.setMenuOn( false );
				ContentPanel afterPanel = m_ContentPanelStack.getRootPanel();
				this.processCommandAction(
						name,
						actionParams,
						afterPanel );
			}
		}
	}


	/**
	 * Stores the raw JSON message and tries it at once; if its required data is not ready it stays
	 * stored and is retried on activation or when game events become ready.
	 */
	public void setGCMMessage( String message)
	{
		this.m_GCMMessage = message;
		this.processGCMMessage();
	}


	/**
	 * Parses the stored message and dispatches by content: an event object goes to
	 * processGCMEvent, an action object shows an alert with an optional action button, and
	 * otherwise the url field is converted into an action. Afterwards the message is cleared
	 * unless processGCMAction set the waiting flag; any exception also clears it.
	 */
	protected void processGCMMessage()
	{
		if ( this.m_GCMMessage != null )
		{
			// Reset before dispatch so only this attempt can mark the message as waiting.
			this.m_GCMMessageWaiting = false;
			try
			{
				// Parse message data
				JSONObject jsonGcmMessage = new JSONObject( m_GCMMessage );
				String message = jsonGcmMessage.optString( "message", null );
				String buttonName = jsonGcmMessage.optString( "button_name" , null);
				JSONObject action = jsonGcmMessage.optJSONObject( "action" );
				JSONObject event = jsonGcmMessage.optJSONObject( "event" );
				String url = jsonGcmMessage.optString( "url" );
				if ( message == null )
				{
					return;
				}
				
				// Handle as event
				if ( event != null )
				{
					this.processGCMEvent( event );
				}
				
				// Handle as action
				else if ( action != null )
				{
					this.processGCMAction( message, buttonName, action );
				}
				
				// Handle as action in url format
				else if ( url != null )
				{
					// optString without a fallback returns "" for a missing url, never null, so
					// this branch handles every message with neither event nor action.
					JSONObject actionData = this.convertUrlToAction( url );
					this.processGCMAction( message, buttonName ,actionData );
				}
			}
			catch ( Exception e )
			{
				m_GCMMessage = null;
			}
			// A waiting message stays in m_GCMMessage so m_GameEventsListener or the next activate
			// can retry it.
			if ( ! this.m_GCMMessageWaiting )
			{
				m_GCMMessage = null;
			}
		}
	}
	/**
	 * Handles control events: ui_config refreshes configs, environment restarts the core; other
	 * names are ignored.
	 */
	private void processGCMEvent( JSONObject event )
	{
		String eventName = event.optString( "name" );
		if ( eventName == null )
		{
			return;
		}
		
		// Handle config
		if ( eventName.equals( "ui_config" ) )
		{
			UIConfigs.getInstance().refresh();
		}
		
		// Handle environment
		else if ( eventName.equals( "environment" ) )
		{
			if ( SharedLogic.getInstance() != null )
			{
				SharedLogic.getInstance().restartCore();
			}
		}
	}
	/**
	 * Turns "name?k=v&k2=v2" into {"name":"name","params":{"k":"v","k2":"v2"}}. Values are kept as
	 * written, without URL decoding; a key without "=" gets "", and for "a=b=c" only "b" is kept.
	 * A url without "?" becomes a name with no params.
	 */
	private JSONObject convertUrlToAction( String url )
	{
		JSONObject result = new JSONObject();
		
		try
		{
			String name = null;
			
			// Isolate url param parts
			int paramIndex = url.indexOf( "?" );
			if ( paramIndex != -1 )
			{
				name = url.substring( 0, paramIndex );
				String paramString = url.substring( paramIndex + 1, url.length() );
				
				// Extract param key / value pairs
				if ( paramString != null )
				{
					// Create param data object
					JSONObject paramData = new JSONObject();
					
					// Go through each param pair
					String[] paramSplit = paramString.split( "&" );
					if ( paramSplit != null )
					{
						for ( int i=0; i<paramSplit.length; i++ )
						{
							String pair = paramSplit[i];
							String[] pairSplit = pair.split( "=" );
							String key = pairSplit[0];
							String value = ( pairSplit.length > 1 ) ? pairSplit[1] : "";
							paramData.put( key, value );
						}
					}
					
					// Set params in data
					result.put( "params", paramData );
				}
			}
			else
			{
				name = url;
			}
			
			// Set name in data
			result.put( "name", name );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Shows the message in an alert titled with the app name and a Dismiss button, and adds a
	 * positive button that runs the action when both an action name and a non-empty button_name
	 * exist. If any entry in action.requires is not available yet, it sets the waiting flag and
	 * returns before showing anything.
	 */
	private void processGCMAction( final String message, String buttonName , final JSONObject action)
			throws JSONException
	{
		AlertDialog messageAlert = new AlertDialog.Builder( this.getContext() ).create();
		messageAlert.setTitle( this.getResources().getString(R.string.app_name) );
		messageAlert.setMessage( message );


		String dismissText = "Dismiss";
		messageAlert.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				dismissText,
				new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int id)
				    {
						Utils.Alert.sendAnalytics(dialog, id, message);
				    	dialog.cancel();
				    }
				} );
		final String actionName;
		final JSONObject params;

		if ( action != null )
		{
			actionName = action.optString( "name", null );
			params = action.optJSONObject( "params" );
			JSONArray requires = action.optJSONArray( "requires" );
			if( requires != null && requires.length() > 0 )
			{
				for ( int i = 0; i < requires.length(); i++)
				{
					String requiredData = requires.getString( i );
					if( requiredData != null )
					{
						if( ! this.isDataAvailable( requiredData ) )
						{
							this.m_GCMMessageWaiting = true;
							return;
						}
					}
				}
			}

			if( actionName != null && buttonName != null && ! buttonName.equals( "" ) )
			{
				messageAlert.setButton(
					DialogInterface.BUTTON_POSITIVE,
					buttonName,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							Utils.Alert.sendAnalytics(dialog, id, message);

							dialog.cancel();

							// Process action
							ContentPanel afterPanel = m_ContentPanelStack.getTopPanel();
							// The action runs when the button is tapped, pushed after whichever
							// panel is on top at that moment.
							processCommandAction( actionName, params, afterPanel );
						}
					});
			}
		}

		messageAlert.show();
	}

	/**
	 * Only "game_events", in any case, is checked; every other requirement name counts as
	 * available. game_events also counts as available when the Events service does not exist, and
	 * otherwise needs Events status 3, the same value m_GameEventsListener waits for.
	 */
	protected boolean isDataAvailable( String requiredData )
	{
		boolean isDataAvailable = false;
		if( requiredData != null )
		{
			isDataAvailable = true;
			if( requiredData.equalsIgnoreCase( "game_events" ) )
			{
				// Game events must be ready when the service exists
				if( Events.getInstance() != null )
				{
					isDataAvailable = Events.getInstance().getStatus() == 3;
				}

			}
		}
		return isDataAvailable;
	}

	// Game Listeners
	protected DataActivity.Listener m_GameEventsListener = new DataActivity.Listener()
	{
		// Retries a stored push message whenever a status change leaves Events at status 3,
		// matching the check in isDataAvailable.
		@Override
		public void onStatusChanged()
		{
			// Handle game events ready
			if ( Events.getInstance() != null && Events.getInstance().getStatus() == 3 )
			{
				MainPanel.this.processGCMMessage();
			}
		}
	};
	/**
	 * Web-socket navigation requests are routed to processNavigationRequest.
	 */
	protected WebSocketActivity.Listener gameListener = new WebSocketActivity.Listener()
	{
		@Override
		public void onNavigationRequest( JSONObject params )
		{
			MainPanel.this.processNavigationRequest( params );
		}
	};
	protected UIConfigs.Listener configListener = new UIConfigs.Listener()
	{
		@Override
		public void onConfigsUpdated()
		{
			MainPanel.this.onUIConfigUpdated();
		}
	};

	/**
	 * Treats the launch URI's host as the command name and its query parameters as string params,
	 * then pushes after the home panel without animation. Example: a URI with host web_panel and
	 * query url=x runs web_panel with {"url":"x"}. A URI without a host does nothing, and unknown
	 * command names are ignored.
	 */
	public void processLaunchUri( Uri launchUrl )
	{
		if ( launchUrl != null )
		{
			String host = launchUrl.getHost();
			if ( host != null )
			{
				JSONObject params = new JSONObject();
				Set<String> parameterNames = launchUrl.getQueryParameterNames();
				for ( String name: parameterNames )
				{
					try
					{
						params.put( name, launchUrl.getQueryParameter(name) );
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
				}
				this.processCommandAction( host, params, null );
			}
		}
	}

	/**
	 * Called on every activation; requests location and storage separately when either is missing.
	 * When location is already granted it sends the same broadcast as a fresh grant. The context
	 * must be an Activity for the casts.
	 */
	private void checkPermissions()
	{
		Context context = this.getContext();

		// Location permission
		if ( ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions(
				(Activity) context,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PermissionsConstants.ACCESS_FINE_LOCATION );
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction("com.cynetor.vncoredata.data.LOCATION_PERMISSION_REQUEST");
			intent.putExtra("permissionGranted", PackageManager.PERMISSION_GRANTED);
			this.getContext().sendBroadcast( intent );
		}

		// Storage permission
		if ( ActivityCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions(
				(Activity) context,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionsConstants.WRITE_EXTERNAL_STORAGE );
		}
	}

	/**
	 * Adds a spinner and a transparent layer that swallows touches while shown and removes both
	 * when hidden; repeated calls in the same state do nothing. A layout pass runs in both cases
	 * so the views are placed or cleared.
	 */
	public void showProgress( boolean show )
	{
		if ( show && this.m_ProgressBar == null )
		{
			this.m_ProgressBar = Utils.Progress.create( this, View.VISIBLE, android.R.attr.progressBarStyle );
			this.m_ProgressFrame = Utils.Layer.create( this, Utils.Colors.getColor( "#00000000" ) );

			// Block touches while in progress
			this.m_ProgressFrame.setOnTouchListener( new View.OnTouchListener()
			{
				@Override
				public boolean onTouch( View v, MotionEvent event )
				{
					// Returning true consumes every touch that reaches the layer.
					return true;
				}
			} );
			this.doLayout( this.getWidth(), this.getHeight() );
		}
		else if ( !show && this.m_ProgressBar != null )
		{
			this.removeView( this.m_ProgressBar );
			this.removeView( this.m_ProgressFrame );
			this.m_ProgressFrame = null;
			this.m_ProgressBar = null;
			this.doLayout( this.getWidth(), this.getHeight() );
		}
	}

	/**
	 * Shows an OK alert titled with the application name; a null message shows nothing.
	 */
	public void showMessage( final String message )
	{
		if ( message != null )
		{
			AlertDialog.Builder alert = new AlertDialog.Builder( this.getContext() );
			String title = Settings.getInstance().getApplicationName();
			alert.setTitle( title );
			alert.setMessage( message );
			alert.setPositiveButton( "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int whichButton )
				{
					Utils.Alert.sendAnalytics( dialog, whichButton, message );
				}
			} );
			alert.show();
		}
	}

	/**
	 * Toggles the menu; setMenuOn ignores it when no menu is enabled.
	 */
	protected View.OnClickListener m_MenuButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			MainPanel.this.setMenuOn( !MainPanel.this.m_MenuOn );
		}
	};
	/**
	 * Closes the menu when the layer over the content is tapped.
	 */
	protected View.OnClickListener m_MenuOnLayerListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			MainPanel.this.setMenuOn( false );
		}
	};
	/**
	 * Handles taps in the navigation menu: schedules the menu to close after 100 ms on the UI
	 * thread, runs the command after the push_after panel or the current top panel, and logs
	 * non-empty action names.
	 */
	protected class NavMenuListener implements NavigationMenuWidget2Controller.Listener
	{

		@Override
		public void doAction( @NonNull String actionName, @Nullable Object param )
		{
			new Timer().schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// Do on UI thread
						com.cynetor.vncoredata.utils.Utils.Thread.runOnUiThread( MainPanel.this, new Runnable()
						{
							public void run()
							{
								MainPanel.this.setMenuOn( false );
							}
						});
					}
				}, 100 );
			CommandEntry commandEntry = MainPanel.this.getCommandEntry( actionName );

			if ( commandEntry != null )
			{
				ContentPanel afterPanel = getAfterPanel( param );
				// Menu navigation is never animated
				MainPanel.this.setCommand( commandEntry, param, afterPanel, false );
			}



			//Analytics
			if ( actionName != null && ! actionName.equals( "" ) )
			{
				Analytics.getInstance().send( Analytics.Categories.MENU,  Analytics.Actions.MENU_SELECTION,
					new Analytics.Property( Analytics.Properties.MENU_ITEM, actionName )
				);
			}
		}
	}

	/**
	 * Also asks the menu panel to lay out again, so menu changes follow every redraw of this
	 * panel.
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();
		if ( this.m_MenuPanel != null )
			this.m_MenuPanel.requestLayout();
	}

	/**
	 * Logs each dispatched command as a JSON-like string, e.g. {"name":"web_panel",
	 * "params":{"url":"x"}}.
	 */
	private void sendAnalyticsAction(
		@NonNull String name,
        @Nullable Object params )
	{
		String paramStr = this.constructAnalyticsParams( params );
		Analytics.getInstance().send(
			Analytics.Categories.NOTIFICATIONS,
			Analytics.Actions.INVOKE_ACTION,
			new Analytics.Property(
				Analytics.Properties.ACTION_PARAM,
				String.format( "{\"name\":\"%s\", \"params\":%s}", name, paramStr ) ) );
	}

	/**
	 * Flattens params to one level for analytics: nested objects become "<dictionary>", arrays
	 * "<array>", and every value is quoted, so {"n":3} gives {"n":"3"}. Non-JSON params give {}.
	 */
	private String constructAnalyticsParams( Object params )
	{
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append( "{" );
		if ( params instanceof JSONObject )
		{
			JSONObject jsonParams = ( JSONObject ) params;
			for ( Iterator<String> iterator = jsonParams.keys(); iterator.hasNext(); )
			{
				String key = iterator.next();
				try
				{
					Object value = jsonParams.get( key );
					if ( value instanceof JSONObject )
					{
						value = "<dictionary>";
					}
					else if ( value instanceof JSONArray )
					{
						value = "<array>";
					}
					String valueStr = ( value != null ) ? value.toString() : null;
					// A builder ending in a quote means a pair has already been written, so a
					// comma goes before the next one; right after the opening brace no comma is
					// added.
					if ( paramsBuilder.lastIndexOf( "\"" ) == paramsBuilder.length()-1 )
					{
						paramsBuilder.append( "," );
					}
					paramsBuilder.append( String.format( "\"%s\":\"%s\"", key, valueStr ) );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		paramsBuilder.append( "}" );
		return paramsBuilder.toString();
	}

	/**
	 * Callbacks before and after a game day panel animates; isOpening gives the direction.
	 */
	public interface GameDayStateListner
	{
		void willAnimateGameDayPanel( boolean isOpening );
		void didAnimateGameDayPanel( boolean isOpening );
	}
	/**
	 * Secret tap gesture state: taps counted so far and the start time of the current window, both
	 * reset after a trigger, a timeout or a JSON command without taps.
	 */
	private int m_CurrentNumberOfTaps;
	private long m_LastClickTime;

    /**
     * Stack listener that only routes actions: named commands are pushed after the current top
     * panel with animation, and the other stack events are ignored.
     */
    private ContentPanelStack.Listener gameDayStackListener = new ContentPanelStack.Listener()
    {
        @Override
        public void willPushPanel( ContentPanel contentPanel ) {
        }
        @Override
        public void didPushPanel( ContentPanel contentPanel ) {

        }
        @Override
        public void willPopPanel( ContentPanel contentPanel ) {

        }
        @Override
        public void didPopPanel( ContentPanel contentPanel ) {

        }
        @Override
        public void didShowPopupPanel( ContentPanel contentPanel ) {

        }
        @Override
        public void didHidePopupPanel( ContentPanel contentPanel ) {

        }
        @Override
        public void doAction( @NonNull String actionName, @Nullable Object param )
        {
            CommandEntry commandEntry = MainPanel.this.commandEntries.getCommandEntry( actionName );
            if ( commandEntry != null )
            {
                setCommand( commandEntry, param , m_ContentPanelStack.getTopPanel(), true );
            }
        }
    };

	/**
	 * Routes a widget's action by name, pushing after the current top panel with animation;
	 * unknown names are ignored and post actions are not followed.
	 */
	protected Widget.ActionListener widgetActionListener =
		new Widget.ActionListener()
		{
			@Override
			public void onAction( Widget widget, Widget.WidgetAction action )
			{
				String name = action.m_Name;
				CommandEntry commandEntry = MainPanel.this.commandEntries.getCommandEntry( name );
				JSONObject params = action.m_Params;
				ContentPanel afterPanel = m_ContentPanelStack.getTopPanel();
				if ( commandEntry != null )
					MainPanel.this.setCommand( commandEntry, params, afterPanel, true );
			}
		};

	/**
	 * Blocks UI input for the length of a content animation. At the end it clears the
	 * pending-listener marker, removes the animation and lays out again, so the view's real
	 * position matches where it slid to.
	 */
	protected class ContentAnimationListener implements Animation.AnimationListener
	{
		protected View m_AninationTarger = null;
		protected ContentAnimationListener( View animationTarget )
		{
			this.m_AninationTarger = animationTarget;
		}
		@Override
		public void onAnimationStart( Animation animation)
		{
			MainPanel.this.enableUI( false );
		}
		@Override
		public void onAnimationRepeat( Animation animation )
		{
		}
		@Override
		public void onAnimationEnd( Animation animation )
		{
			MainPanel.this.enableUI( true );
			// Clearing this marks the animation finished; setMenuOn starts a new animation only
			// while it is null.
			MainPanel.this.m_ContentAnimationListener = null;
			this.m_AninationTarger.clearAnimation();
			MainPanel.this.doLayout();
			MainPanel.this.invalidate();
		}
	}
}
