/*
 * Shows walking or accessible directions to a stadium destination on a Meridian map, and also
 * stores and restores a pinned parking spot. Loading starts in onPanelDidPush. ensureContent
 * settles the source: the given object, the current Meridian location, a pending location request,
 * or an ExploreQueryLocationPanel pushed when that request fails. ensureRoute then settles the
 * destination, fetching a POI by id if needed, and buildRoute sends a directions request.
 * dListener receives the result, creates the map view and reports arrival minutes to the Listener.
 * deactivate cancels pending requests; activate restarts a cancelled location request.
 */
package com.cynetor.vnexplore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.LocationRequest;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.location.MeridianOrientation;
import com.arubanetworks.meridian.maps.MapOptions;
import com.arubanetworks.meridian.maps.MapView;
import com.arubanetworks.meridian.maps.Marker;
import com.arubanetworks.meridian.maps.directions.Directions;
import com.arubanetworks.meridian.maps.directions.DirectionsDestination;
import com.arubanetworks.meridian.maps.directions.DirectionsResponse;
import com.arubanetworks.meridian.maps.directions.DirectionsSource;
import com.arubanetworks.meridian.maps.directions.Route;
import com.arubanetworks.meridian.maps.directions.RouteStep;
import com.arubanetworks.meridian.maps.directions.TransportType;
import com.arubanetworks.meridian.search.LocalSearchResult;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.LoadingControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.stadium.POI;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel registers itself as the map's marker, map and directions listener. As an
 * ExploreQueryLocationPanel listener it receives a source the user picks by hand when automatic
 * location fails.
 */
@SuppressLint("ViewConstructor")
public class ExploreStadiumNavigatePanel extends ContentPanel implements MapView.MapEventListener, MapView.MarkerEventListener, MapView.DirectionsEventListener, ExploreQueryLocationPanel.Listener {
    // Data
    protected Object m_Source;
    /**
     * Either endpoint may be a LocalSearchResult, POI, Placemark, MeridianLocation or
     * Meridian.SpotLocation, or any other object that has public getPoint (and, for the
     * destination, getMapId) methods. A null source means the current location is used.
     */
    protected Object m_Destination;
    /**
     * When non-null, this replaces the header title that would otherwise come from the destination
     * object.
     */
    protected String destinationName;
    /**
     * One of the NavigationQuery values; it is only passed on to ExploreQueryLocationPanel.
     */
    protected int m_QueryType;
    /**
     * Set from the first route of a completed directions response; calculateSteps reads it to turn
     * remaining distance into minutes.
     */
    protected Route m_Route;
    protected boolean m_SetRoute;
    /**
     * A POI id that is looked up only when m_Destination is null; the first POI found becomes the
     * destination.
     */
    protected String m_DestinationPoi;

    // UI
    protected MapView m_MapView = null;
    protected TextView m_StatusLabel;
    /**
     * When non-null, doLayout centres it over the map area at one and a half times its natural
     * size.
     */
    protected ProgressBar m_ImageProgressBar = null;
    /**
     * A vertical container over the map area for the "Calculating Route." label or an error label;
     * showSearching and showError replace its children.
     */
    protected LinearLayout m_Content;
    protected Listener m_Listener;
    /**
     * A spinner shown and hidden by showProgress while the location or the route is being
     * resolved.
     */
    private LoadingControl m_LoadingControl;

    /**
     * Pending POI lookup; it is cancelled before a new one starts and on deactivate.
     */
    private POI.Request m_POIDestinationRequest;
    /**
     * Non-null while a current-location request is outstanding. deactivate keeps it after
     * cancelling it, so activate can tell that a request needs to be started again.
     */
    private LocationRequest m_LocationRequest = null;

    /**
     * Values for the query type; create uses All when the JSON has no source_type.
     */
    public static class NavigationQuery {
		public static final int Seat = 1;
        public static final int Placemark = 2;
		public static final int All = 0xFFFF;
	}
    
    /**
     * onArrivalTimeCalculated receives whole minutes to arrival, or -1 when the directions request
     * fails or the first route has no steps.
     */
    public interface Listener {
        public void onArrivalTimeCalculated(int duration);
        public void didNavigtion();
    }

