/*
 * Shows top-pick points of interest grouped by map level and ordered by travel time from the
 * user's location. Once a location is known, either from Meridian on activate or from a pushed
 * query panel, loadPOIContent fetches up to 50 top-pick POIs with a Volley request. loadMRContent
 * then runs one Meridian local search for their identifiers, and onSearchComplete sorts the
 * results and hands them to buildContent. buildContent joins each result to its POI, groups the
 * results into Level objects and flattens those into rows of the four nested view kinds. Status
 * and failure text go through buildStatusContent, and tapping an entry row pushes a navigation
 * panel for that POI.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.maps.directions.TransportType;
import com.arubanetworks.meridian.search.LocalSearch;
import com.arubanetworks.meridian.search.LocalSearchResponse;
import com.arubanetworks.meridian.search.LocalSearchResult;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.stadium.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as click listener for its rows, as listener for the location query panel it may push, and
 * as listener for the Meridian local search, so all three kinds of callback land back in this
 * panel.
 */
public class ExploreTopPicksPanel extends ContentPanel implements View.OnClickListener, ExploreQueryLocationPanel.Listener, LocalSearch.LocalSearchListener {

	protected ListView m_ListView;
	protected ListViewAdapter m_ListAdaptor;
	protected TextView m_StatusLabel;

	/**
	 * POIs from the last top-pick response. buildContent joins search results back to these by
	 * identifier, so this must be the list the search query was built from.
	 */
	private POI.List m_ContentPOIs = new POI.List();
	/**
	 * The in-flight POI request, or null. It is kept so that a reload or deactivate can cancel it
	 * before its response is delivered.
	 */
	private POI.Request m_POIRequest = null;

	/**
	 * Search results sorted by ascending travel time. They are kept across loads so that a failed
	 * search can still show the previous list.
	 */
	private List<LocalSearchResult> m_Results = new ArrayList<>();
	/**
	 * Levels in order of first appearance in m_Results; buildContent rebuilds them on each call.
	 */
	private List<Level> m_Levels = new ArrayList<>();
	/**
	 * Holds whichever location form was supplied: a LocalSearchResult, POI, MeridianLocation or
	 * Placemark, or whatever Meridian.getLocation returned. getLocation normalises it before any
	 * search.
	 */
	private Object m_Location;

	/**
	 * Rows handed to the adapter; both builders clear and refill it.
	 */
	private ListViewAdapter.DisplayDataList m_ContentList = new ListViewAdapter.DisplayDataList(this);
	/**
	 * Stays true until the tout image probe fails; after that buildContent leaves out the tout
	 * row.
	 */
	private boolean mHasTouth = true;
	/**
	 * Created at most once, so the tout image is probed a single time per panel.
	 */
	private ImageControl m_ToutProbe = null;

    /**
     * Optional styling options. The heading and entry rows read colour keys from it.
     */
    private JSONObject m_Param;

	public ExploreTopPicksPanel(Context context, Object param) {

		super(context);

		m_PanelId = "explore_top_picks";

        // A param that is not a JSONObject, including null, leaves m_Param null, and the rows fall
        // back to their default colours.
        m_Param = null;
        if(param != null && param instanceof JSONObject)
        {
            m_Param = (JSONObject)param;
        }


		m_HeaderBar = HeaderBar.create(this,
				UIConfigs.getInstance().getConfig().getContentString("panel_title_explore_top_picks", "Top Picks"));

		m_ListAdaptor = new ListViewAdapter(getContext(), 6);

		m_ListView = new ListView(getContext());
		m_ListView.setBackgroundColor(m_BackgroundColor);
		m_ListView.setAdapter(m_ListAdaptor);
		m_ListView.setDividerHeight(0);
		addView(m_ListView);

		m_StatusLabel = Utils.Label.create(this, "", 18, -15132391, 33, Gravity.CENTER);
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int x = 0;
		int y = 0;
		int w = contentWidth;
		int h = contentHeight;

		// header bar
		int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
		y += headerBarHeight;
		// Clamped so that a header taller than the panel leaves the list with zero height rather
		// than a negative one.
		h = Math.max(h - headerBarHeight, 0);

		// Width is forced to the panel width, while height is only an upper bound.
		m_ListView.measure(
			MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
			);
		m_ListView.layout(x, y, x + w, y + h);

		m_StatusLabel.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
		int stH = m_StatusLabel.getMeasuredHeight();
		// The status label sits 25 scaled units above the bottom of the whole panel, so it
		// overlaps the bottom of the list rather than stacking below it.
		int stY = contentHeight - stH - Screen.ddpY(25);
		m_StatusLabel.layout(x, stY, w, stY + stH);

		// One row or none means only the tout (or nothing) is present, which is what
		// buildStatusContent produces, so the message shows. buildContent always adds a trailing
		// splitter and a spacer, giving at least two rows, which hides the label.
		m_StatusLabel.setVisibility(m_ContentList.size() > 1 ? GONE : VISIBLE);
	}

