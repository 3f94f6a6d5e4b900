/*
 * Shows a game's drives as a scrolling list grouped under quarter headings, where one drive at a
 * time can be expanded to show its plays. activate registers a Game listener and calls loadDrives.
 * DrivesRequest fetches the drive summary, which is stored in m_Drives; doUpdate then rebuilds
 * every row, or doNoData shows a placeholder row when there are no drives or the fetch fails.
 * Clicking a drive header fetches that drive's plays through openDrive and DriveRequest, and the
 * response is stored in m_OpenDrive before another rebuild; clicking a play opens a video popup.
 * The scroll listener remembers the top drive or play row, so that a rebuild can return the list
 * to it.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.RoundedCornerControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vngamecenter.R;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vnshared.data.events.Events;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel is handed to every DisplayDataList it builds. onClick reads the tag that
 * DriveHeaderListItemView and DriveListItemView set in update, which is either a Game.Drive or a
 * Game.Play.
 */
public class GameCenterPlayByPlayPanel extends ContentPanel implements View.OnClickListener
{
	// The list view and adaptor
	protected ListViewAdapter m_ListAdaptor;
	/**
	 * The only content under the header bar; doLayout gives it all the height the header leaves
	 * over.
	 */
	protected ListView m_ListView;

	// The game/play data
	protected Game.Drives m_Drives;

	// Requests to load the data
	protected DrivesRequest m_DrivesRequest;
	/**
	 * At most one of each request is kept. Starting a new one cancels the old one first, so a
	 * stale response cannot overwrite newer state, and deactivate cancels both.
	 */
	protected DriveRequest  m_DriveRequest;

	// The drive opened or closed
	protected Game.Drive m_OpenDrive;

	// The drives summary the open drive was last reloaded for
	protected Game.Drives m_OpenDriveCheckedDrives;

	/**
	 * Stays true until openDrive first runs. openDrive clears it before it sends its request, so
	 * the first doUpdate auto-opens only the first drive in m_Drives; on the following loop passes
	 * the flag is already false.
	 */
	protected boolean m_FirstTime = true;

	/**
	 * Holds either a DriveListItemView.Item or a DriveHeaderListItemView.Item, captured when
	 * scrolling stops. scrollToLastItem uses it once and then clears it.
	 */
	protected Object m_LastVisible;

	/** The game data events */
	Game.Listener m_GameDataListner = new Game.Listener()
	{
		@Override
		public void onGameChanged()
		{
			// A game change can mean a different game, so the whole drive summary is fetched again
			// rather than only rebuilt.
			loadDrives();
		}

		@Override
		public void onDrivesChanged()
		{
			// Rebuilds the rows from the m_Drives and m_OpenDrive already held, without any
			// network request.
			doUpdate();
		}
	};



	/** The static builder for the panel */
	static public ContentPanel create(Context context, Object data)
	{
		// Picks the panel type from the loaded game: the event type "nhl" gets the periodic-score
		// panel, and every other type gets this play-by-play panel.
		ContentPanel contentPanel = null;

		// Get the game currently loaded.
		Game.GameInfo info = Game.getInstance().getGameInfo();

		if (info != null)
		{
			switch (info.getEventType())
			{
				case "nhl":
					contentPanel = new GameCenterPeriodicPanel(context);
					break;

				default:
					contentPanel = new GameCenterPlayByPlayPanel(context);
					break;
			}
		}

		// If we have no game info... always assume periodic scores.
		if (contentPanel == null && info == null)
		{
			// Reached only when there is no game info, because any non-null info has already set a
			// panel in the switch.
			contentPanel = new GameCenterPeriodicPanel(context);
		}

		// If there is data and title data...
		if (contentPanel!= null && data != null && data instanceof JSONObject)
		{
			// The optional header_title key in the data overrides the title set in the
			// constructor; when the key is absent the configured title stays.
			String headerTitle = Utils.JSON.optString((JSONObject) data, "header_title", null);

			if (headerTitle != null)
			{
				contentPanel.getHeaderBar().getTitleView().setText(headerTitle);
			}
		}
		return contentPanel;
	}

	public GameCenterPlayByPlayPanel(Context context)
	{
		super(context);

		// Each rebuild replaces this adapter's contents through Update; the row items in this file
		// report view types 2 to 5.
		m_ListAdaptor = new ListViewAdapter(context, 6);
		// The title comes from the UI config key panel_title_game_center_play_by_play and falls
		// back to "Play by Play".
		m_HeaderBar = ContentPanel.HeaderBar.create(this, UIConfigs.getInstance().getConfig().getContentString("panel_title_game_center_play_by_play", "Play by Play"));
		m_ListView = new ListView(context);

		m_ListView.setBackgroundColor(m_BackgroundColor);
		m_ListView.setAdapter(m_ListAdaptor);
		m_ListView.setDividerHeight(0);
		// Tracks the top drive row after each scroll, so that doUpdate can keep the user's place
		// when the rows are rebuilt.
		m_ListView.setOnScrollListener(new DrivesScrollListener());
		addView(m_ListView);
	}