    /**
     * Builds a panel from a JSONObject with optional keys source, destination, destination_poi_id,
     * source_type and listener. opt returns the stored objects unchanged, so the endpoints can be
     * any supported type. A null or non-JSON param gives null endpoints and query type All. A
     * listener value that is not a Listener throws ClassCastException.
     */
    public static ExploreStadiumNavigatePanel create(Context context, Object param) {
        Object src = null;
        Object dest = null;
        String destpoiid = null;
        int querytype = NavigationQuery.All;
        ExploreStadiumNavigatePanel.Listener listener = null;

        if (null != param && param instanceof JSONObject) {
            JSONObject jsonparam = (JSONObject)param;

            if (jsonparam.has("source")) {
                src = jsonparam.opt("source");
            }

            if (jsonparam.has("destination")) {
                dest = jsonparam.opt("destination");
            }

            if (jsonparam.has("destination_poi_id")) {
                destpoiid = jsonparam.optString("destination_poi_id");
            }

            if (jsonparam.has("source_type")) {
                querytype = jsonparam.optInt("source_type");
            }

            if (jsonparam.has("listener")) {
                listener = (ExploreStadiumNavigatePanel.Listener)jsonparam.opt("listener");
            }
        }

        return new ExploreStadiumNavigatePanel(context, src, dest, destpoiid, querytype, listener);
    }

    /**
     * Delegates with a null destination name, so the header title comes from the destination
     * object.
     */
    public ExploreStadiumNavigatePanel(Context context, Object src, Object dest, int querytype) {
        this(context, src, dest, null, querytype);
    }

    /**
     * Creates the header, status label, content container and loading control. The map view is not
     * made here; createMapView adds it lazily once a route with steps arrives.
     */
    public ExploreStadiumNavigatePanel(Context context, Object src, Object dest, String destinationName, int querytype) {
        super(context);
        m_PanelId = "explore_stadium_navigate_panel";

        m_HeaderBar = HeaderBar.create(this, "");
        m_MapView = null;
        m_StatusLabel = Utils.Label.create(this, "", 24, Color.BLACK, 6, Gravity.CENTER);
        m_StatusLabel.setBackgroundColor(Color.WHITE);
        m_Listener = null;
        m_Source = src;
        m_Destination = dest;
        this.destinationName = destinationName;
        m_QueryType = querytype;
        m_Route = null;
        m_SetRoute = false;
        m_Content = new LinearLayout(getContext());
        m_Content.setOrientation(LinearLayout.VERTICAL);
        m_Content.setPadding(0, Screen.ddpX(100), 0, 0);
        m_LoadingControl = LoadingControl.create(this, "");
        addView(m_Content);
    }

    /**
     * Adds a listener after the chained constructor has reset m_Listener to null.
     */
    public ExploreStadiumNavigatePanel(Context context, Object src, Object dest, int querytype, ExploreStadiumNavigatePanel.Listener listener) {
        this(context, src, dest, querytype);
        m_Listener = listener;
    }

    /**
     * Adds the POI id; ensureRoute uses it only when dest is null.
     */
    public ExploreStadiumNavigatePanel(Context context, Object src, Object dest, String destpoiid, int querytype, ExploreStadiumNavigatePanel.Listener listener) {
        this(context, src, dest, querytype, listener);
        this.m_DestinationPoi = destpoiid;
    }

    /**
     * Saves the current Meridian location as JSON with the map id and point, for example
     * {"key":…,"x":12.5,"y":40.25}, through Settings.setParkSpot. It sends PIN_MY_CAR analytics,
     * then returns getParkingSpot, which reparses the saved string and also sends FIND_MY_CAR.
     */
    public static Meridian.SpotLocation markParkingSpot() {
    	MeridianLocation location = Meridian.getInstance().getLocation();
    	String spotId = null;
    	
        if (location != null) {
        	try {
        		String lat = "unknown";
        		String lon = "unknown";
        		JSONObject marker = new JSONObject();
	    		marker.put("key", location.getMap().getId());
	    		marker.put("x", location.getPoint().x);
	    		marker.put("y", location.getPoint().y);
	    		spotId = marker.toString();
	    		
				// The GPS fix is used only in the analytics payload; without one, both parts read
				// "unknown".
				Location gps = CoreLocationManager.getInstance().getLocation();
				if (gps != null) {
					lat = String.valueOf(gps.getLatitude());
					lon = String.valueOf(gps.getLongitude());
				}
				
				Analytics.getInstance().send(Analytics.Categories.EXPLORE, Analytics.Actions.PIN_MY_CAR, 
						new Analytics.Property[]{new Analytics.Property(Analytics.Properties.PIN_MY_CAR_GPS ,"{lat:"+lat+"|lon:"+lon+"}"),
						new Analytics.Property(Analytics.Properties.PIN_MY_CAR_MERIDIAN, 
								location.getPoint().x + "," + location.getPoint().y + "," + Environments.getInstance().getEnvironment().getMeridianAppKey() + "," + location.getMap().getId())});
			} catch (JSONException e) {
			}
        }
        
        // spotId is still null here when there was no Meridian location or building the JSON
        // threw, and that null is what is passed to setParkSpot.
        Settings.getInstance().setParkSpot(spotId);
        
        return getParkingSpot();
    }
    
