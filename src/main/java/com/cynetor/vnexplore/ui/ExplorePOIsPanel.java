/*
 * Shows nearby points of interest of one placemark category, grouped by map level and ordered by
 * travel time from a known location. After the panel is pushed, it asks for a location if it has
 * none. It then runs one or more local searches, merges and sorts their results, and sends one
 * HTTP request for the matching POI records. updateContent acts as a state machine over the shared
 * fields m_Location, m_LocalSearches, m_Request and m_POIs: it shows a status label until data
 * arrives, then fills the list through PoiLevelsList. Tapping a row pushes a navigation panel from
 * the current location to that row's POI.
 */
package com.cynetor.vnexplore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.maps.directions.TransportType;
import com.arubanetworks.meridian.search.LocalSearch;
import com.arubanetworks.meridian.search.LocalSearchResponse;
import com.arubanetworks.meridian.search.LocalSearchResult;
import com.google.zxing.common.detector.MathUtils;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vnexplore.R;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.stadium.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The panel is its own listener for row taps, the location query, every local search and the POI
 * request, so all callbacks update the same fields below.
 */
@SuppressLint("ViewConstructor")
public class ExplorePOIsPanel extends ContentPanel implements View.OnClickListener, ExploreQueryLocationPanel.Listener, LocalSearch.LocalSearchListener, Response.Listener<POI.List> {

    protected TextView m_StatusLabel;
    protected ProgressBar m_ProgressBar;
    protected ListViewAdapter.DisplayDataList m_ContentList = new ListViewAdapter.DisplayDataList(this);
    protected ListViewAdapter m_ListAdaptor;
    protected ListView m_ListView;

    /**
     * Origin for the searches. It may hold a LocalSearchResult, POI, MeridianLocation or
     * Placemark, which getLocation converts. It is null until activate or the location query
     * supplies one.
     */
    private Object m_Location;
    private TransportType m_TransportType;
    /**
     * Merged results of all searches in one run. It stays null when no search returned a result
     * list, which checkResults reports as nothing found.
     */
    private List<LocalSearchResult> m_Result;
    /**
     * Non-null only while searches are outstanding; it is set to null once every search has
     * answered, whether by result or by error.
     */
    private List<LocalSearch> m_LocalSearches;
    /**
     * Null means not loaded yet, so updateContent starts a search. An empty list means loaded with
     * no matches.
     */
    private POI.List m_POIs;
    /**
     * The POI request in flight; onResponse clears it.
     */
    private Request m_Request;
    private Meridian.PlacemarkType m_PoiCategory;
    private String m_Title;
    private JSONObject m_PlaveMarkIcon;
    /**
     * Number of searches that have answered so far, compared against the size of m_LocalSearches.
     */
    private int m_ResponseCount;

    public ExplorePOIsPanel(Context context, String title, Meridian.PlacemarkType poiCategory) {
        this(context, title, poiCategory, null);
    }
    public ExplorePOIsPanel(Context context, String title, Meridian.PlacemarkType poiCategory, JSONObject placeMarkerData) {

        super(context);

        m_PanelId = "explore_pois_panel";
        m_PlaveMarkIcon = placeMarkerData;
        m_BackgroundColor = CoreUIModule.getInstance().getCoreUIService().PANEL_BACK_COLOR;
        m_Title = title;
        m_LocalSearches = null;
        // The accessible setting is read once here, and the chosen transport type is applied to
        // every search this panel starts.
        m_TransportType = Settings.getInstance().getUseAccessible() ? TransportType.ACCESSIBLE : TransportType.WALKING;
        m_Result = null;
        m_POIs = null;
        m_Request = null;
        m_PoiCategory = poiCategory;

        // the header...
        m_HeaderBar = ContentPanel.HeaderBar.create(this, title);

        // create the list...
        m_ListAdaptor = new ListViewAdapter(getContext(), 4);
        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(m_BackgroundColor);
        m_ListView.setAdapter(m_ListAdaptor);
        m_ListView.setDividerHeight(0);
        addView(m_ListView);
    }