	@Override
	public void activate() {
		super.activate();

		// A null location defers loading to onPanelDidPush, which asks the user for a location
		// instead.
		m_Location = Meridian.getInstance().getLocation();
		if(m_Location != null)
		{
			loadPOIContent();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();

		// Cancelling here keeps a response that arrives after deactivation from rebuilding the
		// list.
		if(m_POIRequest != null)
		{
			m_POIRequest.cancel();
			m_POIRequest = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches the top picks and travel times again on each resume, using the stored location.
		if(m_Location != null) {

			loadPOIContent();
		}
	}

	@Override
	public void onPanelDidPush() {
		// Runs only when no location is stored. This panel is the query panel's listener, so the
		// answer arrives in didQueryLocation.
		if(m_Location == null && m_ContentStack != null)
		{
			m_ContentStack.push(new ExploreQueryLocationPanel(getContext(), ExploreStadiumNavigatePanel.NavigationQuery.All, this), false);
		}
	}

	@Override
	public void didQueryLocation(Object result) {

		// A result first returns the stack to this panel so the list is visible, then stores the
		// location and loads. A null result means the query gave nothing, so this panel is popped
		// as well.
		if(result != null)
		{
			popContentPanelsToSelf();
			m_Location = result;
			loadPOIContent();
		}
		else
		{
			popContentPanelsToPrevious();
		}
	}

	private void loadPOIContent() {

		// Cancelling the earlier request means only the latest one can reach didLoadPOIContent.
		if(m_POIRequest != null) {
			m_POIRequest.cancel();
		}

		// Clears any earlier list, so only the tout and the loading text show while the request
		// runs.
		buildStatusContent("Loading Top Picks...");

		m_POIRequest = new POI.Request(
			new Response.Listener<POI.List>() {

				@Override
				public void onResponse(POI.List response) {
					didLoadPOIContent(response);
				}
			}
			, Environments.getInstance().getEnvironment().getPoiBaseUrl() + "?q=top_pick%3Atrue&size=50");
		Requests.getInstance().getQueue().add(m_POIRequest);
	}

	private void didLoadPOIContent(POI.List response) {

		// Cleared first so that deactivate has nothing left to cancel.
		m_POIRequest = null;

		m_ContentPOIs = response;
		// A null or empty list is treated the same as a connection failure.
		if(m_ContentPOIs != null && m_ContentPOIs.size() > 0) {

			loadMRContent();
		}
		else {

			buildStatusContent("Sorry, unable to connect to the server. Please check your connection. (poi)");
		}
	}

	private void loadMRContent() {

		MeridianLocation location = getLocation();
		// Without a usable location no search can run, so the list is rebuilt from whatever
		// m_Results already holds. On a first load that is empty, which leaves only the tout,
		// trailing splitter and spacer.
		if(location == null)
		{
			buildContent();
			return;
		}

		LocalSearch.Builder builder = new LocalSearch.Builder();
		builder.setApp(Meridian.getInstance().getAppKey());
		builder.setListener(this);
		builder.setLocation(location);
		// Travel times follow the user's accessibility setting, so the sort order and the minutes
		// shown can differ between the two modes.
		builder.setTransportType(Settings.getInstance().getUseAccessible() ? TransportType.ACCESSIBLE : TransportType.WALKING);

		// Builds one query naming every top-pick POI. Identifiers 12, null and 34 give "id:12 OR
		// id:34". A POI without an identifier is skipped, so it can never appear in the list.
		StringBuilder query = new StringBuilder();
		for (POI poi : m_ContentPOIs) {

			if(poi.getIdentifier() != null) {

				if(query.length() > 0) {

					query.append(" OR ");
				}
				query.append("id:").append(poi.getIdentifier());
			}
		}

		builder.setQuery(query.toString());
		LocalSearch search = builder.build();
		search.start();
	}

	/**
	 * Normalises m_Location. A POI or Placemark is wrapped in Meridian.Location, a
	 * LocalSearchResult contributes its placemark, a MeridianLocation is returned as is, and any
	 * other type, like null, gives null.
	 */
	protected MeridianLocation getLocation() {

		if(m_Location == null)
		{
			return null;
		}

		Placemark placemark = null;
		if(m_Location instanceof LocalSearchResult)
		{
			placemark = ((LocalSearchResult)m_Location).getPlacemark();
		}
		else if(m_Location instanceof POI)
		{
			return new Meridian.Location((POI)m_Location);
		}
		else if(m_Location instanceof MeridianLocation)
		{
			return (MeridianLocation)m_Location;
		}
		else if(m_Location instanceof Placemark)
		{
			placemark = (Placemark)m_Location;
		}

		return placemark != null ? new Meridian.Location(placemark) : null;
	}

	@Override
	public void onSearchComplete(LocalSearchResponse lsr) {

		// Replaces earlier results outright and sorts them nearest first. This order fixes both
		// the level order and the entry order within each level in buildContent.
		m_Results = lsr.getResults();
		Collections.sort(m_Results, new LocalSearchResultComparator());

		buildContent();
	}

	@Override
	public void onSearchError(Throwable throwable) {

		// On error the list is rebuilt from whatever m_Results holds: results of an earlier
		// search. On the first load there are none, so a failure message is shown instead.
		if(m_Results == null || m_Results.isEmpty())
		{
			buildStatusContent("Sorry, unable to connect to the server. Please check your connection. (search)");
			return;
		}
		buildContent();
	}

	private void buildStatusContent(String status) {

		// Drops every row but the tout, so the status label becomes visible at the next layout.
		m_ContentList.clear();

        UIConfig.ConfigImageSpec topPicksToutImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_tout");
        if (topPicksToutImageSpec != null) {

            String topPicksToutImageURL = topPicksToutImageSpec.getAbsoluteUrl();
            m_ContentList.add(new TopPicksListItemView.Item(topPicksToutImageURL));
        }

		m_StatusLabel.setText(status);
		m_ListAdaptor.Update(m_ContentList);
		// Layout is run directly so that the status label's visibility is recomputed from the new
		// row count.
		doLayout(getWidth(), getHeight());
	}

	private void buildContent() {

		// Rebuilds every row from scratch on each call, which lets the probe's failure callback
		// simply call it again.
		m_ContentList.clear();

		// Groups results by the name of the map holding their POI. Because m_Results is sorted by
		// time, levels appear in the order of their quickest result, and entries keep time order
		// within a level.
		m_Levels.clear();
		for (LocalSearchResult lsr : m_Results) {

			String poiIdentifier = lsr.getPlacemark().getKey().getId();
			POI poi = getPOI(poiIdentifier);
			// A result with no matching top-pick POI is dropped.
			if(poi != null) {

				String mapId = poi.getMapId();

				Meridian.MeridianMaps maps = Meridian.getInstance().getMaps();
				// When Meridian has no maps, no result gets a level, and the list shows only the
				// fixed rows.
				if(maps != null)
				{
					Meridian.MeridianMap meridianMap = maps.getMapForId(mapId);

					String levelName = meridianMap.getName();
					// A result whose map has a null name never matches an existing level, so each
					// such result forms its own level.
					Level level = getLevel(levelName);

					if(level == null) {

						level = new Level(levelName);
						m_Levels.add(level);
					}
					level.addItem(new LevelEntry(poi, lsr));
				}
			}
		}

        // The tout row is shown until its image is known to fail to load.
        if (mHasTouth) {
            UIConfig.ConfigImageSpec topPicksToutImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_tout");
            if (topPicksToutImageSpec != null) {

                // The first buildContent starts a probe load of the tout image with one retry. If
                // that load fails, the flag drops and the list is rebuilt without the tout.
                if (m_ToutProbe == null) {
                ImageControl testControl = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, new ImageControl.ImageControlListener() {

                    @Override
                    public void onFail() {

                        mHasTouth = false;
                        buildContent();
                    }
                });
                testControl.setRetryCount(1);
                testControl.update(topPicksToutImageSpec.getUrl());
                m_ToutProbe = testControl;
                }

                String topPicksToutImageURL = topPicksToutImageSpec.getAbsoluteUrl();
                m_ContentList.add(new TopPicksListItemView.Item(topPicksToutImageURL));
            }
        }

        String topPicksListHeading1ImageURL = null;
        UIConfig.ConfigImageSpec topPicksListHeading1ImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_list_heading_1");
        if (topPicksListHeading1ImageSpec != null) {

            topPicksListHeading1ImageURL = topPicksListHeading1ImageSpec.getAbsoluteUrl();
        }

        String topPicksListHeading2ImageURL = null;
        UIConfig.ConfigImageSpec topPicksListHeading2ImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_list_heading_2");
        if (topPicksListHeading2ImageSpec != null) {

            topPicksListHeading2ImageURL = topPicksListHeading2ImageSpec.getAbsoluteUrl();
        }

        String topPicksListSplitter1ImageURL = null;
        UIConfig.ConfigImageSpec topPicksListSplitter1ImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_list_splitter_1");
        if (topPicksListSplitter1ImageSpec != null) {

            topPicksListSplitter1ImageURL = topPicksListSplitter1ImageSpec.getAbsoluteUrl();
        }

        String topPicksListSplitter2ImageURL = null;
        UIConfig.ConfigImageSpec topPicksListSplitter2ImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_list_splitter_2");
        if (topPicksListSplitter2ImageSpec != null) {

            topPicksListSplitter2ImageURL = topPicksListSplitter2ImageSpec.getAbsoluteUrl();
        }

		// Levels alternate between two styles by index parity. With three levels, indices 0, 1 and
		// 2 use heading 1, heading 2 and heading 1, each style with its own height ratio and label
		// position.
		for (int levelIndex = 0; levelIndex < m_Levels.size(); ++levelIndex)
		{
			Level level = m_Levels.get(levelIndex);

            int dataIndex = levelIndex % 2;

            String headerImageURL = (dataIndex == 0) ? topPicksListHeading1ImageURL : topPicksListHeading2ImageURL;
            // ExploreTopPicksListHeadingView.onMeasure applies this height ratio to the row width
            // minus its side gutters.
            float cHeight = ((dataIndex == 0) ? 0.396f : 0.528f);

            // These offsets are fractions of the row's full width and height, giving where the
            // level label box goes.
            double xOffset = ((dataIndex == 0) ? 0.4 : 0.1);
            double yOffset = ((dataIndex == 0) ? 0.22 : 0.33);
            m_ContentList.add(new ExploreTopPicksListHeadingView.Item(getShortLevelName(level.m_Header), headerImageURL, cHeight, xOffset, yOffset, m_Param));
			List<LevelEntry> entries = level.m_Entries;

			for (int levelEntryIndex = 0; levelEntryIndex < entries.size(); ++levelEntryIndex)
			{
				LevelEntry levelEntry = entries.get(levelEntryIndex);
                POI poi = levelEntry.m_Poi;
				LocalSearchResult lsr = levelEntry.m_Lsr;

				// Splitters go only between entries: a level with three entries gives entry,
				// splitter, entry, splitter, entry.
				if(levelEntryIndex > 0)
				{
                    String splitterImageURL = (dataIndex == 0) ? topPicksListSplitter1ImageURL : topPicksListSplitter2ImageURL;
					m_ContentList.add(new ExploreTopPicksListSplitterView.Item(splitterImageURL, 0.055f));
				}
				m_ContentList.add(new ExploreTopPicksListEntryView.Item(poi, lsr, m_Param));
			}
		}

        String exploreTopPicksListTrailingImageURL = null;
        UIConfig.ConfigImageSpec exploreTopPicksListTrailingImageSpec = UIConfigs.getInstance().getConfig().getImageSpec("explore_top_picks_list_trailing");
        if (exploreTopPicksListTrailingImageSpec != null) {

            exploreTopPicksListTrailingImageURL = exploreTopPicksListTrailingImageSpec.getAbsoluteUrl();
        }

		// These two rows are added even when no level was built, which also keeps the status label
		// hidden.
		m_ContentList.add(new ExploreTopPicksListSplitterView.Item(exploreTopPicksListTrailingImageURL, 0.195f));
		m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(30));
		m_ListAdaptor.Update(m_ContentList);
		doLayout(getWidth(), getHeight());
	}