    /**
     * Parses the stored JSON back into a SpotLocation, turning the key into a map key with
     * mapKeyForIdentifier. A missing x or y becomes NaN through optDouble. Any exception, such as
     * malformed JSON, returns null. Each successful call sends FIND_MY_CAR analytics.
     */
    public static Meridian.SpotLocation getParkingSpot() {
    	String spotId = Settings.getInstance().getParkSpot();
    	
    	if (spotId != null) {
    		try {
				JSONObject spot = new JSONObject(spotId);
				Meridian.SpotLocation spotLocation = new Meridian.SpotLocation(Meridian.getInstance().mapKeyForIdentifier(spot.optString("key")), new PointF((float)spot.optDouble("x"), (float)spot.optDouble("y")));
				Analytics.getInstance().send(Analytics.Categories.EXPLORE, Analytics.Actions.FIND_MY_CAR, 
						new Analytics.Property[]{new Analytics.Property(Analytics.Properties.PIN_MY_CAR_MERIDIAN, (float)spot.optDouble("x") + "," + (float)spot.optDouble("y") + "," + Environments.getInstance().getEnvironment().getMeridianAppKey() + "," + spot.optString("key"))});

				return spotLocation;
			} catch (Exception e) {
			}
    	}
    	
    	return null;
    }
    
    public void setListener(ExploreStadiumNavigatePanel.Listener listener) {
        m_Listener = listener;
    }

    // ContentPanel
    @Override
    public void activate() {
        super.activate();

        // A location request cancelled by deactivate is started again here.
        if (null != m_LocationRequest) {
            // The field is cleared so that ensureContent starts again from the beginning, and may
            // use a Meridian location that has become available since the panel was deactivated.
            m_LocationRequest = null;
            ensureContent();
        }
    }

    @Override
    public void deactivate() {
        // The POI lookup is dropped rather than kept, so activate does not restart it; only the
        // location request is resumed.
        super.deactivate();
        if (m_MapView != null) {
            m_MapView.onPause();
        }
        
        if (null != m_POIDestinationRequest) {
            m_POIDestinationRequest.cancel();
            m_POIDestinationRequest = null;
        }

        // The pending location request is cancelled but kept, so activate can start it again.
        if (null != m_LocationRequest) {
            m_LocationRequest.cancel();
        }
    }