    /**
     * Reads placemark_type, title and placemark_icon from a JSONObject. A non-empty title wins
     * over the category label, so a known type plus title "Food" gives the heading "Food". Any
     * other parameter type yields a null category and title, which doLocalSearch later reports as
     * unable to find places.
     */
    public static ExplorePOIsPanel create(Context context, Object parameters) {
        Meridian.PlacemarkType poiCategory = null;
        JSONObject placeMarkerIcon = null;
        String title = null;
        if ((parameters != null) && (parameters instanceof JSONObject)) {
            String categoryStr = ((JSONObject)parameters).optString("placemark_type");
            poiCategory = Meridian.PlacemarkType.getByValue(categoryStr);
            String localTitle = ((JSONObject)parameters).optString("title");
            placeMarkerIcon = ((JSONObject)parameters).optJSONObject("placemark_icon");
            if (poiCategory != null) {
                title = poiCategory.getLabel();
            }
            if (Utils.Str.isNotEmpty(localTitle)) {
                title = localTitle;
            }

        }
        return new ExplorePOIsPanel(context, title, poiCategory, placeMarkerIcon);
    }

    @Override
    protected void doLayout(int w, int h) {

        int x = 0;
        int y = 0;
        int contentHeight = h;
        int progressH = 0;

        // The header takes its content height converted by Screen.ddpY. The list gets the
        // remaining height, clamped at zero.
        int spacing_1x = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(x, y, x + w, y + spacing_1x);
        y += spacing_1x;
        h = Math.max(h - spacing_1x, 0);

        m_ListView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        m_ListView.layout(x, y, x + w, y + h);

        // The progress bar is drawn at 1.5 times its natural size, centred over the list area; a
        // natural 40x40 becomes 60x60.
        if (m_ProgressBar != null) {
            m_ProgressBar.measure(0, 0);
            int mw = m_ProgressBar.getMeasuredWidth() * 3 / 2;
            progressH = m_ProgressBar.getMeasuredHeight() * 3 / 2;
            int mx = x + (w - mw) / 2;
            int my = y + (h - progressH) / 2;
            m_ProgressBar.layout(mx, my, mx + mw, my + progressH);
        }
        if (m_StatusLabel != null) {
            m_StatusLabel.measure(MeasureSpec.makeMeasureSpec(w * 4 / 5, MeasureSpec.AT_MOST), 0);
            int mw = m_StatusLabel.getMeasuredWidth();
            int mh = m_StatusLabel.getMeasuredHeight();
            // The label is centred on the whole panel height, not the list area, then raised by
            // twice the progress height. For height 1000, label 60 and progress 60: y = 470 - 120
            // = 350. Without a progress bar, progressH stays 0.
            int mx = (w - mw) / 2;

            // the status sits above the progress indicator...
            int my = (contentHeight - mh) / 2 - progressH * 2;

            m_StatusLabel.layout(mx, my, mx + mw, my + mh);
        }
    }

    @Override
    public void activate() {
        super.activate();
        // The location is refreshed on every activation and may be null, which makes
        // onPanelDidPush ask for one.
        m_Location = Meridian.getInstance().getLocation();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }


    @Override
    public void onPanelDidPush() {

        // get the location if we do not have one...
        if ((m_Location == null) && (m_ContentStack != null)) {
            // The query panel answers through didQueryLocation. updateContent still runs below, so
            // the no-location status sits behind it.
            m_ContentStack.push(new ExploreQueryLocationPanel(getContext(), ExploreStadiumNavigatePanel.NavigationQuery.All, this), false);
        }

        // kick off the process...
        updateContent();
    }

    @Override
    public void didQueryLocation(Object location) {
        // With a location, panels above this one are popped and the whole load restarts. Without
        // one, the list cannot be built, so this panel is left as well.
        if (location != null) {
            popContentPanelsToSelf();
            m_Location = location;
            updateContent();
        }
        else {
            popContentPanelsToPrevious();
        }
    }

    /**
     * Converts whatever object m_Location holds into a MeridianLocation for the search builder.
     * Unrecognised types, or a LocalSearchResult without a placemark, give null.
     */
    protected MeridianLocation getLocation() {
        if (m_Location == null) {
            return null;
        }

        Placemark placemark = null;

        if (m_Location instanceof LocalSearchResult) {
            placemark = ((LocalSearchResult)m_Location).getPlacemark();
        }
        else if (m_Location instanceof POI) {
            return new Meridian.Location((POI)m_Location);
        }
        else if (m_Location instanceof MeridianLocation) {
            return (MeridianLocation)m_Location;
        }
        else if (m_Location instanceof Placemark) {
            placemark = (Placemark)m_Location;
        }
        if (placemark != null) {
            return new Meridian.Location(placemark);
        }
        return null;
    }