	/**
	 * Linear search returning the first POI with that identifier, or null when the identifier is
	 * not among the top picks.
	 */
	private POI getPOI(String poiIdentifier) {

		POI poi = null;
		for (POI p : m_ContentPOIs) {

			if(p.getIdentifier() != null && p.getIdentifier().equals(poiIdentifier))
			{
				poi = p;
				break;
			}
		}
		return poi;
	}

	/**
	 * Returns the first level whose header equals the name; a null name never matches.
	 */
	private Level getLevel(String levelName) {

		Level level = null;
		for (Level l : m_Levels) {

			if(l.m_Header != null && l.m_Header.equals(levelName))
			{
				level = l;
				break;
			}
		}
		return level;
	}

	/**
	 * Keeps the text after the last ": ". "Stadium: Level 2" gives "Level 2", and a name without
	 * the separator comes back whole. "Level: " gives "Level" because split drops trailing empty
	 * strings.
	 */
	private String getShortLevelName(String levelName) {

		if(levelName == null) {

			return "";
		}

		String[] levelArr = levelName.split(": ");
		// split never returns null, but it can return an empty array, as it does for the input ":
		// "; that case falls through to the empty string.
		if(levelArr != null && levelArr.length > 0)
		{
			return levelArr[levelArr.length - 1];
		}
		return "";
	}