	/** Scroll listener */
	public class DrivesScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Acts only once scrolling has settled, so that fling frames do not overwrite the
			// saved row.
			if (scrollState == SCROLL_STATE_IDLE)
			{
				int firstVisibleRow = m_ListView.getFirstVisiblePosition();
				int lastVisibleRow = m_ListView.getLastVisiblePosition();

				// Scans the visible rows from the top and keeps the first drive header or play
				// row. Spacing, heading and placeholder rows are skipped. For example, if rows 3
				// to 9 are visible and row 3 is a quarter heading, row 4 is spacing and row 5 is a
				// drive header, then row 5 is kept. If no such row is visible, the previous value
				// stays.
				for (int i = firstVisibleRow; i <= lastVisibleRow; i++)
				{
					Object obj = m_ListView.getItemAtPosition(i);

					if (obj != null)
					{
						boolean l_isDriveItem = obj instanceof DriveListItemView.Item;
						boolean l_IsDriveHeaderItem = obj instanceof DriveHeaderListItemView.Item;

						if (l_isDriveItem || l_IsDriveHeaderItem)
						{
							GameCenterPlayByPlayPanel.this.m_LastVisible = obj;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	}


	/** Do the panel layout */
	protected void doLayout(int screenWidth, int screenHeight)
	{
		// The vertical layout settings
		int contentTop = 0;
		int contentLeft = 0;
		int contentWidth = screenWidth;
		int contentHeight = screenHeight;

		// The header height is held in design units and converted to pixels by Screen.ddpY; the
		// list starts directly below it.
		int titleH = Screen.ddpY(m_HeaderBar.m_ContentHeight);

		m_HeaderBar.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + titleH);
		contentTop += titleH;
		// Clamped so that a screen shorter than the header gives the list zero height instead of a
		// negative one.
		contentHeight = Math.max(contentHeight - titleH, 0);

		// The list is measured to the exact width, with the leftover height as an upper bound, and
		// then laid out to fill that space.
		m_ListView.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
		m_ListView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
	}


	public void activate()
	{
		super.activate();
		// The listener is registered before the first load, so a game change that arrives during
		// the fetch still triggers a reload.
		Game.getInstance().addListener(m_GameDataListner);
		loadDrives();
	}

	public void deactivate()
	{
		super.deactivate();
		// Cancelling both requests stops their callbacks from touching the panel after it is
		// deactivated, because Volley does not deliver responses for requests that have been
		// cancelled.
		Game.getInstance().removeListener(m_GameDataListner);

		if (m_DrivesRequest != null)
			m_DrivesRequest.cancel();
		if (m_DriveRequest != null)
			m_DriveRequest.cancel();
	}

	public void onResume()
	{
		super.onResume();
		// Fetches again on resume, because plays may have been added while the panel was in the
		// background.
		loadDrives();
	}

	protected void doNoData()
	{
		String text = null;
		// Both config lookups are null-checked here, so the placeholder still appears without a
		// loaded config.
		if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null)
		{
			UIConfig config = UIConfigs.getInstance().getConfig();
			text = config.getContentString("plays_not_available_yet");
		}
		ListViewAdapter.DisplayDataList itemList = new ListViewAdapter.DisplayDataList(this);

		// Add the spacing and the message.
		itemList.add(new ListViewAdapter.SpacingListItemView.Item(25));
		// The message is the configured plays_not_available_yet text, or a fixed English sentence
		// when that key yields null.
		itemList.add(new ErrorListItemView.Item(text != null ? text : "Plays will appear here when the game begins."));

		// This replaces every existing row, so drive rows that were on screen before a failed
		// fetch disappear as well.
		m_ListAdaptor.Update(itemList);
		doLayout();
	}

	/** Load the drives */
	void loadDrives()
	{
		// Only the newest summary request may deliver; a reload that starts while another is in
		// flight drops the older one.
		if (m_DrivesRequest != null)
			m_DrivesRequest.cancel();

		m_DrivesRequest = new DrivesRequest(new Response.Listener<Game.Drives>()
		{
			@Override
			public void onResponse(Game.Drives data)
			{
				// m_Drives is replaced with a new object on each successful response. doUpdate
				// relies on this when it compares the object with m_OpenDriveCheckedDrives.
				m_Drives = data;

				// Show the drives if there are any.
				if (m_Drives.size() > 0)
				{
					doUpdate();
				}
				else
				{
					doNoData();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				// The request reference is dropped and the placeholder is shown, but m_Drives
				// keeps the last good summary, so a later onDrivesChanged rebuild still has those
				// drives to draw.
				m_DrivesRequest = null;
				doNoData();
			}
		});

		// Now add the requests.
		Requests.getInstance().getQueue().add(m_DrivesRequest);
	}


	/** Open the drive details */
	private void openDrive(Game.Drive drive)
	{
		// Done this at least once;
		m_FirstTime = false;

		// Kill the current drive request.
		if (m_DriveRequest != null)
			m_DriveRequest.cancel();

		// Each drive supplies its own detail URL. The response holds the drive with its plays and
		// becomes m_OpenDrive, and doUpdate matches it to summary rows by guid.
		m_DriveRequest = new DriveRequest(drive.getUrl(), new Response.Listener<Game.Drive>()
		{
			@Override
			public void onResponse(Game.Drive data)
			{
				m_OpenDrive = data;
				doUpdate();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				// On failure no drive counts as open. No rebuild is triggered here, so the rows
				// keep their current state until the next doUpdate.
				m_DriveRequest = null;
				m_OpenDrive = null;
			}
		});

		// Now add the requests.
		Requests.getInstance().getQueue().add(m_DriveRequest);
	}

	/**
	 * Maps quarters 1 to 4 and the first two overtimes to heading text; any other value, such as
	 * 7, gives an empty heading.
	 */
	private static String formatQuarter(int quarter)
	{
		String val = "";

		switch(quarter)
		{
			case 1:
				val = "1ST QUARTER";
				break;
			case 2:
				val = "2ND QUARTER";
				break;
			case 3:
				val = "3RD QUARTER";
				break;
			case 4:
				val = "4TH QUARTER";
				break;
			case 5:
				val = "OVERTIME";
				break;
			case 6:
				val = "DOUBLE OVERTIME";
				break;
		}
		return val;
	}


	/** Handle click events */
	@Override
	public void onClick(View sender)
	{
		// The tag is set in each row view's update: header rows carry their Game.Drive and play
		// rows carry their Game.Play. Spacing and heading rows set no tag and are ignored.
		Object tag = sender.getTag();

		if (tag != null)
		{
			if (tag instanceof Game.Drive)
			{
				// Clears the saved scroll row, so that the rebuild after this click does not jump
				// the list back to where scrolling last stopped.
				m_LastVisible = null;

				Game.Drive drive = (Game.Drive) tag;

				// If this drive is open... close it.
				if (m_OpenDrive != null && m_OpenDrive.getGuid().compareToIgnoreCase(drive.getGuid()) == 0)
				{
					// Closing needs no network request; the drive collapses as soon as m_OpenDrive
					// is null and the rows are rebuilt.
					m_OpenDrive = null;
					doUpdate();
				}

				// Otherwise open the drive.
				else
				{
					// Opening is asynchronous: the header shows as expanded only when the
					// DriveRequest response arrives and calls doUpdate.
					openDrive(drive);
				}
			}

			// Open up the play view.
			else if (tag instanceof Game.Play)
			{
				// A play row opens a video popup for that play on top of this panel.
				GameCenterVideoPanel videoPanel = new GameCenterVideoPanel(getContext(), (Game.Play) tag);
				showPopupPanel(videoPanel);
			}
		}
	}


	/** Merge the drive records */
	protected void doUpdate()
	{
		// -1 matches no real quarter, so the first drive always gets a heading.
		int quarter = -1;
		// Rows are rebuilt from scratch on every call. Drive and play rows are recreated, which is
		// why the scroll position is later matched by guid and not by object identity.
		ListViewAdapter.DisplayDataList l_dataList = new ListViewAdapter.DisplayDataList(this);

		if (m_Drives != null)
		{
			boolean l_isOpen;

			for (Game.Drive drive : m_Drives)
			{
				// On the first pass this opens only the first drive, because openDrive clears
				// m_FirstTime at once.
				if (m_FirstTime)
				{
					openDrive(drive);
				}

				l_isOpen = false;
				if (m_OpenDrive != null)
				{
					// Guids are compared case-insensitively, matching the same test in onClick.
					if (m_OpenDrive.getGuid().compareToIgnoreCase(drive.getGuid()) == 0)
						l_isOpen = true;
				}

				// A heading is emitted whenever a drive's end quarter differs from the previous
				// drive's. For example, drives ending in quarters 1, 1, 2 give headings before the
				// first and third drives; an order of 1, 2, 1 would repeat the quarter 1 heading.
				if (drive.getEndQuarter() != quarter)
				{
					quarter = drive.getEndQuarter();
					l_dataList.add(new ListViewAdapter.SpacingListItemView.Item(25));
					l_dataList.add(new HeadingListItemView.Item(formatQuarter(quarter)));
				}
				l_dataList.add(new ListViewAdapter.SpacingListItemView.Item(10));
				l_dataList.add(new DriveHeaderListItemView.Item(drive, l_isOpen));

				if (l_isOpen)
				{
					// The play count differs from the loaded drive, reload it.
					if (drive.getPlayCount() != m_OpenDrive.getPlayCount() && m_OpenDriveCheckedDrives != m_Drives)
					{
						// The mismatch check runs only once for each summary object. Without this
						// guard, a detail whose play count never matches the summary would reload
						// on every rebuild, because each DriveRequest response calls doUpdate
						// again. The return leaves the list as it is until that response arrives.
						m_OpenDriveCheckedDrives = m_Drives;
						openDrive(drive);
						return;
					}

					DriveListItemView.Item item = null;

					// Get the team with possession.
					Events.Team team;

					// Play titles are tinted in the color of the team with possession, the same
					// team whose logo and color the drive header shows.
					if (drive.getHomePosession())
					{
						team = Game.getInstance().getHomeTeam();
					}
					else
					{
						team = Game.getInstance().getVisitingTeam();
					}

					for (Game.Play play : m_OpenDrive.getPlays())
					{
						// A 3-unit gap goes between consecutive plays but not before the first
						// one, so the first play sits directly under its header.
						if (item != null)
						{
							l_dataList.add(new ListViewAdapter.SpacingListItemView.Item(3));
						}
						// Falls back to black when the game has no team object for that side.
						int color = team != null ? team.getColor() : Color.BLACK;
						item = new DriveListItemView.Item(play, color, false);
						l_dataList.add(item);
					}


					if (item != null)
					{
						// Only the last play rounds its bottom corners, closing the card that the
						// expanded header began with TOP rounding. An open drive with no plays
						// leaves item null, so nothing is marked.
						item.m_Last = true;
					}
				}
			}

			// A trailing gap after the last drive, added only when drives exist.
			l_dataList.add(new ListViewAdapter.SpacingListItemView.Item(25));
		}

		m_ListAdaptor.Update(l_dataList);
		doLayout();
		// Runs after the adapter update, so that the saved row is looked up in the new rows.
		scrollToLastItem();
	}

	private void scrollToLastItem()
	{
		if (m_LastVisible != null)
		{
			int l_Position = getPositionOfLastItem();
			// The position comes from a guid search over the new rows and is -1 when the saved row
			// is no longer present.
			m_ListView.setSelection(l_Position);

			// Cleared so that each captured position is restored only once, not on every later
			// rebuild.
			m_LastVisible = null;
		}
	}

	/**
	 * Finds the new row that shows the same play or drive as m_LastVisible. A saved play row
	 * matches only play rows by play guid, and a saved header matches only header rows by drive
	 * guid. Any exception thrown during the search, such as one from a null guid, is caught and
	 * the method returns -1.
	 */
	private int getPositionOfLastItem()
	{
		int l_ReturnValue = -1;

		try {
			boolean l_IsDriveItem;
			boolean l_IsDriveHeaderItem;
			boolean l_IsCurrentDriveItem;
			boolean l_IsCurrentDriveHeaderItem;
			Object l_Item;

			l_IsDriveItem = m_LastVisible instanceof DriveListItemView.Item;
			l_IsDriveHeaderItem = m_LastVisible instanceof DriveHeaderListItemView.Item;

			for( int i = 0; i < m_ListAdaptor.getCount(); i++ )
			{
				l_Item = m_ListAdaptor.getItem(i);

				l_IsCurrentDriveItem = l_Item instanceof DriveListItemView.Item;

				if( l_IsCurrentDriveItem && l_IsDriveItem)
				{
					DriveListItemView.Item l_Drive = (DriveListItemView.Item) l_Item;
					DriveListItemView.Item l_PreviousDrive = (DriveListItemView.Item) m_LastVisible;

					if( l_Drive.m_Play.getGuid().equals(l_PreviousDrive.m_Play.getGuid()) )
					{
						l_ReturnValue = i;
						break;
					}
				}

				l_IsCurrentDriveHeaderItem = l_Item instanceof DriveHeaderListItemView.Item;

				if( l_IsCurrentDriveHeaderItem && l_IsDriveHeaderItem)
				{
					DriveHeaderListItemView.Item l_Drive = (DriveHeaderListItemView.Item) l_Item;
					DriveHeaderListItemView.Item l_PreviousDrive = (DriveHeaderListItemView.Item) m_LastVisible;

					if( l_Drive.m_Drive.getGuid().equals(l_PreviousDrive.m_Drive.getGuid()) )
					{
						l_ReturnValue = i;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{

		}

		return l_ReturnValue;
	}


	/**
	 * A quarter heading row whose height is set by its text.
	 */
	public static class HeadingListItemView extends ListViewAdapter.ListItemView
	{
		/**
		 * Gutters are in design units and converted by Screen.ddpX. Each side loses both the
		 * outside and the outer gutter.
		 */
		protected int m_OutsideGutterX = 10;
		protected int m_OuterGutterX = 10;
		protected TextView m_TitleView;

		public HeadingListItemView(Context context)
		{
			super(context);
			m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xff191919, 33);
		}

		public void update(ListViewAdapter.BaseDataType baseData)
		{
			// Data of any other row type is ignored and the old text stays.
			if (baseData != null && baseData instanceof Item)
			{
				Item l_item = (Item) baseData;
				m_TitleView.setText(l_item.m_Text);
			}
		}

		/** Measure the height */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The content width is the width
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

			// For example, if ddpX(10) gives 20 pixels, a 400-pixel row leaves 400 − 40 − 40 = 320
			// pixels for the title; a negative result is clamped to 0.
			int titleWidth = contentWidth - (Screen.ddpX(m_OuterGutterX) * 2) - (Screen.ddpX(m_OutsideGutterX) * 2);
			titleWidth = Math.max(titleWidth, 0);
			// A height spec of 0 is UNSPECIFIED, so the label chooses its own height, and that
			// height becomes the row height.
			m_TitleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), 0);
			int contentHeight = m_TitleView.getMeasuredHeight();

			setMeasuredDimension(contentWidth, contentHeight);
		}

		/** Do the panel layout */
		protected void doLayout(int screenWidth, int screenHeight)
		{
			// The vertical layout settings
			int contentTop = 0;
			int contentLeft = 0;
			int contentWidth = screenWidth;
			int contentHeight = screenHeight;

			int outsideGutterX = Screen.ddpX(m_OutsideGutterX);
			int outerGutterX = Screen.ddpX(m_OuterGutterX);

			contentLeft += outsideGutterX + outerGutterX;

			contentWidth = contentWidth - (outerGutterX * 2) - (outsideGutterX * 2);
			contentWidth = Math.max(contentWidth, 0);

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), 0);

			int titleSize = m_TitleView.getMeasuredHeight();

			// Centers the title vertically in whatever height the list gives the row.
			contentTop += (contentHeight - titleSize) / 2;

			m_TitleView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + titleSize);
		}