    /**
     * Creating the bar adds it and re-lays out the panel; hiding removes and forgets it. Repeated
     * calls with the same flag do nothing.
     */
    protected void showProgress(boolean show) {
        if (show && (m_ProgressBar == null)) {
            m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            addView(m_ProgressBar);
            doLayout();
        }
        else if ((show == false) && (m_ProgressBar != null)) {
            removeView(m_ProgressBar);
            m_ProgressBar = null;
        }
    }

    /**
     * Branch order matters. A pending search or request only shows status, so no second search
     * starts. Only m_POIs == null with nothing pending calls doLocalSearch, which calls back here
     * after setting m_LocalSearches and so lands in the "Looking for" branch.
     */
    private void updateContent() {
        if (m_Location == null) {
            // we can't query for poi without a location...
            buildStatusContent("We were unable to determine your location.");
        }
        else if (m_LocalSearches != null) {
            // we are still loading data...
            buildStatusContent(String.format("Looking for %s around you", m_Title));
        }
        else if (m_Request != null) {
            // we are still loading data...
            buildStatusContent("Loading data...");
        }
        else if (m_POIs == null) {
            // grab data to build our list...
            doLocalSearch();
        }
        else if (m_POIs.size() == 0) {
            // there are no results...
            buildStatusContent(String.format("There are no %s around your location.", m_PoiCategory.getLabel()));
        }
        else {
            // populate our list with poi data to help format...
            PoiLevelsList poiLevels = new PoiLevelsList(m_POIs, m_Result, m_PlaveMarkIcon);
            // build clears the display list before filling it, so repeated updates do not
            // duplicate rows.
            poiLevels.build(m_ContentList, getBackgroundColor());
            m_ListAdaptor.Update(m_ContentList);
            // The label is hidden because the list now holds rows.
            m_StatusLabel.setVisibility(GONE);
            doLayout();
        }
    }

    /**
     * Starts one search normally, or three for restrooms (general, men, women) and three for
     * restaurants (non-cart, cart, bar). All share the builder's app key, listener, location and
     * transport type; only the query changes between builds.
     */
    private void doLocalSearch() {
        if (m_PoiCategory == null) {
            // without a category there is nothing to search for...
            buildStatusContent("Unable to find any places around you.");
            return;
        }
        showProgress(true);
        LocalSearch.Builder builder = new LocalSearch.Builder();
        builder.setApp(Meridian.getInstance().getAppKey());
        builder.setListener(this);
        builder.setLocation(getLocation());
        builder.setTransportType(m_TransportType);

        // restaurants...
        if (m_PoiCategory == Meridian.PlacemarkType.restaurant) {
            // Restaurants whose custom_1 is cart are excluded here and fetched by a separate
            // search below, so the two queries do not overlap.
            builder.setQuery(String.format("type:%s AND NOT custom_1:cart", m_PoiCategory.name()));
        }
        else {
            builder.setQuery(String.format("type:%s", m_PoiCategory.name()));
        }

        // The list and counter are reset before the first start, so every answer is counted
        // against this run.
        m_LocalSearches = new ArrayList<LocalSearch>();
        m_ResponseCount = 0;
        LocalSearch ls = builder.build();
        m_LocalSearches.add(ls);
        ls.start();

        if (m_PoiCategory == Meridian.PlacemarkType.restroom) {
            builder.setQuery(String.format("type:%s", Meridian.PlacemarkType.restroom_men.name()));
            ls = builder.build();
            m_LocalSearches.add(ls);
            ls.start();

            builder.setQuery(String.format("type:%s", Meridian.PlacemarkType.restroom_women.name()));
            ls = builder.build();
            m_LocalSearches.add(ls);
            ls.start();
        }

        if (m_PoiCategory == Meridian.PlacemarkType.restaurant) {
            builder.setQuery(String.format("type:%s AND custom_1:cart", m_PoiCategory.name()));
            ls = builder.build();
            m_LocalSearches.add(ls);
            ls.start();

            builder.setQuery(String.format("type:%s", Meridian.PlacemarkType.bar.name()));
            ls = builder.build();
            m_LocalSearches.add(ls);
            ls.start();
        }
        // Shows the "Looking for" status while the searches run.
        updateContent();
    }

    /**
     * Returns while searches are pending. Otherwise it either reports nothing found and drops the
     * spinner, or sorts results by ascending time and queues a Request. The spinner stays up until
     * onResponse.
     */
    protected void checkResults() {
        if (m_LocalSearches != null) {
            return;
        }
        if (m_Result == null) {
            buildStatusContent(String.format("Unable to find any %s around you", m_Title));
            showProgress(false);
        }
        else {
            Collections.sort(m_Result, new LocalSearchResultComparator());
            m_Request = new Request(m_Result, this);
            Requests.getInstance().getQueue().add(m_Request);
        }
    }