    /**
     * Lifecycle calls are forwarded only once createMapView has made the map.
     */
    @Override
    public void onPause() {
        if (m_MapView != null) {
            m_MapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (m_MapView != null) {
            m_MapView.onResume();
        }
    }

    @Override
    public void onPanelDidPush() {
        ensureContent();
    }

    /**
     * When there is no source and no current Meridian location, it requests the location
     * asynchronously, but only while the panel is on a content stack. Without a stack, the else
     * branch stores the null location and buildRoute ends with "No routes found".
     */
    private void ensureContent() {
        if (null == this.m_Source) {
            MeridianLocation loc = Meridian.getInstance().getLocation();

            if (null == loc && null != m_ContentStack) {
                this.showProgress(true);
                // Kept in a variable because inside the anonymous listener this refers to the
                // listener, while the query panel needs this panel as its listener.
                final ExploreStadiumNavigatePanel panel = this;
                m_LocationRequest = LocationRequest.requestCurrentLocation(this.getActivity(), Meridian.getInstance().getAppKey(), new LocationRequest.LocationRequestListener() {
                    @Override
                    public void onResult(MeridianLocation meridianLocation) {
                        // Clearing the request first stops a later activate from restarting a
                        // request that has already finished.
                        m_LocationRequest = null;
                        showProgress(false);
                        m_Source = meridianLocation;
                        ensureRoute();
                    }

                    @Override
                    public void onError(LocationRequest.ErrorType errorType) {
                        m_LocationRequest = null;
                        showProgress(false);

                        if (null != m_ContentStack) {
                            m_ContentStack.push(new ExploreQueryLocationPanel(getContext(), m_QueryType, panel), false);
                        }
                    }
                });

                // Route building continues from one of the callbacks above.
                return;
            } else {
                m_Source = loc;
            }
        }

        ensureRoute();
    }

    /**
     * With only a POI id, the POI is fetched first, and didLoadDestinationPOI calls ensureContent
     * again, which then reaches the else branch. When both the destination and the id are null,
     * buildRoute runs and shows "No routes found".
     */
    protected void ensureRoute() {
        if (null == m_Destination && null != m_DestinationPoi) {
            this.loadDestinationPOI();
        }
        else {
        	((WidgetHeaderBar)m_HeaderBar).clearTitleIcon();
            m_HeaderBar.getTitleView().setText(getDestinationName());
            this.buildRoute();
        }
    }

    /**
     * The explicit name comes first. Otherwise the name is taken from the destination's type, and
     * an unknown or unnamed destination gives an empty title. A MeridianLocation shows its point
     * to two decimals, so (12.345, 6.7) becomes "(12.35, 6.70)".
     */
    protected String getDestinationName() {
		String result = null;

        if (null != this.destinationName) {
            result = this.destinationName;
        }
        else {
            result = "";

            if (null != m_Destination) {
                Object val = null;

                if (m_Destination instanceof LocalSearchResult) {
                    val = ((LocalSearchResult)m_Destination).getPlacemark();

                    if (null != val) {
                        result = ((Placemark)val).getName();
                    }
                }
                else if (m_Destination instanceof POI) {
                    val = Meridian.Location.createPlacemark((POI) m_Destination);

                    if (null != val) {
                        result = ((Placemark)val).getName();
                    }
                }
                else if (m_Destination instanceof Placemark) {
                    val = (Placemark)m_Destination;

                    if (null != val) {
                        result = ((Placemark)val).getName();
                    }
                }
                else if (m_Destination instanceof MeridianLocation) {
                    PointF point = ((MeridianLocation)m_Destination).getPoint();

                    if (null != point) {
                        result = String.format("(%.2f, %.2f)", point.x, point.y);
                    }
                }
                else {
                    try {
                        // getMethod throws NoSuchMethodException when there is no public getName,
                        // so the catch logs it and the title stays empty.
                        Method method = m_Destination.getClass().getMethod("getName", new Class[0]);

                        if (null != method) {
                            val = method.invoke(m_Destination);

                            if (val instanceof String) {
                                result = (String)val;
                            }
                        }
                    }
                    catch(Exception e) {
                        CyneTorLog.d(this, e.getMessage());
                    }
                }
            }
        }

        return result;
    }
    
    // POI.Request
    private void loadDestinationPOI() {
        if (null != m_POIDestinationRequest) {
            m_POIDestinationRequest.cancel();
        }

        try {
            m_POIDestinationRequest = new POI.Request(new Response.Listener<POI.List>() {
                @Override
                public void onResponse(POI.List response) {
                    didLoadDestinationPOI(response);
                }
            }, 
            Environments.getInstance().getEnvironment().getPoiBaseUrl() +
            "?size=1&q=" + URLEncoder.encode("id:"+m_DestinationPoi, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Requests.getInstance().getQueue().add(m_POIDestinationRequest);
    }

    /**
     * The first POI becomes the destination. A null or empty list pops back to the previous panel.
     */
    private void didLoadDestinationPOI(POI.List response) {
        m_POIDestinationRequest = null;

        if (null != response && response.size() > 0) {
            m_Destination = response.get(0);
            ensureContent();
        }
        else {
            popContentPanelsToPrevious();
        }
    }

    @Override
    public void onPanelWillPush(ContentPanel incomingPanel) {
        super.onPanelWillPush(incomingPanel);

       if (null != m_MapView && null != m_MapView.getParent()) {
            m_MapView.onPause();
            removeView(m_MapView);
        }
    }

    @Override
    public void onPanelDidPop(ContentPanel poppedPanel) {
        super.onPanelDidPop(poppedPanel);

        if (null != m_MapView && null == m_MapView.getParent()) {
            addView(m_MapView, 0);
            m_MapView.onResume();
        }
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        int currY = 0;
        int currX = 0;
        int availWidth = width;
        int availHeight = height;
        int itemHeight = height / 10;
        int headerHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(currX, currY, currX + availWidth, currY + headerHeight);
        currY += headerHeight;
        availHeight = Math.max(availHeight - headerHeight - itemHeight, 0);

        int diameter = (int)(availWidth * 0.29);
        // startY is not offset by the header. With width 1000 and a map area of 750, the spinner
        // sits at y 325 to 615 with a diameter of 290.
        int startY = (availHeight - itemHeight) / 2;
        m_LoadingControl.layout(currX, startY, currX + availWidth, startY + diameter);

        if (null != m_MapView) {
            m_MapView.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY));
            m_MapView.layout(currX, currY, currX + availWidth, currY + availHeight);
        }

        m_Content.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY));
        m_Content.layout(currX, currY, currX + availWidth, currY + availHeight);

        if (null != m_ImageProgressBar) {
            // measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural size before
            // the 3/2 scaling.
            m_ImageProgressBar.measure(0, 0);
            int ipW = m_ImageProgressBar.getMeasuredWidth() * 3 / 2;
            int ipH = m_ImageProgressBar.getMeasuredHeight() * 3 / 2;
            int ipX = currX + (availWidth - ipW) / 2;
            int ipY = currY + (availHeight - ipH) / 2;
            m_ImageProgressBar.layout(ipX, ipY, ipX + ipW, ipY + ipH);
        }

        currY += availHeight;
        m_StatusLabel.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        m_StatusLabel.layout(currX, currY, currX + availWidth, currY + itemHeight);
    }

