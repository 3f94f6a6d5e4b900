/*
 * Builds the explore home screen: a header bar above a ListView fed by a list of row data objects.
 * The constructor creates the header and the list, then buildContent fills m_ContentList with a
 * top-picks image, a map entry, a "Locate a User" entry and spacers, hands it to the adapter and
 * lays out again. Each row view stores its Item's integer tag with setTag in update. onClick reads
 * that Integer back, and onTag turns it into a new ContentPanel that is pushed. Each nested row
 * view is paired with an Item whose create builds the view and whose getType returns a number that
 * differs from every other Item here; the view sizes itself in onMeasure and places its children
 * in doLayout.
 */
package com.cynetor.vnexplore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnlocationservice.Meridian;

public class ExploreHomePanel extends ContentPanel implements View.OnClickListener {
	
	/**
	 * Integer click tags shared by the row items and onTag; Unknwon (0) is the value onClick
	 * treats as "no action", so real tags must stay non-zero and distinct.
	 */
	public static class Tag {
		public static final int Unknwon = 0;
		public static final int TopPicks = 1;
		public static final int Maps = 2;
		public static final int MeetingPlaces = 3;
		public static final int FoodAndDrink = 4;
		public static final int Merchandise = 5;
		public static final int Restrooms = 6;
		public static final int ATMs = 7;
		public static final int Entertainment = 8;
		public static final int Icons = 9;
		public static final int SafetyAndSecurity = 10;
		public static final int Accessability = 11;
		public static final int Ticketing = 12;
		public static final int Gates = 13;
		public static final int ParkingAndTransit = 14;
		public static final int ParkingLots = 15;
		public static final int LocateUser = 16;
	};
	
	// Model data...
	protected ListViewAdapter.DisplayDataList m_ContentList = new ListViewAdapter.DisplayDataList(this);
	
	// UI components...
	protected ListView m_ListView;
	protected ListViewAdapter m_ListAdaptor;
	
	// Data
	protected Object m_Param;

	/**
	 * param is only stored here and later handed to ExploreTopPicksPanel; the list view and
	 * adapter must exist before buildContent runs, because it updates the adapter and calls
	 * doLayout.
	 */
	public ExploreHomePanel(Context context, Object param) {
		super(context);
		
		m_Param = param;
		
		// Header bar
		m_HeaderBar =
			ContentPanel.HeaderBar.create(
				this,
				UIConfigs.getInstance().getConfig().getContentString("panel_title_explore_stadium_static", "Explore Stadium"));
		
		// List view adaptor and view
		m_ListAdaptor = new ListViewAdapter(getContext(), 8);
		m_ListView = new ListView(getContext());
		m_ListView.setBackgroundColor(m_BackgroundColor);
		m_ListView.setAdapter(m_ListAdaptor);
		// Zero divider height lets rows sit flush; the vertical gaps come from the spacer items
		// added in buildContent.
		m_ListView.setDividerHeight(0);
		addView(m_ListView);
		
		// Build the content...
		buildContent();
		
	}
	
	@Override
	protected void doLayout(int width, int height) {
		int x = 0, y = 0, w = width, h = height;
		
		// Layout the header bar
		int headerHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		// The header takes the full width and its m_ContentHeight converted through Screen.ddpY;
		// the list starts directly below it.
		m_HeaderBar.layout(x, y, x + w, y + headerHeight);
		y += headerHeight;
		// The list gets the remaining height, clamped at 0, so a panel 100 high with a 150 header
		// gives the list 0 instead of -50.
		h = Math.max(h - headerHeight, 0);
		
		// Layout the list view
		m_ListView.measure(
			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
		// Measured AT_MOST the remaining height but laid out to fill the whole remaining
		// rectangle.
		m_ListView.layout(x, y, x + w, y + h);
		
	}
	
	public void activate() {
		super.activate();
	}
	
	public void deactivate() {
		super.deactivate();
	}
	
	/**
	 * Clearing first means repeated calls rebuild the rows instead of appending duplicates; rows
	 * appear in the order they are added, and spacer heights are 15, 25 and 7.
	 */
	private void buildContent() {
		
		m_ContentList.clear();
		
		// Top picks
		m_ContentList.add(new TopPicksListItemView.Item(
			Tag.TopPicks,
			R.drawable.explore_home_tout));
		
		// Spacer
		m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(15));
		
		// Explore Map...
		m_ContentList.add(new ExploreMapEntryItem(
			Tag.Maps,
			R.drawable.explore_home_button_stadium_maps));
		
		// Spacer
		m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(25));
		