    @Override
    public void onSearchComplete(LocalSearchResponse response) {
        // Every answer counts. For a restroom run, the third answer makes the count 3 >= 3, which
        // drops the pending list so checkResults can proceed.
        m_ResponseCount++;
        if (m_ResponseCount >= m_LocalSearches.size()) {
            m_LocalSearches.clear();
            m_LocalSearches = null;
        }
        // A response with no result list adds nothing but has still been counted above.
        if (response.getResults() != null) {

            // merge the results into our collection of results...
            if (m_Result == null) {
                m_Result = new ArrayList<LocalSearchResult>();
            }
            m_Result.addAll(response.getResults());
        }

        checkResults();
    }

    @Override
    public void onSearchError(Throwable error) {
        // An error contributes no results. If every search fails, m_Result stays null and
        // checkResults shows "Unable to find".
        m_ResponseCount++;
        if (m_ResponseCount >= m_LocalSearches.size()) {
            m_LocalSearches.clear();
            m_LocalSearches = null;
        }
        checkResults();
    }

    @Override
    public void onResponse(POI.List response) {
        showProgress(false);
        m_Request = null;
        // A null response is treated as an empty list, so updateContent shows the "There are no"
        // status instead of searching again.
        m_POIs = (response == null) ? new POI.List() : response;
        updateContent();
    }

    /**
     * Clears the rows and pushes the empty list to the adapter so only the label shows. The label
     * is created once and reused afterwards.
     */
    private void buildStatusContent(String status) {
        m_ContentList.clear();
        if (m_StatusLabel == null) {
            m_StatusLabel = com.cynetor.vncoreui.utils.Utils.Label.create(this, status, 24, CoreUIModule.getInstance().getCoreUIService().MAIN_TEXT_COLOR, 33, Gravity.CENTER, true);
        }
        else {
            m_StatusLabel.setText(status);
        }
        m_StatusLabel.setVisibility(VISIBLE);
        m_ListAdaptor.Update(m_ContentList);
        doLayout();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Rows carry their POI as the view tag, set in POIListItemView.update. Navigation starts
        // from the raw m_Location object.
        if ((tag != null) && (tag instanceof POI)) {
            ExploreStadiumNavigatePanel navPanel = new ExploreStadiumNavigatePanel(getContext(), m_Location, (POI)tag, ExploreStadiumNavigatePanel.NavigationQuery.All);
            pushContentPanel(navPanel);

        }
    }

    /**
     * Orders results by ascending getTime. A null on either side compares as equal.
     */
    private static class LocalSearchResultComparator implements Comparator<LocalSearchResult> {
        @Override
        public int compare(LocalSearchResult src, LocalSearchResult dest) {
            if ((src == null) || (dest == null)) {
                return 0;
            }
            else if (src.getTime() == dest.getTime()) {
                return 0;
            }
            return (src.getTime() > dest.getTime()) ? 1 : -1;
        }
    }

    // request...
    public static class Request extends POI.Request {

        /**
         * The URL is built from the already sorted results before the listener and URL are handed
         * to POI.Request.
         */
        public Request(List<LocalSearchResult> results, Response.Listener<POI.List> listener) {
            super(listener, makeUrl(results));
        }

        /**
         * Returns null when there is no environment or its POI base URL is empty. Otherwise it
         * yields base + "?size=60&q=id%3A" followed by ids joined with "%20OR%20", the
         * percent-encoded forms of ":" and " OR ". Ids A and B give
         * base?size=60&q=id%3AA%20OR%20B. Empty results leave q empty.
         */
        protected static String makeUrl(List<LocalSearchResult> results) {
            StringBuilder sb = null;

            // get the base url...
            Environments.Environment environment = Environments.getInstance().getEnvironment();
            if ((environment != null) && Utils.Str.isNotEmpty(environment.getPoiBaseUrl())) {

                sb = new StringBuilder(environment.getPoiBaseUrl());

                // set the query params...
                int maxQueryCount = 60;
                int localQueryCount = 0;
                // The size parameter and the id cap share the same value, 60.
                sb.append(String.format("?size=%d&q=", maxQueryCount));

                // prepare our query items...
                if ((results != null) && (results.size() > 0)) {

                    // start our query string...
                    sb.append("id%3A");

                    // create the query string...
                    for (LocalSearchResult result : results) {
                        if (localQueryCount != 0) {
                            sb.append("%20OR%20");
                        }
                        localQueryCount++;
                        sb.append(result.getPlacemark().getKey().getId());
                        // Stops after the 60th id, so results beyond that in time order are not
                        // requested.
                        if (localQueryCount >= maxQueryCount) {
                            break;
                        }
                    }
                }
            }
            return (sb == null) ? null : sb.toString();
        }
    }