		/** Thin items */
		public static class Item extends ListViewAdapter.BaseDataType
		{
			public String m_Text;

			public Item(String text)
			{
				m_Text = text;
			}

			/** Create a view */
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listner)
			{
				return new HeadingListItemView(context);
			}

			/** Get the type */
			public int getType()
			{
				// Distinct from the 3, 4 and 5 returned by the other row items in this file.
				return 2;
			}
		}
	}


	/** The row display */
	public static class DriveHeaderListItemView extends ListViewAdapter.ListItemView
	{
		protected RoundedCornerControl m_BackPanel;
		protected ImageControl m_IconViewTeam;
		protected TextView m_TitleView;
		protected TextView m_DescriptionView;
		protected ImageView m_IconViewPlusMinus;
		protected int m_BackPanelRadius = 5;

		protected int m_OutsideGutterX = 10;
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		/** Base Constructor */
		public DriveHeaderListItemView(Context context, View.OnClickListener listener)
		{
			super(context, 100);
			// Clicks go to the given listener. The panel's onClick then reads the drive that
			// update stores as the tag.
			setOnClickListener(listener);
			m_BackPanel = RoundedCornerControl.create(this, m_BackPanelRadius, Color.TRANSPARENT);
			m_IconViewTeam = ImageControl.create(this);
			m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, Color.WHITE, 6, Gravity.CENTER, true);
			// The description starts transparent; update gives it a visible color every time.
			m_DescriptionView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, Color.TRANSPARENT, 6, Gravity.CENTER, true);
			m_IconViewPlusMinus = com.cynetor.vncoreui.utils.Utils.Icon.create(this);
		}

		public void update(ListViewAdapter.BaseDataType baseData)
		{
			if (baseData != null && baseData instanceof DriveHeaderListItemView.Item)
			{
				DriveHeaderListItemView.Item data = (DriveHeaderListItemView.Item) baseData;

				Game.Drive drive = data.m_Drive;

				int backColor;
				int descriptionColor;
				Events.Team team;

				// The logo, color and abbreviation shown all come from the team that has
				// possession in this drive.
				if (drive.getHomePosession())
				{
					team = Game.getInstance().getHomeTeam();
				}
				else
				{
					team = Game.getInstance().getVisitingTeam();
				}

				// If the item is expanded set the back color, title, and description colors.
				if (data.m_Expanded)
				{
					// Expanded headers take the possession team's color, or black when that team
					// is unknown; collapsed headers use a fixed dark fill with a gray description.
					if (team != null)
					{
						backColor = team.getColor();
					}
					else
					{
						backColor = Color.BLACK;
					}

					descriptionColor = Color.WHITE;
				}
				else
				{
					backColor = 0xff1d1f21;
					descriptionColor = 0xff7f7f7f;
				}

				m_BackPanel.setBackColor(backColor);
				// Expanded headers round only the top, so that they join the play rows below into
				// one card whose last row rounds the bottom.
				m_BackPanel.setCorners(data.m_Expanded ? RoundedCornerControl.Rounding.TOP : RoundedCornerControl.Rounding.ALL);

				m_IconViewTeam.update(team == null ? null : team.getLogoIconUrl());
				m_TitleView.setText(Html.fromHtml(String.format("<b>%s</b> %s", drive.getTitle(), drive.getTimeOfPosession())));
				// For example, abbreviation XYZ, 8 plays and 62 yards render as "XYZ: 8 Plays | 62
				// Yards" with the first part in bold. With no team, the text starts with a lone
				// colon.
				m_DescriptionView.setText(Html.fromHtml(String.format("<b>%s:</b> %d Plays | %d Yards", team == null ?  "" : team.getAbbreviation(), drive.getPlayCount(), drive.getYards())));
				m_DescriptionView.setTextColor(descriptionColor);
				// The icon resource switches with m_Expanded each time the row is bound.
				m_IconViewPlusMinus.setImageResource(data.m_Expanded ? R.drawable.game_drive_icon_collapsed_g_44x44 : R.drawable.game_drive_icon_expanded_g_44x44);
				// This tag is what onClick compares with m_OpenDrive to decide whether to open or
				// close the drive.
				setTag(drive);
			}
		}


		/** The layout */
		protected void doLayout(int screenWidth, int screenHeight)
		{
			// The vertical layout settings
			int contentTop = 0;
			int contentLeft = 0;
			int contentWidth = screenWidth;
			int contentHeight = screenHeight;

			int outsideGutterX = Screen.ddpX(m_OutsideGutterX);

			contentLeft += outsideGutterX;
			contentWidth = Math.max(contentWidth - (outsideGutterX * 2), 0);
			// The background fills the row height, inset by the outside gutter on both sides.
			m_BackPanel.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			int innerGutterX = Screen.ddpX(m_InnerGutterX);

			contentWidth -= (outerGutterX * 2);
			contentLeft += outerGutterX;

			// The left Icon
			int iconSize = (int) (contentHeight * 0.65);
			// The team logo is a square 65% of the row height. For example, a 100-pixel row gives
			// a 65-pixel logo placed at y = (100 − 65) / 2 = 17.
			m_IconViewTeam.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
			int iconH = m_IconViewTeam.getMeasuredHeight();
			int iconW = m_IconViewTeam.getMeasuredWidth();
			int iconX = contentLeft;
			int iconY = contentTop + ((contentHeight - iconH) / 2);
			m_IconViewTeam.layout(iconX, iconY, iconX + iconW, iconY + iconH);

			// The right expand/collapse icon
			m_IconViewPlusMinus.measure(0, 0);
			// Measured with UNSPECIFIED specs, so the expand icon keeps its natural size.
			int iconPHeight = m_IconViewPlusMinus.getMeasuredHeight();
			int iconPWidth = m_IconViewPlusMinus.getMeasuredWidth();
			int iconPY = contentTop + ((contentHeight - iconPHeight) / 2);

			// Move the title to the inside gutter
			contentLeft += iconW + innerGutterX;
			// The text column is what is left after the logo, the expand icon and one inner
			// gutter. For example, 300 − 65 − 44 − 30 = 161 pixels, and it is clamped at 0.
			contentWidth = Math.max(contentWidth - iconW - iconPWidth - innerGutterX, 0);

			// The title
			m_TitleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
			int titleH = m_TitleView.getMeasuredHeight();

			// The title
			int titleY = contentTop + innerGutterX;
			// The title sits one inner gutter below the top edge, not centered.
			m_TitleView.layout(contentLeft, titleY, contentLeft + contentWidth, titleY + titleH);

			// contentTop is still 0 here, so this places the description right under the title.
			contentTop += titleY + titleH;

			// The description
			m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
			int descriptionH = m_DescriptionView.getMeasuredHeight();
			m_DescriptionView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + descriptionH);

			contentLeft += contentWidth;
			// The expand icon goes to the right of the text column and is centered vertically.
			m_IconViewPlusMinus.layout(contentLeft, iconPY, contentLeft + iconPWidth, iconPY + iconPHeight);
		}


		/** Thin items */
		public static class Item extends ListViewAdapter.BaseDataType
		{
			public Game.Drive m_Drive;
			public boolean  	m_Expanded;

			public Item(Game.Drive drive, boolean expanded)
			{
				m_Drive = drive;
				m_Expanded = expanded;
			}

			/** Create a view */
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listner)
			{
				return new DriveHeaderListItemView(context, listner);
			}

			/** Get the type */
			public int getType()
			{
				return 3;
			}
		}
	}



	/** The view of the plays */
	public static class DriveListItemView extends ListViewAdapter.ListItemView
	{
		protected RoundedCornerControl m_BackPanel;
		protected ImageView  m_IconViewPlay;
		protected TextView m_TitleView;
		protected TextView m_DownAndDistanceView;
		protected TextView m_DescriptionView;

		protected int m_BackPanelRadius = 5;

		protected int m_OutsideGutterX = 10;
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		/** Base Constructor */
		public DriveListItemView(Context context, View.OnClickListener listner)
		{
			super(context, 180);
			setOnClickListener(listner);
			// A white card background. Its corners are chosen in update from m_Last.
			m_BackPanel = RoundedCornerControl.create(this, m_BackPanelRadius, Color.WHITE);
			m_IconViewPlay = com.cynetor.vncoreui.utils.Utils.Icon.create(this, R.drawable.game_play_icon_g_45x45);
			// The red title color is only the initial value; update replaces it with the
			// possession team's color.
			m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xffaa0000, 6);
			m_DownAndDistanceView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xff595959, 6);
			m_DescriptionView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, 0xff7f7f7f, 6, true);
		}


		public void update(ListViewAdapter.BaseDataType baseData)
		{
			if (baseData != null && baseData instanceof DriveListItemView.Item)
			{
				DriveListItemView.Item data = (DriveListItemView.Item) baseData;
				Game.Play play = data.m_Play;

				// Middle plays are square, and only the last play rounds its bottom, closing the
				// card that the expanded header opens.
				m_BackPanel.setCorners(data.m_Last ? RoundedCornerControl.Rounding.BOTTOM : RoundedCornerControl.Rounding.NONE);
				m_TitleView.setText(play.getTitle());

				// Both parts present gives, for example, "3rd & 5 at XYZ 30". If one part is
				// empty, plain concatenation shows only the other one, and if both are empty the
				// line is blank.
				if (play.getDown().length() > 0 && play.getYardline().length() > 0)
				{
					m_DownAndDistanceView.setText(String.format("%s at %s", play.getDown(), play.getYardline()));
				}
				else
				{
					m_DownAndDistanceView.setText(String.format("%s%s", play.getDown(), play.getYardline()));
				}

				m_TitleView.setTextColor(data.m_Color);

				// Falls back to the raw description when the formatted one is null or empty.
				String text = play.getDescription();
				if (text == null || text.length() == 0)
				{
					text = play.getRawDescription();
				}

				m_DescriptionView.setText(text);
				// The play tag is what onClick uses to open the video popup.
				setTag(play);
			}
		}


		/** The layout */
		protected void doLayout(int screenWidth, int screenHeight)
		{
			// The vertical layout settings
			int contentTop = 0;
			int contentLeft = 0;
			int contentWidth = screenWidth;
			int contentHeight = screenHeight;

			int outsideGutterX = Screen.ddpX(m_OutsideGutterX);

			contentLeft += outsideGutterX;
			contentWidth = Math.max(contentWidth - (outsideGutterX * 2), 0);
			m_BackPanel.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			int innerGutterX = Screen.ddpX(m_InnerGutterX);

			contentLeft += outerGutterX;
			contentWidth -= (outerGutterX * 2);

			// The left icon
			m_IconViewPlay.measure(0, 0);
			// The play icon keeps its natural size and is centered vertically at the left.
			int iconH = m_IconViewPlay.getMeasuredHeight();
			int iconW = m_IconViewPlay.getMeasuredWidth();
			int iconX = contentLeft;
			int iconY = contentTop + ((contentHeight - iconH) / 2);
			m_IconViewPlay.layout(iconX, iconY, iconX + iconW, iconY + iconH);

			// Move the title to the inside gutter
			contentLeft += iconW + innerGutterX;
			// The text column is what remains after the icon and one inner gutter, clamped at 0.
			contentWidth = Math.max(contentWidth - iconW - innerGutterX, 0);

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), 0);
			int titleH = m_TitleView.getMeasuredHeight();
			int titleW = m_TitleView.getMeasuredWidth();

			m_DownAndDistanceView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), 0);
			int downH = m_DownAndDistanceView.getMeasuredHeight();
			int downW = m_DownAndDistanceView.getMeasuredWidth();
			int downX = contentLeft;

			m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), 0);
			int descriptionH = m_DescriptionView.getMeasuredHeight();

			// Title and down-and-distance share one line when both fit with a gutter between them.
			// For example, 120 + 30 + 140 = 290 fits in 300, but a 160-pixel title would not.
			boolean singleLine = (titleW + innerGutterX + downW) <= contentWidth;

			if (singleLine)
			{
				// On one line, the down text shares the title's line, so only the title and
				// description heights are centered.
				contentTop += Math.max(0, (contentHeight - titleH - descriptionH) / 2);

				// Only do if on a single line
				downX += titleW + innerGutterX;
			}
			else
			{
				contentTop += Math.max(0, (contentHeight - titleH - downH - descriptionH) / 2);
			}

			// The title
			m_TitleView.layout(contentLeft, contentTop, contentLeft + titleW, contentTop + titleH);

			// On two lines, the down-and-distance text starts under the title.
			if (!singleLine)
				contentTop += titleH;

			m_DownAndDistanceView.layout(downX, contentTop, downX + downW, contentTop + downH);
			// The description always starts below the down-and-distance text.
			contentTop += downH;

			// The description
			m_DescriptionView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + descriptionH);
		}


		/** Thin items */
		private static class Item extends ListViewAdapter.BaseDataType
		{
			/**
			 * m_Last is set by doUpdate after construction, on the final play of the open drive
			 * only.
			 */
			public Game.Play  m_Play;
			public boolean  m_Last;
			public int      m_Color;

			public Item(Game.Play play, int color, boolean last)
			{
				m_Play = play;
				m_Last = last;
				m_Color = color;
			}

			/**
			 * Create
			 */
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listner)
			{
				return new DriveListItemView(context, listner);
			}

			/**
			 * Get Type
			 */
			public int getType()
			{
				// Distinct from the 2, 3 and 5 returned by the other row items in this file.
				return 4;
			}
		}
	}


	// Network functions ----------------------------------------------- /

	/**
	 * Server Request Drives
	 */
	public static class DrivesRequest extends OAuthJsonRequest<Game.Drives>
	{
		public DrivesRequest(Response.Listener<Game.Drives> listener, Response.ErrorListener errorListener)
		{
			// A GET with no body to the summary URL from Game.Drives, authorised through the
			// user's app auth provider.
			super(Method.GET, Game.Drives.getUrl(), null, User.getInstance().getAppAuthProvider(), listener, errorListener);
		}

		/**
		 * Define this is needed to parse the JSON data.
		 */
		@Override
		protected Response<Game.Drives> parseNetworkResponse(NetworkResponse response)
		{
			Response<Game.Drives> data;
			try
			{
				// Volley calls this off the main thread. The parsed Drives object and the cache
				// headers derived from the response are returned together.
				data = Response.success(new Game.Drives(parseResponseJsonObject(response)), HttpHeaderParser.parseCacheHeaders(response));
			}
			catch (UnsupportedEncodingException e)
			{
				// Decoding and JSON failures become ParseError and reach the error listener, which
				// in this panel shows the placeholder row.
				data = Response.error(new ParseError(e));
			}
			catch (JSONException je)
			{
				data = Response.error(new ParseError(je));
			}
			return data;
		}
	}

	/**
	 * Server Request Drive
	 */
	public static class DriveRequest extends OAuthJsonRequest<Game.Drive>
	{
		public DriveRequest(String url, Response.Listener<Game.Drive> listener, Response.ErrorListener errorListener)
		{
			// The URL comes from the summary drive, so each drive's detail is fetched from its own
			// address.
			super(Method.GET, url, null, User.getInstance().getAppAuthProvider(), listener, errorListener);
		}

		/**
		 * Define this is needed to parse the JSON data.
		 */
		@Override
		protected Response<Game.Drive> parseNetworkResponse(NetworkResponse response)
		{
			Response<Game.Drive> data;
			try
			{
				// A successful parse yields a Game.Drive holding the plays, which becomes
				// m_OpenDrive in the panel.
				data = Response.success(new Game.Drive(parseResponseJsonObject(response)), HttpHeaderParser.parseCacheHeaders(response));
			}
			catch (UnsupportedEncodingException e)
			{
				data = Response.error(new ParseError(e));
			}
			catch (JSONException je)
			{
				data = Response.error(new ParseError(je));
			}
			return data;
		}
	}

	/** The no plays view */
	public static class ErrorListItemView extends ListViewAdapter.ListItemView
	{
		/**
		 * The placeholder row: a background image, an optional matchup of logos, and a message.
		 */
		protected ImageControl m_BackImage;

		protected TextView m_TitleView;
		protected ImageControl m_HomeIconView;
		protected TextView m_VSView;
		protected ImageControl m_GuestIconView;
		protected TextView m_DescriptionView;

		/**
		 * The row height is 0.6 times its width.
		 */
		protected double m_HeightRatio = 0.6;
		protected int m_OuterGutterX = 20;
		protected int m_InnerGutterX = 10;

		public ErrorListItemView(Context context)
		{
			super(context);
			UIConfig config = UIConfigs.getInstance().getConfig();
			// The background comes from the gamecenter_noplays image spec, or from no spec when no
			// config is loaded.
			m_BackImage = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, config != null ? config.getImageSpec("gamecenter_noplays") : null);
			m_BackImage.update();
			m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "Upcoming Game", 24, Color.BLACK, 20, Gravity.CENTER);
			m_HomeIconView = ImageControl.create(this, ImageView.ScaleType.FIT_XY);
			m_VSView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "VS", 22, Color.BLACK, 20);
			m_GuestIconView = ImageControl.create(this, ImageView.ScaleType.FIT_XY);
			m_DescriptionView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xff191919, 6, Gravity.CENTER_HORIZONTAL, true);
		}

		public void update(ListViewAdapter.BaseDataType baseData)
		{
			if (baseData != null && baseData instanceof ErrorListItemView.Item)
			{
				ErrorListItemView.Item l_item = (ErrorListItemView.Item) baseData;
				// The message is set only for this item type; the matchup part below is refreshed
				// for any data.
				m_DescriptionView.setText(l_item.m_Text);
			}

			Events.GameEvent nextGame = Events.getInstance().getNextEvent();
			// The title, logos and VS label appear only when the next event is an NFL game;
			// otherwise they are hidden and only the message remains.
			if (nextGame != null && nextGame.isNFL())
			{
				m_TitleView.setVisibility(View.VISIBLE);
				m_HomeIconView.setVisibility(View.VISIBLE);
				m_VSView.setVisibility(View.VISIBLE);
				m_GuestIconView.setVisibility(View.VISIBLE);

				Events.Team homeTeam = nextGame.getHomeTeam();
				Events.Team awayTeam = nextGame.getAwayTeam();
				// Logos are updated only when both teams are known; otherwise the logo views keep
				// whatever images they last held.
				if (homeTeam != null && awayTeam != null)
				{
					m_HomeIconView.update(homeTeam.getLogoIconUrl());
					m_GuestIconView.update(awayTeam.getLogoIconUrl());
				}
			}
			else
			{
				m_TitleView.setVisibility(View.GONE);
				m_HomeIconView.setVisibility(View.GONE);
				m_VSView.setVisibility(View.GONE);
				m_GuestIconView.setVisibility(View.GONE);
			}
		}

		/** Measure the height */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The content width is the width
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			// For example, a 500-pixel-wide row is measured 300 pixels tall, whatever height the
			// list offers.
			int contentHeight  = (int)(contentWidth * m_HeightRatio);

			setMeasuredDimension(contentWidth, contentHeight);
		}

		/** Do the panel layout */
		protected void doLayout(int screenWidth, int screenHeight)
		{
			// The vertical layout settings
			int contentTop = 0;
			int contentLeft = 0;
			int contentWidth = screenWidth;
			int contentHeight = screenHeight;

			// Layout the back image behind the text
			m_BackImage.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);

			int outerGutterPixels = Screen.ddpX(m_OuterGutterX);
			float height = contentHeight;

			contentLeft += outerGutterPixels;
			contentWidth = Math.max(contentWidth - 2 * outerGutterPixels, 0);

			// The title takes the top quarter of the row; a 300-pixel row gives a 75-pixel title
			// band.
			int titleHeight = (int) (height / 4f);
			m_TitleView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
			m_TitleView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + titleHeight);
			contentTop += titleHeight;

			// The team icons
			int imageHeightTemp = Screen.ddpX(80);
			m_HomeIconView.measure(View.MeasureSpec.makeMeasureSpec(imageHeightTemp, MeasureSpec.EXACTLY), 0);
			int homeImageHeight = m_HomeIconView.getMeasuredHeight();
			int homeImageWidth = m_HomeIconView.getMeasuredWidth();
			m_GuestIconView.measure(View.MeasureSpec.makeMeasureSpec(imageHeightTemp, MeasureSpec.EXACTLY), 0);
			int guestImageHeight = m_GuestIconView.getMeasuredHeight();
			int guestImageWidth = m_GuestIconView.getMeasuredWidth();

			m_VSView.measure(0, 0);
			int vsImageHeight = m_VSView.getMeasuredHeight();
			int vsImageWidth = m_VSView.getMeasuredWidth();

			// The image and text is centered
			int imageIndentation = (contentWidth - vsImageWidth) / 2;
			int midImageX = contentLeft + imageIndentation;
			int midImageY  = contentTop + (imageHeightTemp - vsImageHeight) / 2;
			m_VSView.layout(midImageX, midImageY, midImageX + vsImageWidth, midImageY + vsImageHeight);

			int innerGutterPixels = Screen.ddpX(m_InnerGutterX);
			int homeImageX = midImageX - innerGutterPixels - homeImageWidth;
			int homeImageY = contentTop + (imageHeightTemp - homeImageHeight) / 2;
			m_HomeIconView.layout(homeImageX, homeImageY, homeImageX + homeImageWidth, homeImageY + homeImageHeight);

			int guestImageX = midImageX + vsImageWidth + innerGutterPixels;
			int guestImageY = contentTop + (imageHeightTemp - guestImageHeight) / 2;
			m_GuestIconView.layout(guestImageX, guestImageY, guestImageX + guestImageWidth, guestImageY + guestImageHeight);

			m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
			int titleHeightTemp = m_DescriptionView.getMeasuredHeight();
			// Centering is offset by the title band because contentTop already includes it. For
			// example, height 300, title band 75 and a 40-pixel message give a top of 75 + 130 =
			// 205.
			int titleTopTemp = contentTop + (contentHeight - titleHeightTemp)/2;
			m_DescriptionView.layout(contentLeft, titleTopTemp, contentLeft + contentWidth, titleTopTemp + titleHeightTemp);
		}


		/** Thin items */
		public static class Item extends ListViewAdapter.BaseDataType
		{
			public String m_Text;

			public Item(String text)
			{
				m_Text = text;
			}

			/** Create a view */
			public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listner)
			{
				// The listener is not used, so this row does not respond to clicks.
				return new ErrorListItemView(context);
			}

			/** Get the type */
			public int getType()
			{
				// Distinct from the 2, 3 and 4 returned by the other row items in this file.
				return 5;
			}
		}
	}

}