    /**
     * Receives the asynchronous result of buildRoute. Every terminal path replaces the
     * "Calculating Route." content, with a hidden container on success or an error label
     * otherwise.
     */
    private Directions.DirectionsRequestListener dListener = new Directions.DirectionsRequestListener() {
        @Override
        public void onDirectionsRequestStart() {}

        @Override
        public void onDirectionsRequestCanceled() {
            CyneTorLog.d(this, "Directions request cancelled");
            showSearching(false);
        }

        @Override
        public void onDirectionsRequestError(Throwable e) {
            // -1 tells the listener that no arrival time could be calculated.
            if (null != m_Listener) {
                m_Listener.onArrivalTimeCalculated(-1);
            }

            showError("Error occurred looking for route.");
            System.out.println(e);
            logAnalyticsResponse(null, e);
        }

        @Override
        public void onDirectionsRequestComplete(DirectionsResponse response) {
            RouteStep firstStep = null;
            // Hiding the searching view first clears the "Calculating Route." label before the map
            // or an error label is shown.
            showSearching(false);

            logAnalyticsResponse(response, null);
            if (null != response.getRoutes() && response.getRoutes().size() > 0) {
                m_Route = response.getRoutes().get(0);
                m_SetRoute = true;

                if (null != m_Route.getSteps() && m_Route.getSteps().size() > 0) {
                    firstStep = m_Route.getSteps().get(0);
                }

                if (null != m_Listener) {
                    if (null != m_Route && null != m_Route.getSteps() && !m_Route.getSteps().isEmpty()) {
                        // Minutes to arrival are counted from the first step, which covers the
                        // whole route.
                        m_Listener.onArrivalTimeCalculated(calculateSteps(0));
                    }
                    else {
                        m_Listener.onArrivalTimeCalculated(-1);
                    }
                }

                // The map is created and given the route only when the route has at least one
                // step.
                if (null != firstStep) {
                    createMapView();
                    m_MapView.setVisibility(View.VISIBLE);
                    m_MapView.setRoute(m_Route);
                }
                else {
                    showError("No routes found");
                }
            }
            else {
                showError("No routes found");
            }
        }
    };

    // Map Event Listener
    @Override
    public void onMapLoadStart() {
        CyneTorLog.d(this, "Load map start");
    }

    @Override
    public void onMapLoadFinish() {
        CyneTorLog.d(this, "Load map Finished");
    }

    @Override
    public void onMapRenderFinish() {}

    @Override
    public void onMapLoadFail(Throwable error) {
        CyneTorLog.d(this, String.format("Load map Failed [%s]", error.toString()));
    }

    @Override
    public void onMapTransformChange(Matrix matrix) {}