	@Override
	public String getAnalyticsPanelName() {
		return "VNExploreTopPicksPanel";
	}

	@Override
	public void onClick(View v) {

		// In this file only entry rows set a POI tag. Tout and splitter rows also forward clicks
		// here, and those clicks do nothing.
		Object oTag = v.getTag();
		if(oTag != null && oTag instanceof POI)
		{
			// The navigation panel gets the raw m_Location, not the normalised result of
			// getLocation.
			ExploreStadiumNavigatePanel navPanel = new ExploreStadiumNavigatePanel(getContext(), m_Location, (POI)oTag, ExploreStadiumNavigatePanel.NavigationQuery.All);
			pushContentPanel(navPanel);
		}
	}

	/**
	 * Pairs a POI with the search result that carries its travel time.
	 */
	private static class LevelEntry {

		POI m_Poi;
		LocalSearchResult m_Lsr;

		LevelEntry(POI poi, LocalSearchResult lsr)
		{
			m_Poi = poi;
			m_Lsr = lsr;
		}
	}

	/**
	 * The entries of one map level, in the order they were added.
	 */
	private static class Level
	{
		String m_Header;
		List<LevelEntry> m_Entries = new ArrayList<>();

		Level(String header)
		{
			m_Header = header;
		}

		public void addItem(LevelEntry item) {

			m_Entries.add(item);
		}
	}