		// Locate a User
		m_ContentList.add(new ExploreEntryListItemView.Item(
			Tag.LocateUser,
			"Locate a User",
			R.drawable.explore_home_icon_meating_place));
		
		// Spacer at the bottom
		m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(7));
		
		// Update the list view and redo layout
		m_ListAdaptor.Update(m_ContentList);
		// Before the panel has had its first layout pass, getWidth and getHeight are 0, so this
		// call gives the list an empty rectangle until the framework lays the panel out.
		doLayout(getWidth(), getHeight());
	}
	
	/**
	 * Only a tag that is an Integer counts; a null tag, a tag of another type, or the value 0 all
	 * result in no navigation.
	 */
	public void onClick(View view) {
		// Determine tag
		Object tag = view.getTag();
		int index = Tag.Unknwon;
		if (tag != null && tag instanceof Integer) {
			index = (Integer)tag;
		}
		if (index != Tag.Unknwon) {
			onTag(index);
		}
	}
	
	/**
	 * Maps a tag to the panel to open: most category tags share ExplorePOIsPanel with a display
	 * title and a Meridian placemark type, while ParkingLots uses the parking constructor with an
	 * extra true. Any tag not matched leaves newPanel null, so nothing is pushed.
	 */
	protected void onTag(int tag) {
		
		// Determine if we can find the panel
		ContentPanel newPanel = null;
		switch (tag) {
		case Tag.TopPicks:
			newPanel = new ExploreTopPicksPanel(getContext(), m_Param);
			break;
		case Tag.Maps:
			newPanel = new ExploreMapsPanel(getContext());
			break;
		case Tag.ATMs:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"ATMs",
				Meridian.PlacemarkType.atm);
			break;
		case Tag.Entertainment:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Entertainment",
				Meridian.PlacemarkType.attraction);
			break;
		case Tag.Gates:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Gates",
				Meridian.PlacemarkType.stairs);
			break;
		case Tag.Icons:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Icons",
				Meridian.PlacemarkType.museum);
			break;
		case Tag.MeetingPlaces:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Meeting Places",
				Meridian.PlacemarkType.customer_service);
			break;
		case Tag.LocateUser:
			newPanel = new ExploreUsersPanel(getContext());
			break;
		case Tag.Merchandise:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Merchandise",
				Meridian.PlacemarkType.shop);
			break;
		case Tag.Restrooms:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Restrooms",
				Meridian.PlacemarkType.restroom);
			break;
		case Tag.SafetyAndSecurity:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Safety & Security",
				Meridian.PlacemarkType.first_aid);
			break;
		case Tag.Ticketing:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Ticketing",
				Meridian.PlacemarkType.ticketing);
			break;
		case Tag.FoodAndDrink:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Food & Drink",
				Meridian.PlacemarkType.restaurant);
			break;
		case Tag.Accessability:
			newPanel = new ExplorePOIsPanel(
				getContext(),
				"Accessibility",
				Meridian.PlacemarkType.elevator);
			break;
		case Tag.ParkingAndTransit:
			newPanel = new ExploreParkingAndTransitPanel(getContext());
			break;
		case Tag.ParkingLots:
			newPanel = new ExploreParkingAndTransitPanel(getContext(), true);
			break;
		default:
			break;
		}
		
		// Push the panel
		if (newPanel != null) {
			pushContentPanel(newPanel);
		}
	}
	
	/**
	 * Full-width image row whose height is a fixed ratio of its width; tapping it reports the tag
	 * stored by update.
	 */
	public static class TopPicksListItemView extends ListViewAdapter.ListItemView  {
		
		// Data
		private static class Item extends ListViewAdapter.BaseDataType {
			public int m_Tag;
			public int m_IconId;
			public Item(int tag, int iconId) {
				m_Tag = tag;
				m_IconId = iconId;
			}
			/**
			 * The view is created empty; its image and tag are only set when update is called with
			 * this Item.
			 */
			public ListViewAdapter.ListItemView create(Context context, OnClickListener listener) {
				TopPicksListItemView answer = new TopPicksListItemView(context, listener);
				return answer;
			}
			/**
			 * 2 distinguishes this row type from the other Items in this panel, which use 3 to 6.
			 */
			public int getType() {
				return 2;
			}
		}
		
		// Level
		protected float m_ContentHeightRatio = 1.05f;
		
		// UI Components
		protected ImageView m_BackImageView;
		
		public TopPicksListItemView(Context context, OnClickListener listner) {
			super(context);
			// Create UI components...
			m_BackImageView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
			
			// Wireup the events
			this.setOnClickListener(listner);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Calculate content dimension
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Height is width times 1.05, rounded, so a 400-pixel-wide row measures 420 high
			// regardless of the height spec.
			int contentHeight = Math.round((float)contentWidth * m_ContentHeightRatio);
			
			// Announce self size
			this.setMeasuredDimension(contentWidth, contentHeight);
		}
		@Override
		protected void doLayout(int width, int height) {
			int x = 0, y = 0, w = width, h = height;
			
			// Layout the background image view
			m_BackImageView.measure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			// The image fills the whole row; CENTER_CROP crops rather than letterboxes when the
			// aspect ratios differ.
			m_BackImageView.layout(x, y, x + w, y + h);
			
		}
		public void update(ListViewAdapter.BaseDataType data) {
			Item item = (Item)data;
			
			m_BackImageView.setImageResource(item.m_IconId);
			
			// Tag to support onClick
			this.setTag(item.m_Tag);
			
		}
	}
	
	/**
	 * Keeps the data and view of ListItem.ExploreMapEntryListItemView.Item but reports type 3, so
	 * it does not share a type number with the other rows here.
	 */
	private static class ExploreMapEntryItem extends ListItem.ExploreMapEntryListItemView.Item {
		public ExploreMapEntryItem(int tag, int iconId) {
			super(tag, iconId);
		}
		public int getType() {
			return 3;
		}
	}
	
	/**
	 * Row drawn as a white rounded card inset from the sides, holding a square icon, a title and
	 * an arrow, with the title taking the space left between them.
	 */
	public static class ExploreEntryListItemView extends ListViewAdapter.ListItemView {
		
		// Data
		private static class Item extends ListViewAdapter.BaseDataType {
			private String m_Title;
			private int m_Tag;
			private int m_IconId;
			public Item(int tag, String title, int iconId) {
				m_Tag = tag;
				m_Title = title;
				m_IconId = iconId;
			}
			public ListViewAdapter.ListItemView create(Context context, OnClickListener listener) {
				ExploreEntryListItemView answer = new ExploreEntryListItemView(context, listener);
				return answer;
			}
			public int getType() {
				return 4;
			}
		}
		
		// Level
		protected int m_BackPanelRadius = 5;
		/**
		 * Base row height; onMeasure passes it through Utils.AppView.getViewHeight and
		 * Screen.ddpY, so the row height does not depend on its width.
		 */
		protected int m_ContentH = 75;
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;
		protected int m_InnerGutterY = 15;
		
		// UI components
		protected RoundedRectControl m_BackPanel;
		protected ImageView m_IconView;
		protected TextView m_TitleView;
		protected ImageView m_ArrowView;
		
		public ExploreEntryListItemView(Context context, OnClickListener listner) {
			super(context);
			
			// Create UI components
			m_BackPanel = RoundedRectControl.create(this, m_BackPanelRadius, Color.WHITE);
			m_IconView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
			m_TitleView = Utils.Label.create(
				this,
				"",
				24,
				0xff191919,
				33,
				true);
			m_ArrowView = Utils.Icon.create(this, R.drawable.next_indicator_g_08x13);
			
			// Wireup the events
			setOnClickListener(listner);
			
		}
		/**
		 * Lays out again at once because doLayout centres the title using its freshly measured
		 * height.
		 */
		public void setTitle(String title) {
			m_TitleView.setText(title);
			doLayout(getWidth(), getHeight());
		}
		@SuppressWarnings("deprecation")
		public void setTitle(String title1, String title2) {
			// Concatenates title1 with title2 wrapped in a grey font tag; both strings are parsed
			// as HTML, so any markup they contain takes effect.
			Spanned title = Html.fromHtml(
				title1 +
				"<font color='#6A6A6A'>" + title2 + "</font>");
			m_TitleView.setText(title);
			doLayout(getWidth(), getHeight());
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Calculate size
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));
			
			// Announce self size
			setMeasuredDimension(contentWidth, contentHeight);
			
		}
		@SuppressLint("WrongCall")
		@Override
		protected void doLayout(int width, int height) {
			int x = 0, y = 0, w = width, h = height;
			
			// Calculate gutter dimension
			int mGutterX = Screen.ddpX(m_OuterGutterX);
			int iGutterX = Screen.ddpX(m_InnerGutterX);
			int iGutterY = Screen.ddpX(m_InnerGutterY);
			
			// Move to the content area
			x = x + mGutterX;
			// The card is inset by the outer gutter on both sides, clamped at 0 for rows narrower
			// than two gutters.
			w = Math.max(w - (2 * mGutterX), 0);
			
			// Layout the back panel
			m_BackPanel.layout(x, y, x + w, y + h);
			
			// Move into the panel area
			x = x + iGutterX;
			
			// Determine the icon size
			int iconSize = h - (2 * iGutterY);
			
			// Layout the icon view
			m_IconView.measure(
				MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
			// The icon is a square whose side is the row height minus two inner vertical gutters,
			// centred vertically at the card's left inner gutter.
			int iconH = m_IconView.getMeasuredHeight();
			int iconW = m_IconView.getMeasuredWidth();
			int iconX = x;
			int iconY = y + (h - iconH) / 2;
			m_IconView.layout(iconX, iconY, iconX + iconW, iconY + iconH);
			
			// Measure the next indicator view
			m_ArrowView.measure(0, 0);
			int arrowW = m_ArrowView.getMeasuredWidth();
			int arrowH = m_ArrowView.getMeasuredHeight();
			
			// Layout the title view
			int titleW = Math.max(w - iconW - iGutterX - arrowW - iGutterX * 2, 0);
			m_TitleView.measure(
				MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST),
				0);
			int titleH = m_TitleView.getMeasuredHeight();
			int titleX = x + iconW + iGutterX;
			int titleY = y + (h - titleH) / 2;
			// The title is laid out at the full computed width even when its text is shorter,
			// which keeps the arrow in a fixed position.
			m_TitleView.layout(titleX, titleY, titleX + titleW, titleY + titleH);
			
			// Layout the indicator view
			// Move into the indicator area
			titleX = titleX + titleW;
			titleY = y + (h - arrowH) / 2;
			m_ArrowView.layout(titleX, titleY, titleX + arrowW, titleY + arrowH);
			
		}
		public void update(ListViewAdapter.BaseDataType data) {
			Item item = (Item)data;
			
			m_TitleView.setText(item.m_Title);
			m_IconView.setImageResource(item.m_IconId);
			
			// Tag to support onClick
			this.setTag(item.m_Tag);
			
		}
	}
	
	/**
	 * Text-only row whose height equals its title's measured height, with a fixed side gutter.
	 */
	public static class HeadingListItemView extends ListViewAdapter.ListItemView  {
		// Data
		private static class Item extends ListViewAdapter.BaseDataType {
			private String m_Title;
			public Item(String title) {
				m_Title = title;
			}
			public ListViewAdapter.ListItemView create(Context context, OnClickListener listener) {
				HeadingListItemView answer = new HeadingListItemView(context, listener);
				return answer;
			}
			public int getType() {
				return 5;
			}
		}
		
		// Level
		protected int m_OuterGutterX = 25;
		
		// UI components
		protected TextView m_TitleView;
		
		public HeadingListItemView(Context context, OnClickListener listener) {
			// Unlike the other row views, this one passes the listener to the base constructor
			// instead of setting it itself.
			super(context, listener);
			
			m_TitleView = Utils.Label.create(
				this,
				"",
				24,
				0xff191919,
				33);
			
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Calculate content size
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			// The title is measured against the width minus twice the scaled gutter, clamped at 0,
			// and that measured height becomes the row height.
			int titleW = Math.max(contentWidth - Screen.ddpX(m_OuterGutterX) * 2, 0);
			m_TitleView.measure(
				MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST),
				0);
			int contentHeight = m_TitleView.getMeasuredHeight();
			
			// Announce self size
			this.setMeasuredDimension(contentWidth, contentHeight);
			
		}
		@Override
		protected void doLayout(int width, int height) {
			int x = 0, y = 0, w = width, h = height;
			
			// Calculate gutter dimension
			int mGutterX = Screen.ddpX(m_OuterGutterX);
			
			// Move to the content area
			x = x + mGutterX;
			w = Math.max(w - (2 * mGutterX), 0);
			
			// Layout the title
			m_TitleView.measure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
				0);
			int titleH = m_TitleView.getMeasuredHeight();
			int titleX = x;
			int titleY = y + (h - titleH) / 2;
			// The title spans the full inset width and is centred vertically in the row.
			m_TitleView.layout(titleX, titleY, titleX + w, titleY + titleH);
			
		}
		public void update(ListViewAdapter.BaseDataType data) {
			Item item = (Item)data;
			m_TitleView.setText(item.m_Title);
		}
	}
	
	/**
	 * Row of centred text whose size, colour and style are fixed when the view is created.
	 */
	public static class TextListItemView extends ListViewAdapter.ListItemView {
		// Data
		private static class Item extends ListViewAdapter.BaseDataType {
			public String m_Title;
			public int m_Size;
			public int m_Color;
			public int m_FontStyle;
			public Item(String title, int size, int textColor, int fontStyle) {
				m_Title = title;
				m_Size = size;
				m_Color = textColor;
				m_FontStyle = fontStyle;
			}
			/**
			 * Size, colour and style are baked into the view from the Item that creates it; a
			 * later update with another Item changes only the text.
			 */
			public ListViewAdapter.ListItemView create(Context context, OnClickListener listener) {
				TextListItemView answer = new TextListItemView(context, m_Title, m_Size, m_Color, m_FontStyle);
				return answer;
			}
			public int getType() {
				return 6;
			}
		}
		
		// Level
		protected int m_OuterGutterX = 10;
		
		// UI components
		protected TextView m_TitleView;
		
		public TextListItemView(
			Context context,
			String title,
			int textSize,
			int textColor,
			int fontStyle) {
			super(context);
			m_TitleView = Utils.Label.create(
				this,
				title,
				textSize,
				textColor,
				fontStyle,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				false);
		}
		/**
		 * Changes the text and lays out again at once, reusing the measured size from the last
		 * onMeasure.
		 */
		@SuppressWarnings("unused")
		public void update(String text) {
			m_TitleView.setText(text);
			this.doLayout(getWidth(), getHeight());
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Calculate dimension
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int titleW = Math.max(contentWidth - Screen.ddpX(m_OuterGutterX) * 2, 0);
			m_TitleView.measure(
				MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST),
				0);
			int contentHeight = m_TitleView.getMeasuredHeight();
			
			// Announce self size
			this.setMeasuredDimension(contentWidth, contentHeight);
			
		}
		@Override
		protected void doLayout(int width, int height) {
			int w = width, h = height;
			
			// Determine the title's size
			int titleW = m_TitleView.getMeasuredWidth();
			int titleH = m_TitleView.getMeasuredHeight();
			
			// Calculate gutter dimension
			int mGutterX = Screen.ddpX(m_OuterGutterX);
			
			// Move to the content area and calculate the title's starting point
			int x = mGutterX + Math.max((Math.max(w - (2 * mGutterX), 0) - titleW) / 2, 0);
			// Clamped to 0, so text taller than the row starts at the top instead of above it.
			int y = Math.max((h - titleH) / 2, 0);
			
			// Layout the text
			m_TitleView.layout(x, y, x + titleW, y + titleH);
			
		}
		public void update(ListViewAdapter.BaseDataType data) {
			// Null or other data types are ignored, leaving the current text in place.
			if (data != null && data instanceof Item) {
				Item item = (Item)data;
				m_TitleView.setText(item.m_Title);
			}
		}
	}
}
