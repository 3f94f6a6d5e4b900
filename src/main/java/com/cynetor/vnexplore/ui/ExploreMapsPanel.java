/*
 * Shows a map view under a header bar, with a map-name label across its top and a levels button,
 * and can follow one tracked user on the map. The constructors record what to open: a map id, a
 * tracked user, a listener, a crowdedness flag, or a JSON bundle with an initial viewport.
 * activate() registers with the Tracker and resolves the map key. When the map finishes loading,
 * the label is set, the user marker is placed and any initial viewport is scrolled to once. Marker
 * taps open a listener callback, a crowdedness popup or a navigation panel, and the levels popup
 * switches maps through onSelectMap.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.location.MeridianOrientation;
import com.arubanetworks.meridian.maps.MapOptions;
import com.arubanetworks.meridian.maps.MapView;
import com.arubanetworks.meridian.maps.Marker;
import com.arubanetworks.meridian.maps.PlacemarkMarker;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnexplore.data.Tracker;
import com.cynetor.vnlocationservice.Meridian;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the map, marker and directions callbacks for its MapView, the levels popup's
 * callback, and one click handler shared by the map view and the levels button.
 */
public class ExploreMapsPanel extends ContentPanel
									implements MapView.MapEventListener,
				MapView.MarkerEventListener,
				MapView.DirectionsEventListener,
				ExploreLevelsPanel.Listener,
				View.OnClickListener {

	/**
	 * When set, placemark taps go here first, ahead of the crowdedness popup or the navigation
	 * panel.
	 */
	public interface Listener {
		void didSelectPOI(Placemark placemark);
	}

	/**
	 * Stays null when createMap's status check fails; methods called outside map callbacks check
	 * for that.
	 */
	protected MapView                   m_MapView = null;
	/**
	 * Both flags are reset at load start: m_MapLoaded gates updateInitialMapPosition and
	 * m_PlacemarksLoaded gates addMarker.
	 */
	protected boolean                   m_MapLoaded = false;
	protected boolean                   m_PlacemarksLoaded = false;
	/**
	 * Holds the map picked in the levels popup until its load succeeds or is retried once.
	 */
	protected String                    m_CandidateMapId;
	/**
	 * One-shot viewport values from the JSON constructor, consumed and cleared by
	 * updateInitialMapPosition.
	 */
	protected RectF                     m_InitialMapRect = null;
	protected RectF                     m_InitialMapSize = null;
	protected float                     m_InitialMapRotation = 0;
	/**
	 * Persists across activations: activateMap replaces it only when mapId resolves or no key is
	 * held yet.
	 */
	private EditorKey                   key;
	protected boolean                   m_DoCrowdedness;
	protected Listener                  m_Listener = null;

	protected TextView                  m_MapLabel;
	protected ImageView                 m_LevelsButton;

	/**
	 * Latest position of the tracked user; null means no user marker is shown.
	 */
	private Tracker.UserLocationInfo    userLocationInfo;
	private Marker                      userMarker;
	private String                      mapId;

	public ExploreMapsPanel(Context context) {
		super(context);

		m_PanelId = "explore_maps_panel";

		m_HeaderBar = ContentPanel.HeaderBar.create(this, UIConfigs
				.getInstance().getConfig()
				.getContentString("panel_title_explore_maps", "Explore Maps"));

		createMap(context);
		// Label is laid over the top strip of the map with a semi-transparent gray background.
		m_MapLabel = Utils.Label.create(this, "", 24, Color.BLACK, 33, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		m_MapLabel.setBackgroundColor( 0x7f7f7f7f );

		m_LevelsButton = Utils.Icon.create(this, R.drawable.stadium_levels);
		m_LevelsButton.setOnClickListener(this);
		Drawables.setRounded(m_LevelsButton, Color.WHITE, 5, Drawables.Rounding.ALL);
	}

	public ExploreMapsPanel(Context context, boolean doCrowdedness) {
		this(context);
		m_DoCrowdedness = doCrowdedness;
	}

	public ExploreMapsPanel(Context context, Listener listener) {
		this(context);
		m_Listener = listener;
	}

	public ExploreMapsPanel(Context context, String mapId) {
		this(context);
		this.mapId = mapId;
	}

	/**
	 * Opens the map the user is on; the marker is created now but only added once placemarks load,
	 * and the initial position waits for m_MapLoaded.
	 */
	public ExploreMapsPanel(Context context, Tracker.UserLocationInfo userLocationInfo) {
		this(context, userLocationInfo.getMapId());
		setUserLocationInfo(userLocationInfo);
	}

	/*
		param is a JSONObject with the optional keys "user_uuid", "map-id",
		"map-rect" ({x, y, w, h}), "map-size" ({w, h}) and "map-rotation".
		"map-rect" and "map-size" may also be given as JSON strings.
		Note: map-size denotes a size, an offset from the user position
	*/
	public ExploreMapsPanel(Context context, Object param) {
		this(context);

		// instanceof is already false for null, so any non-JSONObject param leaves every option at
		// its default.
		JSONObject jsonParam = param != null && param instanceof JSONObject ? (JSONObject)param : null;
		// Tracker updates for this user arrive through trackerListener once activate() has run.
		String userUUID      = jsonParam != null ? jsonParam.optString( "user_uuid", null ) : null;
		String mapId      = jsonParam != null ? jsonParam.optString("map-id", null) : null;

		if (mapId != null)
			this.mapId = mapId;

		if (userUUID != null)
			Tracker.getInstance().trackUser( userUUID );

		Object tempMapRect = jsonParam != null ? jsonParam.opt("map-rect") : null;
		// A string that fails to parse stays a String, fails the JSONObject check below and is
		// ignored.
		if (tempMapRect != null && tempMapRect instanceof String) {
			try {
				tempMapRect = new JSONObject( (String)tempMapRect );
			}
			catch (Exception e) {
			}
		}
		if (tempMapRect != null && tempMapRect instanceof JSONObject) {
			// A missing key gives NaN from optDouble; for {x:10,y:20,w:100,h:50} the rect is
			// (10,20)-(110,70).
			float x = (float)((JSONObject)tempMapRect).optDouble( "x" );
			float y = (float)((JSONObject)tempMapRect).optDouble( "y" );
			float w = (float)((JSONObject)tempMapRect).optDouble( "w" );
			float h = (float)((JSONObject)tempMapRect).optDouble( "h" );
			m_InitialMapRect = new RectF( x, y, x + w, y + h );
		}

		Object tempMapSize = jsonParam != null ? jsonParam.opt("map-size") : null;
		if (tempMapSize != null && tempMapSize instanceof String) {
			try {
				tempMapSize = new JSONObject( (String)tempMapSize );
			}
			catch (Exception e) {
			}
		}
		if (tempMapSize != null && tempMapSize instanceof JSONObject) {
			float w = (float)((JSONObject)tempMapSize).optDouble( "w" );
			float h = (float)((JSONObject)tempMapSize).optDouble( "h" );
			// Only width and height are used later, centred on the tracked user's position.
			m_InitialMapSize = new RectF( 0, 0, w, h );
		}

		// Zero is both the default and the value updateInitialMapPosition reads as "no rotation
		// requested".
		m_InitialMapRotation = (float)(jsonParam != null ? jsonParam.optDouble( "map-rotation", 0 ) : 0);
	}

	private void createMap(Context context) {

		Meridian meridian = Meridian.getInstance();
		// When this check fails no map view is created and m_MapView stays null.
		if ( meridian.getStatus() > 1 ) {

			m_MapView = new MapView( context );
			this.addView( m_MapView );

			m_MapView.setOnClickListener(this);
			m_MapView.setMapEventListener( this );
			m_MapView.setMarkerEventListener( this );
			m_MapView.setDirectionsEventListener( this );
			m_MapView.setAppKey( Meridian.getInstance().getAppKey() );
			m_MapView.setShowsUserLocation( true );

			MapOptions options = m_MapView.getOptions();
			// Built-in level, step and map labels are hidden because the panel supplies its own
			// label and levels button.
			options.HIDE_LEVELS_CONTROL       = true;
			options.HIDE_STEP_LABEL           = true;
			options.HIDE_MAP_LABEL            = true;
			options.HIDE_ACCESSIBILITY_BUTTON = true;

			m_MapView.setOptions( options );

		}
	}

	/**
	 * Resolves the map key from mapId, then from the current location's map, then the service's
	 * default map, and starts the load; errors are only printed.
	 */
	private void activateMap() {

		try {
			Meridian meridian = Meridian.getInstance();

			if ((mapId != null)) {

				key = meridian.mapKeyForIdentifier( mapId );

			}

			if ( key == null ) {
				MeridianLocation location = meridian.getLocation();
				key = location != null ? location.getMap() : null;
				if ( key == null )
					key = meridian.getMapKey();
			}

			if (m_MapView != null) {
				// Setting the key and resuming starts or restarts loading, which ends in
				// onMapLoadFinish or onMapLoadFail.
				m_MapView.setMapKey( key );
				m_MapView.onResume();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void activate()
	{
		super.activate();
		// Tracker moves only reach the panel while it is active; deactivate removes the listener
		// again.
		Tracker.getInstance().addListener( trackerListener );
		activateMap();
	}

	public void deactivate()
	{
		super.deactivate();
		Tracker.getInstance().removeListener( trackerListener );
		if (m_MapView != null)
			m_MapView.onPause();
	}

	/**
	 * While another panel covers this one the map view is paused and detached; onPanelDidPop
	 * reattaches it.
	 */
	@Override
	public void onPanelWillPush(ContentPanel pushedPanel) {
		super.onPanelWillPush(pushedPanel);

		if (m_MapView != null) {
			if (m_MapView.getParent() != null) {
				m_MapView.onPause();
				this.removeView(m_MapView);
			}
		}
	}

	@Override
	public void onPanelDidPop(ContentPanel poppedPanel) {
		super.onPanelDidPop(poppedPanel);

		if (m_MapView != null) {
			if (m_MapView.getParent() == null) {
				// Index 0 puts the map first in drawing order, beneath the header, label and
				// button.
				this.addView(m_MapView, 0);
				m_MapView.onResume();
			}
		}
	}

	public void onPause() {
		if (m_MapView != null)
			m_MapView.onPause();
	}

	public void onResume() {
		if (m_MapView != null)
			m_MapView.onResume();
	}

	@Override
	protected void doLayout(int width, int height) {

		int x = 0;
		int y = 0;
		int w = width;
		int h = height;

		final int mapLabelHeight = Screen.ddpY(40);
		final int buttonSize = Screen.ddpY(30);

		int headerBarHeight = Screen.ddpY( m_HeaderBar.m_ContentHeight );
		m_HeaderBar.layout( x, y, x + w, y + headerBarHeight );
		y += headerBarHeight;

		// Clamped so a panel shorter than its header gives the map zero height rather than a
		// negative one.
		h = Math.max( h - headerBarHeight, 0 );

		if ( m_MapView != null ) {
			m_MapView.measure( MeasureSpec.makeMeasureSpec( w, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( h, MeasureSpec.EXACTLY ) );
			m_MapView.layout(x, y, x + w, y + h);
		}

		m_MapLabel.measure( MeasureSpec.makeMeasureSpec( w, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( mapLabelHeight, MeasureSpec.EXACTLY ) );
		m_MapLabel.layout( x, y, x + w, y + mapLabelHeight );

		if (m_LevelsButton != null) {
			x += w;
			y += mapLabelHeight;
			x -= (buttonSize + buttonSize/2);
			y += (buttonSize/2);
			m_LevelsButton.layout(x, y, x+buttonSize, y+buttonSize);
		}

	}

	@Override
	public String getAnalyticsPanelName()
	{
		return "VNExploreStadiumMapsPanel";
	}

	@Override
	public void onMapLoadStart() {

		m_PlacemarksLoaded = false;
		m_MapLoaded = false;

		CyneTorLog.d( this, "Load map start" );
	}


	@Override
	public void onMapLoadFinish() {

		// Clearing the candidate here makes a later failed load show the alert instead of
		// retrying.
		m_CandidateMapId = null;
		m_MapLoaded = true;

		CyneTorLog.d( this, "Load map Finished" );

		Meridian.MeridianMap mapInfo = null;
		Meridian.MeridianMaps maps = Meridian.getInstance().getMaps();
		// If the map isn't in the map list the label keeps its previous text.
		if ( maps != null )
			mapInfo = maps.getMapForKey( m_MapView.getMapKey() );

		if ( mapInfo != null ) {
			m_MapLabel.setText( mapInfo.getName() );
		}

		// Run only now because updateInitialMapPosition needs m_MapLoaded, and the map key is now
		// the loaded one.
		updateTrackUser();
		updateInitialMapPosition();

		doLayout();

	}

	@Override
	public void onMapLoadFail(Throwable e) {

		CyneTorLog.d( this, String.format( "Load map Failed [%s]", e.toString() ) );

		// m_CandidateMapId is set by onSelectMap and cleared on a successful load or a retry, so
		// a failed level switch retries that map once. A failed first load alerts the user and
		// drops the map view.
		if (m_CandidateMapId != null) {

			String candidateMapId = m_CandidateMapId;
			m_CandidateMapId = null;
			// The candidate was cleared first, so a second failure for the same map falls through
			// to the alert.
			m_MapView.setMapKey( Meridian.getInstance().mapKeyForIdentifier( candidateMapId ) );
			m_MapView.onResume();

		}
		else {

			new AlertDialog.Builder( getContext() )
					.setTitle( "Maps Connection Error" )
					.setMessage( "There was an issue connecting to maps. Please ensure you have connectivity" )
					.setCancelable( false )
					.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.Alert.sendAnalytics(
									dialog,
									which,
									"There was an issue connecting to maps. Please ensure you have connectivity"
							);
						}
					} )
					.create().show();

			this.removeView( m_MapView );
		}

	}

	@Override
	public void onMapRenderFinish() {

	}

	@Override
	public void onMapTransformChange(Matrix transform) {

	}

	@Override
	public void onPlacemarksLoadFinish() {
		// Placemarks arrive after the map load; only now may addMarker replace the map's markers.
		m_PlacemarksLoaded = true;
		addMarker();
	}

	@Override
	public void onLocationUpdated(MeridianLocation location) {

	}

	@Override
	public void onOrientationUpdated(MeridianOrientation orientation) {

	}

	@Override
	public boolean onLocationButtonClick() {
		return false;
	}

	@Override
	public boolean onMarkerSelect(Marker aMarker) {

		boolean result = false;

		CyneTorLog.d( this, String.format( "onMarkerSelect: %s", aMarker.getName() ) );

		if ( aMarker instanceof PlacemarkMarker ) {

			Placemark poi = ( (PlacemarkMarker)aMarker ).getPlacemark();
			if ( m_Listener != null ) {
				m_Listener.didSelectPOI( poi );
				// The callout is suppressed because the selection is handled outside the map.
				aMarker.setShowsCallout( false );
				result = true;
			}
			else if ( m_DoCrowdedness ) {
				showPopupPanel( new ExploreCrowdednessPanel( getContext(), poi ) );
				aMarker.setShowsCallout( false );
				result = true;
			}
			else {
				pushContentPanel( new ExploreStadiumNavigatePanel( getContext(), null, poi, ExploreStadiumNavigatePanel.NavigationQuery.All ) );
                result = true;
        	}

		}
		else {
			aMarker.setShowsCallout( true );
		}

		return result;
	}

	@Override
	public boolean onMarkerDeselect(Marker marker) {
		return false;
	}

	@Override
	public Marker markerForPlacemark(Placemark placemark) {
		return null;
	}

	@Override
	public boolean onCalloutClick(Marker marker) {
		return true;
	}

	@Override
	public boolean onDirectionsClick(Marker aMarker) {

		boolean result = false;

		if ( aMarker instanceof PlacemarkMarker ) {

			Placemark poi = ( (PlacemarkMarker)aMarker ).getPlacemark();
			pushContentPanel( new ExploreStadiumNavigatePanel( getContext(), null, poi, ExploreStadiumNavigatePanel.NavigationQuery.All ) );
            result = true;
        }
        else if ((aMarker instanceof TrackUserMarker) && (key != null) && (userLocationInfo != null)) {
		}

		return result;
	}

	@Override
	public void onDirectionsReroute() {
	}

	@Override
	public boolean onDirectionsStart() {
		return false;
	}

	@Override
	public boolean onRouteStepIndexChange(int stepIdx) {
		return false;
	}

	@Override
	public boolean onDirectionsError(Throwable error) {
		return false;
	}

	@Override
	public boolean onDirectionsClosed() {
		return false;
	}

	@Override
	public void onUseAccessiblePathsChange() {

	}

	@Override
	public void onSelectMap( Meridian.MeridianMap mapInfo ) {

		if (mapInfo == null)
			return;

		try {
			mapId = mapInfo.getId();
			m_CandidateMapId = mapInfo.getId();
			key = Meridian.getInstance().mapKeyForIdentifier(mapInfo.getId());
			m_MapView.setMapKey(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		if ((m_MapView != null) && (m_MapView.getMapKey() != null)) {
			ExploreLevelsPanel levelsPanel = new ExploreLevelsPanel( getContext(), m_MapView.getMapKey().getId(), this );
			showPopupPanel( levelsPanel );
		}

	}

	/**
	 * Marker update comes first so the marker exists before any user-centred initial scroll.
	 */
	private void setUserLocationInfo(Tracker.UserLocationInfo userLocationInfo) {
		this.userLocationInfo = userLocationInfo;
		updateTrackUser();
		updateInitialMapPosition();
	}

	/**
	 * Shows only the tracked user's marker, and only when its map id matches the displayed map
	 * ignoring case (user on "L2", map "l2"); otherwise all markers are cleared.
	 */
	private void addMarker() {
		if (m_PlacemarksLoaded) {
			if ((userMarker != null) && (userLocationInfo.getMapId() != null) && userLocationInfo.getMapId().equalsIgnoreCase(m_MapView.getMapKey().getId())) {

				ArrayList<Marker> markers = new ArrayList<>();
				markers.add(userMarker);
				m_MapView.setMarkers(markers);

			} else {

				m_MapView.setMarkers( new ArrayList<Marker>() );

			}
		}
	}

	/**
	 * The first update creates the marker, later ones move it in place and redraw it; the name is
	 * set only at creation. Null info clears the markers.
	 */
	private void updateTrackUser() {

		if (m_MapView != null) {

			if (userLocationInfo != null) {

				if (userMarker == null) {
					userMarker = new TrackUserMarker(userLocationInfo.getMapX(), userLocationInfo.getMapY());
					userMarker.setName(userLocationInfo.getDisplayName());
					userMarker.setCollision(false);
					addMarker();
				} else {
					userMarker.setPosition(userLocationInfo.getMapX(), userLocationInfo.getMapY());
					userMarker.invalidate();
				}

			} else if (userMarker != null) {
				m_MapView.setMarkers( new ArrayList<Marker>() );
				userMarker = null;
			}

		}

	}

	private void updateInitialMapPosition() {
		// Runs once the map is loaded and a viewport was requested; a size without an explicit
		// rect also needs the user's position. Size 200x100 with the user at (500,300) gives rect
		// (400,250)-(600,350).
		if ((m_MapView != null) && m_MapLoaded && (m_InitialMapRect != null || m_InitialMapSize != null || m_InitialMapRotation != 0) && (m_InitialMapRect != null || m_InitialMapSize == null || userLocationInfo != null)) {

			RectF mapRect = m_InitialMapRect != null ? m_InitialMapRect :
					(m_InitialMapSize != null ? new RectF(userLocationInfo.getMapX() - m_InitialMapSize.width()/2f, userLocationInfo.getMapY() - m_InitialMapSize.height()/2f, userLocationInfo.getMapX() + m_InitialMapSize.width()/2f, userLocationInfo.getMapY() + m_InitialMapSize.height()/2f) : null);
			float mapHeading = m_InitialMapRotation;

			if (mapRect != null) {
					// The scroll runs 500 ms later on a timer thread; the timer cancels itself
					// after one run and the view call is posted to the UI thread.
					final Timer timer = new Timer();
					timer.schedule( new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            com.cynetor.vncoredata.utils.Utils.Thread.runOnUiThread( getContext(), new Runnable() {

                                @Override
                                public void run() {
                                    m_MapView.scrollToRect( mapRect, mapHeading, true );
                                }
                            } );
                        }
                    }, 500 );
			}

			// Cleared so later loads, level switches and user moves don't scroll again.
			m_InitialMapRect = null;
			m_InitialMapSize = null;

			m_InitialMapRotation = 0;

		}
	}

	/**
	 * Marker for the tracked user; its bitmap is decoded from the resource on each getBitmap call.
	 */
	private class TrackUserMarker
		extends Marker
	{

		protected TrackUserMarker(float positionX, float positionY) {
			super(positionX, positionY);
		}

		@Override
		public Bitmap getBitmap() {
			Bitmap base = BitmapFactory.decodeResource( ExploreMapsPanel.this.getResources(), R.drawable.crowd_red );
			return base;
		}
	}

	/**
	 * Each move replaces the stored info, moves the marker and applies any initial position still
	 * pending.
	 */
	private Tracker.Listener trackerListener = new Tracker.Listener() {
		@Override
		public void onUserIsMoved(Tracker.UserLocationInfo userLocationInfo) {
			CyneTorLog.d(this, userLocationInfo.toString());
			setUserLocationInfo(userLocationInfo);
		}
	};

}