	/**
	 * Orders by ascending travel time. Equal times, or a null on either side, compare as equal,
	 * and Collections.sort is stable, so such results keep their response order.
	 */
	private static class LocalSearchResultComparator implements Comparator<LocalSearchResult> {

		@Override
		public int compare(LocalSearchResult lsr, LocalSearchResult lsr2) {

			if(lsr != null && lsr2 != null && lsr.getTime() != lsr2.getTime())
			{
				return (lsr.getTime() > lsr2.getTime()) ? 1 : -1;
			}
			return 0;
		}
	}

	/**
	 * Full-width tout image row whose height is 1.05 times its width; a 1000 pixel list gives a
	 * 1050 pixel row.
	 */
	public static class TopPicksListItemView extends ListViewAdapter.ListItemView {

		protected ImageControl m_BackImageView;
		protected float m_ContentHeightRatio = 1.05f;

		private static class Item extends ListViewAdapter.BaseDataType {

			public String m_ImageURL;

			public Item(String imageURL)
			{
				m_ImageURL = imageURL;
			}

			@Override
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener) {
				return new TopPicksListItemView(context, listener);
			}

			@Override
			public int getType() {
				// Each row kind in this file returns its own type value, from 2 to 5.
				return 2;
			}
		}

		public TopPicksListItemView(Context context, View.OnClickListener listner) {
			super(context);

			m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);
			setOnClickListener(listner);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight = Math.round(contentWidth * m_ContentHeightRatio);