    /**
     * Groups the fetched POIs into one block per map level and turns the blocks into list rows.
     */
    private static class PoiLevelsList {

        private ArrayList<PoiLevelsList.Level> m_Levels;

        /**
         * Walks results in their sorted order and matches each to a POI by id, ignoring case. A
         * result is skipped if it has no POI or its map is unknown. Levels are created in order of
         * first appearance, so the level holding the quickest POI comes first, and rows within a
         * level stay in time order. results is non-null here because a request is only made from a
         * non-null m_Result.
         */
        PoiLevelsList(POI.List poi, List<LocalSearchResult> results, JSONObject placeMarker) {

            Meridian.MeridianMaps meridianMaps = Meridian.getInstance().getMaps();

            m_Levels = new ArrayList<PoiLevelsList.Level>();

            // iterate through the search results to organize the pois into groups by level...
            for (LocalSearchResult result : results) {
                POI localPoi = getPoi(result.getPlacemark().getKey().getId(), poi);
                if (localPoi != null) {
                    Meridian.MeridianMap map = meridianMaps.getMapForId(localPoi.getMapId());
                    if (map != null) {
                        Level level = getLevel(map);
                        if (level == null) {
                            level = new Level(map, placeMarker);
                            m_Levels.add(level);
                        }
                        level.add(new PoiLevelsList.Item(result, localPoi));
                    }
                }
            }
        }

        /**
         * Clears the list, appends each level's block, then adds a trailing spacer of 35.
         */
        public void build(ListViewAdapter.DisplayDataList displayList, int backgroundColor) {
            displayList.clear();
            for (PoiLevelsList.Level level : m_Levels) {
                level.build(displayList, backgroundColor);
            }
            displayList.add(new ListViewAdapter.SpacingListItemView.Item(35, backgroundColor));
        }

        private Level getLevel(Meridian.MeridianMap map) {
            for (PoiLevelsList.Level level : m_Levels) {
                if (level.hasMap(map)) {
                    return level;
                }
            }
            return null;
        }

        /**
         * Linear scan per result, so building costs results times POIs comparisons.
         */
        private POI getPoi(String id, POI.List pois) {
            for (POI poi : pois) {
                if (Utils.Str.equalsIgnoringCase(poi.getIdentifier(), id)) {
                    return poi;
                }
            }
            return null;
        }

        /**
         * One map's heading plus its rows, all sharing the panel's placemark icon data.
         */
        private static class Level {

            Meridian.MeridianMap m_Map;
            ArrayList<PoiLevelsList.Item> m_Entries;
            JSONObject m_PlaceMarker = null;

            Level(Meridian.MeridianMap map, JSONObject placeMarker) {
                m_Map = map;
                m_Entries = new ArrayList<PoiLevelsList.Item>();
                m_PlaceMarker = placeMarker;
            }

            /**
             * Maps are matched by id, ignoring case.
             */
            public boolean hasMap(Meridian.MeridianMap map) {
                return Utils.Str.equalsIgnoringCase(map.getId(), m_Map.getId());
            }

            public void add(PoiLevelsList.Item item) {
                m_Entries.add(item);
            }

            @SuppressLint("DefaultLocale")
            public String getName() {
                return m_Map.getName();
            }

            /**
             * Emits a 25 spacer, then the heading, then rows with 2 spacers between but none
             * before the first. Three entries give: spacer, heading, row, 2, row, 2, row.
             */
            public void build(ListViewAdapter.DisplayDataList displayList, int backgroundColor) {

                // add the title...
                displayList.add(new ListViewAdapter.SpacingListItemView.Item(25, backgroundColor));
                displayList.add(new HeadingListItemView.Item(getName()));

                // add each item in the list...
                POIListItemView.Item item = null;
                for (PoiLevelsList.Item entry : m_Entries) {
                    if (item != null) {
                        displayList.add(new ListViewAdapter.SpacingListItemView.Item(2, backgroundColor));
                    }

                    // A walk-up crowdedness above zero shows the walking figure. Placemark data
                    // can override this in POIListItemView.update.
                    boolean hasLine = (entry.getPoi().getWalkupCrowdedness() > 0);

                    item = new POIListItemView.Item(entry.getPoi(), entry.getTime(), hasLine, m_PlaceMarker);
                    displayList.add(item);
                }

                // our last item is the last item in the list...
                if (item != null) {
                    // The final row is flagged so its background gets rounded bottom corners,
                    // closing the block the heading opens with rounded top corners.
                    item.m_Last = true;
                }
            }
        }