    @Override
    public void onPlacemarksLoadFinish() {}

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        return null;
    }

    @Override
    public void onLocationUpdated(MeridianLocation meridianLocation) {

    }

    @Override
    public void onOrientationUpdated(MeridianOrientation meridianOrientation) {}

    // Marker Event Listener
    @Override
    public boolean onMarkerSelect(Marker marker) {
        return false;
    }

    @Override
    public boolean onMarkerDeselect(Marker marker) {
        return false;
    }

    @Override
    public boolean onCalloutClick(Marker marker) {
        return true;
    }

    // DirectionsEventListener
    @Override
    public boolean onDirectionsStart() {
        return false;
    }

    /**
     * Recalculates the minutes left from the new step to the end of the route. It notifies the
     * listener, writes for example "5 Min Arrival" to the status label, and lays the panel out
     * again.
     */
    @Override
    public boolean onRouteStepIndexChange(int newIndex) {
        int total = this.calculateSteps(newIndex);
        if (null != m_Listener) {
            m_Listener.onArrivalTimeCalculated(total);
        }

        m_StatusLabel.setText(String.format("%d Min Arrival", total));
        doLayout();

        return true;
    }

    /**
     * Spreads the route's expected travel time evenly over its distance and applies that rate to
     * the steps from desiredOffset onward. For a route of distance 300 and time 600, with
     * remaining steps of 100 and 50, the rate is 2, the remaining time is 300, and dividing by 60
     * gives 5. A zero distance, or an offset past the last step, gives 0.
     */
    protected int calculateSteps(int desiredOffset) {
        CyneTorLog.d(this, String.format("onRouteStepIndexChange %d", desiredOffset));

        int result = 0;

        if (null != m_Route && m_Route.getDistance() > 0) {
            double totalTime;
            double averageDistanceTime = m_Route.getExpectedTravelTime() / m_Route.getDistance();
            double distance = 0.0;

            for (int i = desiredOffset; i < m_Route.getSteps().size(); i++) {
                    distance = distance + m_Route.getSteps().get(i).getDistance();
            }

            totalTime = averageDistanceTime * distance;
            result = (int)Math.round(totalTime / 60.0);
        }

        return result;
    }

    @Override
    public void onDirectionsReroute() {}

    @Override
    public boolean onDirectionsError(Throwable error) {
        return false;
    }

    @Override
    public boolean onDirectionsClosed() {
        return true;
    }

    @Override
    public boolean onLocationButtonClick() {
        return false;
    }

    @Override
    public void onUseAccessiblePathsChange() {}

    @Override
    public boolean onDirectionsClick(Marker marker) {
        CyneTorLog.d(this, "onDirectionsClick");
        return true;
    }
    
    // UI Update
    protected void showProgress(boolean visible) {
        if (null != m_LoadingControl) {
            m_LoadingControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the content container. It then shows or hides the container and spinner together,
     * adds the searching label only when visible, and lays the panel out again.
     */
    protected void showSearching(boolean visible) {
        m_Content.removeAllViews();
        this.showProgress(visible);
        m_Content.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            Utils.Label.create(m_Content, "Calculating Route.", 24, Color.BLACK, 33, Gravity.CENTER_HORIZONTAL);
        }

        doLayout();
    }

    /**
     * Builds the map only once, registers this panel for all three kinds of events, hides the
     * built-in controls and calls onResume so the map starts rendering.
     */
    protected void createMapView() {
        if (null == m_MapView) {
            m_MapView = new MapView(getContext());
            addView(m_MapView);
            m_MapView.setMarkerEventListener(this);
            m_MapView.setMapEventListener(this);
            m_MapView.setDirectionsEventListener(this);
            m_MapView.setAppKey(Meridian.getInstance().getAppKey());
            m_MapView.setShowsUserLocation(true);
            MapOptions options = m_MapView.getOptions();
            options.HIDE_LEVELS_CONTROL = true;
            options.HIDE_LOCATION_BUTTON = true;
            options.HIDE_ACCESSIBILITY_BUTTON = true;
            options.HIDE_STEP_LABEL = true;
            options.HIDE_MAP_LABEL = true;
            options.HIDE_OVERVIEW_BUTTON = true;
            m_MapView.setOptions(options);
            m_MapView.onResume();
        }
    }

    /**
     * Replaces any content with the message over the map area and hides the spinner.
     */
    protected void showError(String error) {
        m_Content.removeAllViews();
        this.showProgress(false);
        m_Content.setVisibility(View.VISIBLE);
        Utils.Label.create(m_Content, error, 24, Color.BLACK, 33, Gravity.CENTER_HORIZONTAL);
        this.doLayout();
    }

    // Meridian Build Route
    protected void buildRoute() {
        this.showSearching(true);

        DirectionsSource source = getSourceDestination(m_Source);
        DirectionsDestination destination = getDirectionDestination(m_Destination);

        if (null != source && null != destination) {
            Directions.Builder builder = new Directions.Builder()
                    .setAppKey(Meridian.getInstance().getAppKey())
                    .setDestination(destination)
                    .setListener(this.dListener)
                    .setSource(source)
                    .setTransportType(Settings.getInstance().getUseAccessible() ? TransportType.ACCESSIBLE : TransportType.WALKING);
            builder.build().calculate();
        }
        else {
            CyneTorLog.d(this, "Failed to retrieve directions source or destination!");
            showError("No routes found");
        }
    }

    /**
     * Placemark-like items are resolved by placemark key. Location-like items are resolved by map
     * key and point, and other objects are searched for a public getPoint by reflection. The
     * result is null unless a placemark, or both a key and a point, were found.
     */
    private DirectionsSource getSourceDestination(Object item) {
        DirectionsSource source = null;

        if (null != item) {
            Placemark placemark = null;

            if (item instanceof LocalSearchResult) {
                placemark = ((LocalSearchResult)item).getPlacemark();
            }
            else if (item instanceof POI) {
                placemark = Meridian.Location.createPlacemark((POI) item);
            }
            else if (item instanceof Placemark) {
                placemark = (Placemark)item;
            }

            if (null != placemark) {
                source = DirectionsSource.forPlacemarkKey(placemark.getKey());
            }
            else {
                EditorKey key = null;
                PointF point = null;

                if (item instanceof MeridianLocation) {
                    key = ((MeridianLocation)item).getMap();
                    point = ((MeridianLocation)item).getPoint();
                }
                else if (item instanceof Meridian.SpotLocation) {
                    key = ((Meridian.SpotLocation)item).getMapKey();
                    point = ((Meridian.SpotLocation)item).getPoint();
                }
                else {
                    try {
                        Method method = item.getClass().getMethod("getPoint", new Class[0]);

                        if (null != method) {
                            Object val = method.invoke(item);

                            if (val instanceof PointF) {
                                point = (PointF)val;
                            }
                        }
                    }
                    catch(Exception e) {
                        CyneTorLog.d(this, e.getMessage());
                    }
                }

                if (null != key && null != point) {
                    source = DirectionsSource.forMapPoint(key, point);
                }
            }
        }

        return source;
    }

    /**
     * Works like getSourceDestination, except that for other objects reflection also reads
     * getMapId and resolves it with mapKeyForIdentifier. A missing method throws, is logged, and
     * leaves the destination null.
     */
    private DirectionsDestination getDirectionDestination(Object item) {
        DirectionsDestination directionDestination = null;

        if (null != item) {
            Placemark placemark = null;

            if (item instanceof LocalSearchResult) {
                placemark = ((LocalSearchResult)item).getPlacemark();
            }
            else if (item instanceof POI) {
                placemark = Meridian.Location.createPlacemark((POI) item);
            }
            else if (item instanceof Placemark) {
                placemark = (Placemark)item;
            }

            if (null != placemark) {
                directionDestination = DirectionsDestination.forPlacemarkKey(placemark.getKey());
            }
            else {
                EditorKey key = null;
                PointF point = null;

                if (item instanceof MeridianLocation) {
                    key = ((MeridianLocation)item).getMap();
                    point = ((MeridianLocation)item).getPoint();
                }
                else if (item instanceof Meridian.SpotLocation) {
                    key = ((Meridian.SpotLocation)item).getMapKey();
                    point = ((Meridian.SpotLocation)item).getPoint();
                }
                else {
                    try {
                        Object val = null;

                        Method mapMethod = item.getClass().getMethod("getMapId", new Class[0]);

                        if (null != mapMethod) {
                            val = mapMethod.invoke(item);

                            if (val instanceof String) {
                                key = Meridian.getInstance().mapKeyForIdentifier((String)val);
                            }
                        }

                        Method pointMethod = item.getClass().getMethod("getPoint", new Class[0]);

                        if (null != pointMethod) {
                            val = pointMethod.invoke(item);

                            if (val instanceof PointF) {
                                point = (PointF)val;
                            }
                        }
                    }
                    catch(Exception e) {
                        CyneTorLog.d(this, e.getMessage());
                    }
                }

                if (null != key && null != point) {
                    directionDestination = DirectionsDestination.forMapPoint(key, point);
                }
            }
        }

        return directionDestination;
    }

    // ExploreQueryLocationPanel.Listener
    @Override
    public void didQueryLocation(Object item) {
        if (null != item) {
            this.popContentPanelsToSelf();
            m_Source = item;
            ensureContent();
        }
        else if (null != m_ContentStack) {
            if (m_ContentStack.getPanelIndex(this) == 0) {
                ContentPanelStack stack = m_ContentStack;
                stack.clear();
                stack.doAction("back", null);
            }
            else {
                popContentPanelsToPrevious();
            }
        }
    }

    @Override
    public String getAnalyticsPanelName() {
        return "VNExploreStadiumNavigatePanel";
    }

	/**
	 * Sends one EXPLORE_REQUEST event per directions result. numRoutes stays -1 on the error path,
	 * so the route count is left out. A response with 2 routes sends routes 2 and status "Stadium
	 * routes succeeded". Exceptions are swallowed so that analytics cannot interrupt route
	 * display.
	 */
	private void logAnalyticsResponse(DirectionsResponse response, Throwable error) {
		if (response == null && error == null)
			return;
		
		try {
			ArrayList<Analytics.Property> Properties = new ArrayList<Analytics.Property>();
			String orgName = getLocationName(m_Source); 
			String destName = getLocationName(m_Destination);
			String status = null;
			int numRoutes = -1;
			
			if (response != null) {
				if (response.getRoutes() != null) {
					numRoutes = response.getRoutes().size();
				} else {
					numRoutes = 0;
				}
				
				if (numRoutes > 0) {
					status = "Stadium routes succeeded";
				} else {
					status = "Stadium routes NA";
				}
			} else if (error != null) {
				status = error.getMessage();
			}
			
	        if (orgName != null) {
	        	Properties.add(new Analytics.Property(Analytics.Properties.EXPLORE_ORIGIN, orgName));
	        }
	        if (destName != null) {
	        	Properties.add(new Analytics.Property(Analytics.Properties.EXPLORE_DESTINATION, destName));
	        }
			if (numRoutes >= 0) {
	        	Properties.add(new Analytics.Property(Analytics.Properties.EXPLORE_ROUTES, numRoutes));
			}
			if (status != null) {
	        	Properties.add(new Analytics.Property(Analytics.Properties.EXPLORE_STATUS, status));
			}
			
			if (Properties.size() > 0) {
				Analytics.Property[] Ptr = new Analytics.Property[Properties.size()];
				Analytics.getInstance().send(Analytics.Categories.EXPLORE, Analytics.Actions.EXPLORE_REQUEST, Properties.toArray(Ptr));
			}
			
		} catch(Exception e) {
			// NOP
		}
	}
	
	/**
	 * A null location or a failed lookup gives "unknown", and so does a type not listed here, such
	 * as Meridian.SpotLocation. A MeridianLocation gives its map id, or its point to six decimals
	 * when there is no map id.
	 */
	private String getLocationName(Object location) {
		String result = "unknown";
		if (location != null) {
			result = null;
			try {
		        if (location instanceof LocalSearchResult) {
		        	Placemark Location = ((LocalSearchResult)location).getPlacemark(); 
	        		if (Location != null) {
	        			result = Location.getName();
	        		}
		        } else if (location instanceof POI) {
	            	result = ((POI)location).getName();
		        } else if (location instanceof MeridianLocation) {
		        	MeridianLocation Location = ((MeridianLocation)location);
	        		if (Location.getMap() != null) {
	        			result = Location.getMap().getId();
	        		}
	        		if (result == null) {
	        			result = String.format("[%.6f,%.6f]", Location.getPoint().x, Location.getPoint().y);
	        		}
		        } else if (location instanceof Placemark) {
	            	result = ((Placemark)location).getName();
		        }
			} catch(Exception e) {
				// NOP
			}
			if (result == null) {
				result = "unknown";
			}
		}
		return result;
	}
}