			setMeasuredDimension(contentWidth, contentHeight);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			m_BackImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			m_BackImageView.layout(x, y, x + w, y + h);
		}

		@Override
		public void update(ListViewAdapter.BaseDataType info) {

			Item item = (Item)info;

			m_BackImageView.update(item.m_ImageURL);
		}
	}

	/**
	 * Level heading row: a background image spanning the row minus its side gutters, with a
	 * coloured box reading LEVEL and the short level name placed below it.
	 */
	public static class ExploreTopPicksListHeadingView extends ListViewAdapter.ListItemView {

		protected int m_OuterGutterX = 25;

		protected ImageControl m_BackImageView;
		protected View m_LevelBack;
		protected TextView m_LevelValue;
		protected TextView m_TitleView;
        protected double m_XOffset = 1.0;
        protected double m_YOffset = 1.0;

		/**
		 * Zero until update copies the item's ratio, and onMeasure reads it, so a row measured
		 * before update gets zero height.
		 */
		protected float m_ContentHeightRatio;

		private static class Item extends ListViewAdapter.BaseDataType {

			public String m_Title;
			public float m_ContentHRatio;
			public String m_ImageURL;
            public double m_XOffset;
            public double m_YOffset;
            private JSONObject m_Param;

            public Item(String title, String imageURL, float contentHeightRatio, double xOffset, double yOffset, JSONObject param)
			{
				m_Title = title;
				m_ContentHRatio = contentHeightRatio;
				m_ImageURL = imageURL;
                m_XOffset = xOffset;
                m_YOffset = yOffset;
                m_Param = param;
			}

			@Override
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener) {
				return new ExploreTopPicksListHeadingView(context, listener, m_Param);
			}

			@Override
			public int getType() {
				return 3;
			}
		}

		public ExploreTopPicksListHeadingView(Context context, View.OnClickListener listener, JSONObject param) {
			super(context, listener);

            // Defaults apply per key, so param can override any subset of the three colours.
            int levelBackColor = -2548196;
            int levelValueTextColor = Color.WHITE;
            int levelTitleViewColor = -15132391;
            if (param != null) {

                if (param.has("headingLevelBackgroundColor")) {
                    levelBackColor = Utils.Colors.getColor(param.optString("headingLevelBackgroundColor"));
                }

                if (param.has("headingLevelTextColor")) {
                    levelValueTextColor = Utils.Colors.getColor(param.optString("headingLevelTextColor"));
                }

                if (param.has("headingTextColor")) {
                    levelTitleViewColor = Utils.Colors.getColor(param.optString("headingTextColor"));
                }
            }

			m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);
			m_LevelBack = Utils.Layer.create(this, levelBackColor);
			m_LevelValue = Utils.Label.create(this, "LEVEL", 20, levelValueTextColor, 6);
			m_TitleView = Utils.Label.create(this, "", 24, levelTitleViewColor, 20, true);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			// Height follows the inset image width. With a 1000 pixel row, gutters of 50 pixels
			// and a ratio of 0.396, (1000 - 100) x 0.396 = 356.4, which rounds to 356.
			int contentHeight = Math.round((contentWidth - outerGutterX * 2) * m_ContentHeightRatio);

			setMeasuredDimension(contentWidth, contentHeight);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			int outerGutterX = Screen.ddpX(m_OuterGutterX);

			x += outerGutterX;
			w = Math.max(w - outerGutterX * 2, 0);

			m_BackImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			m_BackImageView.layout(x, y, x + w, y + h);

            // The label position uses the full row size, gutters included. Offsets 0.4 and 0.22 on
            // a 1000 by 356 row put the box at 400, 78.
            x = (int)(contentWidth * m_XOffset);
            y = (int)(contentHeight * m_YOffset);

            // The title is measured against at most 55% of the row width.
            int maxTitleWidth = (int)(contentWidth * 0.55);

			int levelWidth = Screen.ddpX(65);
			int levelHeight = Screen.ddpY(30);

			m_LevelBack.layout(x, y, x + levelWidth, y + levelHeight);

			m_LevelValue.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int levelW = m_LevelValue.getMeasuredWidth();
			int levelH = m_LevelValue.getMeasuredHeight();
			// Centres the LEVEL text in the 65 by 30 box.
			int levelX = x + (levelWidth / 2 - levelW / 2);
			int levelY = y + (levelHeight / 2 - levelH / 2);

			m_LevelValue.layout(levelX, levelY, levelX + levelW, levelY + levelH);

			// The title starts 6 scaled units below the box, at the box's left edge.
			y += Screen.ddpY(6) + levelHeight;

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			int titleW = m_TitleView.getMeasuredWidth();
			int titleH = m_TitleView.getMeasuredHeight();

			m_TitleView.layout(x, y, x + titleW, y + titleH);
		}

		@Override
		public void update(ListViewAdapter.BaseDataType info) {

			Item item = (Item)info;

			// Each update overwrites the ratio, image, title and offsets, so no field from a
			// previous item survives.
			m_ContentHeightRatio = item.m_ContentHRatio;

			m_BackImageView.update(item.m_ImageURL);
			m_TitleView.setText(item.m_Title);

            m_XOffset = item.m_XOffset;
            m_YOffset = item.m_YOffset;
		}
	}

	/**
	 * Tappable entry row: a rounded panel with the POI name on the left and travel minutes and an
	 * arrow on the right. Its tag carries the POI for the panel's onClick.
	 */
	public static class ExploreTopPicksListEntryView extends ListViewAdapter.ListItemView {

		protected int m_TitleTextSize = 24;
		protected int m_OuterGutterX = 25;
		protected int m_InnerGutterX = 15;
		protected int m_ContentHeight = 60;

		protected RoundedRectControl m_BackPanel;
		protected TextView m_TitleView;
		protected TextView m_TimeView;
		protected ImageView m_ArrowView;

		private static class Item extends ListViewAdapter.BaseDataType {

			private POI m_POI;
			private LocalSearchResult m_Lsr;
            private JSONObject m_Param;

            public Item(POI poi, LocalSearchResult lsr, JSONObject param)
			{
				m_POI = poi;
				m_Lsr = lsr;
                m_Param = param;
			}

			@Override
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener) {
				return new ExploreTopPicksListEntryView(context, listener, m_Param);
			}

			@Override
			public int getType() {
				return 4;
			}
		}

		public ExploreTopPicksListEntryView(Context context, View.OnClickListener listener, JSONObject param) {
			super(context, listener);
			setOnClickListener(listener);

            int backPanelColor = -2548196;
            int titleViewColor = Color.WHITE;
            if (param != null) {

                if (param.has("listEntryBackgroundColor")) {
                    backPanelColor = Utils.Colors.getColor(param.optString("listEntryBackgroundColor"));
                }

                if (param.has("listEntryTitleColor")) {
                    titleViewColor = Utils.Colors.getColor(param.optString("listEntryTitleColor"));
                }
            }
			m_BackPanel = RoundedRectControl.create(this, 2, backPanelColor);
			m_TitleView = Utils.Label.create(this, "", m_TitleTextSize, titleViewColor, 6, true);
			m_TimeView = Utils.Label.create(this, "", 24, titleViewColor, 6);
			m_ArrowView = Utils.Icon.create(this, R.drawable.next_indicator_g_08x13);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

			// This row has a fixed height that does not depend on its width.
			int contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentHeight));

			setMeasuredDimension(contentWidth, contentHeight);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			int innerGutterX = Screen.ddpX(m_InnerGutterX);

			x += outerGutterX;
			w = Math.max(w - outerGutterX * 2, 0);

			m_BackPanel.layout(x, y, x + w, y + h);

			x += innerGutterX;

			m_ArrowView.measure(0, 0);
			int arrowW = m_ArrowView.getMeasuredWidth();
			int arrowH = m_ArrowView.getMeasuredHeight();

			// The arrow and the time are placed right to left from the panel's inner edge; x then
			// steps left past the time label.
			x = contentWidth - outerGutterX - innerGutterX - arrowW;
			y = contentHeight / 2 - arrowH / 2;
			m_ArrowView.layout(x, y, x + arrowW, y + arrowH);

			m_TimeView.measure(0, 0);
			int timeW = m_TimeView.getMeasuredWidth();
			int timeH = m_TimeView.getMeasuredHeight();

			x -= innerGutterX + timeW;
			y = contentHeight / 2 - timeH / 2;
			m_TimeView.layout(x, y, x + timeW, y + timeH);

			// The title gets what is left of the inset width after four inner gutters, the arrow
			// and the time.
			int maxTitleWidth = w - (innerGutterX * 4) - arrowW - timeW;

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);

			int titleW = m_TitleView.getMeasuredWidth();
			int titleH = m_TitleView.getMeasuredHeight();

			// The h > 0 test keeps the loop from running forever on a zero-height row, where no
			// text size could fit.
			if(titleH > h && h > 0)
			{
				while (titleH > h)
				{
					// Lowers the text size one step per pass until the title fits. m_TitleTextSize
					// keeps the lowered value, so later layouts of this row start from the smaller
					// size.
					Utils.Label.setTextSize(m_TitleView, m_TitleTextSize--);
					m_TitleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
					titleH = m_TitleView.getMeasuredHeight();
				}
			}

			x = outerGutterX + innerGutterX;
			y = contentHeight / 2 - titleH / 2;
			m_TitleView.layout(x, y, x + titleW, y + titleH);
		}

		@Override
		public void update(ListViewAdapter.BaseDataType info) {

			Item item = (Item)info;

			// getTime is divided by 60000 and truncated, so 150000 shows as "2 min" and anything
			// under 60000 as "0 min".
			int time = (int)(item.m_Lsr.getTime() / 60000L);
			m_TimeView.setText(time + " min");
			m_TitleView.setText(item.m_POI.getName());

			// onClick reads this tag to open navigation.
			setTag(item.m_POI);

			// Lays out again at once, because the width of the new time text changes the room left
			// for the title.
			doLayout();
		}
	}

	/**
	 * Image strip shown between entries and at the end of the list. Its height is the inset width
	 * times the item ratio: 0.055 between entries and 0.195 at the end.
	 */
	public static class ExploreTopPicksListSplitterView extends ListViewAdapter.ListItemView {

		protected int m_OuterGutterX = 25;
		protected float m_ContentHeightRatio;
		protected ImageControl m_BackImageView;

		private static class Item extends ListViewAdapter.BaseDataType {

			public String m_ImageURL;
			public float m_ContentHRatio;

			public Item(String imageURL, float contentRatio)
			{
				m_ImageURL = imageURL;
				m_ContentHRatio = contentRatio;
			}

			@Override
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener) {
				return new ExploreTopPicksListSplitterView(context, listener);
			}

			@Override
			public int getType() {
				return 5;
			}
		}

		public ExploreTopPicksListSplitterView(Context context, View.OnClickListener listner) {
			super(context);

			m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);
			setOnClickListener(listner);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			// For example, 900 inset pixels x 0.055 = 49.5, which Math.round turns into 50.
			int contentHeight = Math.round((contentWidth - outerGutterX * 2) * m_ContentHeightRatio);

			setMeasuredDimension(contentWidth, contentHeight);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			int outerGutterX = Screen.ddpX(m_OuterGutterX);

			w -= outerGutterX * 2;
			x += outerGutterX;

			m_BackImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			m_BackImageView.layout(x, y, x + w, y + h);
		}

		@Override
		public void update(ListViewAdapter.BaseDataType info) {
			Item item = (Item)info;
			// The ratio must be set before measuring; until then it is 0 and the row has no
			// height.
			m_ContentHeightRatio = item.m_ContentHRatio;

			m_BackImageView.update(item.m_ImageURL);
		}
	}
}