        /**
         * Pairs a search result, which supplies the time, with its matched POI, which supplies the
         * display data.
         */
        private static class Item {

            LocalSearchResult m_Result;
            POI m_Poi;

            public Item(LocalSearchResult result, POI poi) {
                m_Result = result;
                m_Poi = poi;
            }

            public POI getPoi() {
                return m_Poi;
            }
            public int getTime() {
                // Divides by 60000 and rounds to the nearest integer, with a floor of 1. For
                // example, 150000 gives 2.5 and rounds to 3; 20000 gives 0.33, rounds to 0 and is
                // raised to 1.
                return Math.max(MathUtils.round(m_Result.getTime() / 60000.0f), 1);
            }
        }
    }

    /**
     * A row with an icon, the POI name, an optional walking figure, a minutes value, the " min"
     * label and an arrow, on a white card.
     */
    public static class POIListItemView extends ListViewAdapter.ListItemView {

        /**
         * Gutters and height are raw units, converted with Screen.ddpX and ddpY during measure and
         * layout.
         */
        protected int m_OuterGutterX = 10;
        protected int m_InnerGutterX = 20;
        protected int m_InnerGutterY = 15;
        protected int m_ContentHeight = 80;

        protected View m_BackView;
        protected ImageControl m_LeftIconView;
        protected ImageView m_ManView;
        protected TextView m_TitleView;
        protected TextView m_TimeValueView;
        protected TextView m_TimeLabelView;
        protected ImageView m_ArrowView;
        protected JSONObject m_PlaceMarkerData = null;

        public POIListItemView(Context context, OnClickListener clicker, JSONObject placeMarkerData) {
            super(context);

            m_PlaceMarkerData = placeMarkerData;
            setOnClickListener(clicker);

            m_BackView = com.cynetor.vncoreui.utils.Utils.Layer.create(this, Color.WHITE);
            m_LeftIconView = ImageControl.create(this);
            m_ManView = com.cynetor.vncoreui.utils.Utils.Icon.create(this, R.drawable.walk_icon);
            UIConfig config = UIConfigs.getInstance().getConfig();


            // Without placemark data, the config's default POI image is used; a missing spec
            // passes null. The walking figure's visibility is then left to update.
            if (placeMarkerData == null) {
                UIConfig.ConfigImageSpec theImageSpec = (config != null) ? config.getImageSpec("explore_default_poi_icon") : null;

                m_LeftIconView.update((theImageSpec != null) ? theImageSpec.getAbsoluteUrl() : null);
                m_LeftIconView.setVisibility(View.VISIBLE);
            } else {
                // The icon path is appended directly to the content base URL with no separator
                // added. If either part is empty, the icon is hidden.
                String iconUrl = placeMarkerData.optString("url");
                if (Utils.Str.isNotEmpty(iconUrl) && (config != null) && Utils.Str.isNotEmpty(config.getContentBaseUrl())) {
                    String absoluteUrl = String.format("%s%s", config.getContentBaseUrl(), iconUrl);
                    m_LeftIconView.update(absoluteUrl);
                    m_LeftIconView.setVisibility(View.VISIBLE);
                } else {
                    m_LeftIconView.setVisibility(View.GONE);
                }
                // show_walk_man defaults to false when absent.
                m_ManView.setVisibility(placeMarkerData.optBoolean("show_walk_man", false) ? View.VISIBLE : View.GONE);
            }


            m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xFF191919, 33, Gravity.LEFT, true);
            m_TimeValueView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 19, 0xFF7F7F7F, 20, Gravity.CENTER);
            m_TimeLabelView = com.cynetor.vncoreui.utils.Utils.Label.create(this, " min", 16, 0xFFBFBFBF, 33, Gravity.CENTER);
            m_ArrowView = com.cynetor.vncoreui.utils.Utils.Icon.create(this, R.drawable.next_indicator_g_08x13);
        }

        /**
         * Sets only the title and re-lays out at the current size.
         */
        public void update(String text) {
            m_TitleView.setText(text);
            doLayout(getWidth(), getHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Takes the given width and a fixed height derived from m_ContentHeight.
            setMeasuredDimension(w, Screen.ddpY(com.cynetor.vncoreui.utils.Utils.AppView.getViewHeight(m_ContentHeight)));
        }

        /**
         * Places views right to left: arrow, " min", time value, then walking figure. x carries
         * the left edge of the last view placed, and the title gets whatever width remains.
         */
        @Override
        protected void doLayout(int contentWidth, int h) {

            // defaults
            int x = 0;
            int y = 0;
            int w = contentWidth;

            // gutters...
            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            int outerGutterY = Screen.ddpY(5);
            int innerGutterX = Screen.ddpX(m_InnerGutterX);
            int innerGutterY = Screen.ddpX(m_InnerGutterY);

            // back highlight...
            x += outerGutterX;
            w = Math.max(w - outerGutterX * 2, 0);
            m_BackView.layout(x, y, x + w, y + h);

            // arrow...
            m_ArrowView.measure(0, 0);
            int mw = m_ArrowView.getMeasuredWidth();
            int mh = m_ArrowView.getMeasuredHeight();
            // The arrow's right edge sits one inner gutter inside the white card's right edge.
            x = contentWidth - outerGutterX - innerGutterX - mw;
            y = h / 2 - mh / 2;
            m_ArrowView.layout(x, y, x + mw, y + mh);

            // time labels...
            m_TimeLabelView.measure(0, 0);
            int mw1 = m_TimeLabelView.getMeasuredWidth();
            int mh1 = m_TimeLabelView.getMeasuredHeight();
            x -= innerGutterX + mw1;
            y = h / 2 - mh1 / 2;
            m_TimeLabelView.layout(x, y, x + mw1, y + mh1);

            m_TimeValueView.measure(0, 0);
            int mw2 = m_TimeValueView.getMeasuredWidth();
            int mh2 = m_TimeValueView.getMeasuredHeight();
            x -= mw2;
            y = h / 2 - mh2 / 2;
            m_TimeValueView.layout(x, y, x + mw2, y + mh2);

            // man...
            int hasMan = (m_ManView != null) && (m_ManView.getVisibility() == View.VISIBLE) ? 1 : 0;
            int mh3 = h - innerGutterY * 2;
            int mw3 = (int)(mh3 * 0.69);
            m_ManView.measure(MeasureSpec.makeMeasureSpec(mw3, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh3, MeasureSpec.EXACTLY));
            int rw = m_ManView.getMeasuredWidth();
            int rh = m_ManView.getMeasuredHeight();
            // A visible figure also leaves half an inner gutter of gap before it.
            x -= hasMan * (rw + innerGutterX / 2);
            y = h / 2 - rh / 2;
            m_ManView.layout(x, y, x + rw, y + rh);

            // left icon...
            m_LeftIconView.measure(0, MeasureSpec.makeMeasureSpec(h/2-outerGutterY, MeasureSpec.EXACTLY));
            mw3 = m_LeftIconView.getMeasuredWidth();
            mh3 = m_LeftIconView.getMeasuredHeight();
            rw = mw3;
            rh = mh3;
            int lx = outerGutterX + innerGutterX;
            int ly = (h - rh) / 2;
            m_LeftIconView.layout(lx, ly, lx + rw, ly + rh);

            // title fills the space between the left icon and the man...
            boolean hasLeftIcon = (m_LeftIconView != null) && (m_LeftIconView.getVisibility() == View.VISIBLE);
            // Available title width: x minus the left gutters, and minus the icon plus one outer
            // gutter when the icon shows. With x 500, gutters 10 and 20 and icon 40, that is 500 -
            // 30 - 50 = 420. AT_MOST lets short names take less.
            mw = x - outerGutterX - innerGutterX - ((hasLeftIcon) ? (outerGutterX + rw) : 0);
            m_TitleView.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.AT_MOST), 0);
            mw = m_TitleView.getMeasuredWidth();
            mh = m_TitleView.getMeasuredHeight();
            x = outerGutterX + innerGutterX + ((hasLeftIcon) ? (outerGutterX + rw) : 0);
            y = h / 2 - mh / 2;
            m_TitleView.layout(x, y, x + mw, y + mh);
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            // Data of any other type is ignored. The POI set as the view tag below is what onClick
            // reads.
            if ((data != null) && (data instanceof Item)) {
                final Item item = (Item)data;
                final POI poi = item.m_POI;
                final String title = (poi != null) ? poi.getName() : "";
                m_TitleView.setText(title);
                m_TimeValueView.setText(String.valueOf(item.m_Time));
                // The item's flag is applied first, then replaced by the placemark's show_walk_man
                // whenever placemark data exists.
                m_ManView.setVisibility(item.m_ShowWalkingMan ? VISIBLE : GONE);
                if (m_PlaceMarkerData != null) {
                    m_ManView.setVisibility(m_PlaceMarkerData.optBoolean("show_walk_man", false) ? VISIBLE : GONE);
                }

                // highlight options...
                if (item.m_Last) {
                    // Both branches set the background, so a row shown with a non-last item loses
                    // any rounded corners from an earlier item.
                    Drawables.setRounded(m_BackView, Color.WHITE, 5, Drawables.Rounding.BOTTOM);
                }
                else {
                    m_BackView.setBackgroundColor(Color.WHITE);
                }

                // update our tag...
                setTag(poi);

                // apply...
                doLayout();
            }
        }

        /**
         * Row data. m_Last starts false and is set by Level.build after creation.
         */
        private static class Item extends ListViewAdapter.BaseDataType {

            public POI m_POI;
            public int m_Time;
            public boolean m_ShowWalkingMan;
            public boolean m_Last;
            public JSONObject m_PlaceIconData = null;

            public Item(POI poi, int time, boolean man, JSONObject placeIconData) {
                m_POI = poi;
                m_Time = time;
                m_ShowWalkingMan = man;
                m_Last = false;
                m_PlaceIconData = placeIconData;
            }

            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener clicker) {
                return new POIListItemView(context, clicker, m_PlaceIconData);
            }

            @Override
            public int getType() {
                // Returns 3, distinct from the heading row's 2, so the two row kinds report
                // different types.
                return 3;
            }
        }
    }

    /**
     * A level heading: a dark horizontal gradient with rounded top corners and white title text.
     */
    public static class HeadingListItemView extends ListViewAdapter.ListItemView {

        protected int m_OuterGutterX = 10;
        protected int m_InnerGutterX = 20;
        protected int m_ContentHeight = 60;

        protected View m_BackView;
        protected TextView m_TitleView;

        public HeadingListItemView(Context context, OnClickListener clicker) {
            super(context, clicker);

            m_BackView = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
            Drawables.setHorizontalGradient(m_BackView, 0xFF555555, 0xFF1D1F21, 5, Drawables.Rounding.TOP);
            m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xFFFFFFFF, 33, Gravity.LEFT, true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, Screen.ddpY(com.cynetor.vncoreui.utils.Utils.AppView.getViewHeight(m_ContentHeight)));
        }

        /**
         * The background is inset by the outer gutter as in POI rows, so headings and rows line
         * up. The title is inset a further inner gutter.
         */
        @Override
        protected void doLayout(int w, int h) {

            // defaults
            int x = 0;
            int y = 0;

            // gutters...
            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            int innerGutterX = Screen.ddpX(m_InnerGutterX);

            // back highlight...
            x += outerGutterX;
            w = Math.max(w - outerGutterX * 2, 0);
            m_BackView.layout(x, y, x + w, y + h);

            // title...
            x += innerGutterX;
            m_TitleView.measure(MeasureSpec.makeMeasureSpec(w - innerGutterX * 2, MeasureSpec.AT_MOST), 0);
            int mh = m_TitleView.getMeasuredHeight();
            y = y + (h - mh) / 2;
            m_TitleView.layout(x, y, x + w, y + mh);

        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            final Item item = (Item)data;
            // Only the text after the last ": " is shown.
            m_TitleView.setText(getShortTitleName(item.m_Title));
            doLayout();
        }

        /**
         * Splits on ": " and returns the last part. "A: B: C" gives "C", a title without the
         * separator comes back whole, and null gives an empty string.
         */
        private String getShortTitleName(String longTitle) {
            String title = "";
            if (longTitle == null) {
                return title;
            }

            String[] splits = longTitle.split(": ");
            if ((splits != null) && (splits.length > 0)) {
                return splits[splits.length - 1];
            }
            return title;
        }

        private static class Item extends ListViewAdapter.BaseDataType {

            private String m_Title;

            public Item(String title) {
                m_Title = title;
            }

            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener clicker) {
                return new HeadingListItemView(context, clicker);
            }

            @Override
            public int getType() {
                // Returns 2, distinct from the POI row's 3.
                return 2;
            }
        }
    }

}
