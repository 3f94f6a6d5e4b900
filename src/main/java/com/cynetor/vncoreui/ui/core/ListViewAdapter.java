/*
 * Adapts a list of typed row data to ListView rows, where each data item decides its own row view.
 * Each item in a DisplayDataList reports a type number (0 for a missing item, 1 to 4 for the
 * nested kinds here) and builds a matching view through create. getView reuses a recycled view
 * when it implements ListItemInterface, otherwise asks the item for a new one wired to the list's
 * shared click listener, and then binds the item with update. Row views derive from ListItemView,
 * which takes the parent's width and sizes its height from m_ContentHeight.
 */
package com.cynetor.vncoreui.ui.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list with no listener, so the count is 0 until a list is supplied; a null
	 * source passed later is treated as empty by getCount, getItem and isEnabled.
	 */
	protected DisplayDataList m_DisplayData = new DisplayDataList(null);
	protected Context m_Context = null;
	/**
	 * Extra lower bound for getViewTypeCount; the default 0 leaves the count at 5.
	 */
	protected int m_Types = 0;
	
	public ListViewAdapter(Context context)
	{
		m_Context = context;
	}

	public ListViewAdapter(Context context, int types)
	{
		m_Context = context;
		m_Types = types;
	}
	
	public ListViewAdapter(Context context, DisplayDataList source)
	{
		m_DisplayData = source;
		m_Context = context;
	}

	public ListViewAdapter(Context context, int types, DisplayDataList source)
	{
		m_DisplayData = source;
		m_Context = context;
		m_Types = types;
	}
	
	public int getTypes()		{ return m_Types; }
	public void setTypes(int types)	{ m_Types = types; }
	public int getCount() 		{ return (m_DisplayData != null) ? m_DisplayData.size() : 0; }
	public Object getItem(int i) { return (m_DisplayData != null) ? m_DisplayData.getItem(i) : null; }
	/**
	 * The position doubles as the id, which hasStableIds reports as stable.
	 */
	public long getItemId(int i) { return i; }
	/**
	 * ListView needs every type from getItemViewType to be below this count. Shown types run 0 to
	 * 4, so the count is never below 5; any larger type needs m_Types above it.
	 */
	public int getViewTypeCount() { return Math.max(m_Types, 5); }
	public boolean hasStableIds() { return true; }
	/**
	 * Returning false makes ListView ask isEnabled for each row.
	 */
	public boolean areAllItemsEnabled() { return false; }
	/**
	 * Out-of-range positions give a null item and so type 0; ListView only hands back recycled
	 * views of the same type, which getView relies on.
	 */
	public int getItemViewType(int position)
	{
		BaseDataType data = m_DisplayData.getItem(position);
		int ret = getType(data);
		return ret;
	}
	/**
	 * A row is clickable only when an item exists and its isEnabled returns true; the base default
	 * is false and none of the nested item kinds override it.
	 */
	public boolean isEnabled(int position)
	{
		BaseDataType data = (m_DisplayData != null) ? m_DisplayData.getItem(position) : null;
		return (data == null) ? false : data.isEnabled();
	}
	
	private int getType(BaseDataType item)
	{
		return (item != null) ? item.getType() : 0;
	}
	
	/**
	 * Row data list that also carries the click listener handed to every row view getView creates.
	 */
	public static class DisplayDataList extends ArrayList<BaseDataType>
	{
		int m_Types = -1;
		
		private static final long serialVersionUID = 1L;
		
		View.OnClickListener m_Listener = null;
		
		public DisplayDataList(View.OnClickListener listener)
		{
			m_Listener = listener;
		}
		
		/**
		 * Bounds-checked get: an index outside 0 to size-1 returns null instead of throwing, so
		 * getItem(3) on a three-element list is null.
		 */
		public BaseDataType getItem(int i)
		{
			return (i < 0 || i >= size()) ? null : get(i);
		}
	
		public View.OnClickListener getListener() { return m_Listener; }
	}
	
	/**
	 * update binds a data item to the row; getView returns the View placed in the list, which for
	 * ListItemView is the object itself.
	 */
	public static interface ListItemInterface
	{
		public abstract void update(BaseDataType data);
		public abstract View getView();
	}
	
	/**
	 * getType must give one number per subclass so recycled views match their data, and create
	 * builds a fresh view of that kind.
	 */
	public static abstract class BaseDataType
	{
		public BaseDataType() {}
		public abstract int getType();
		public boolean isEnabled() { return false; }
		public abstract ListItemInterface create(Context context, View.OnClickListener listener);
	}
	
	public static abstract class ListItemView extends BaseView implements ListItemInterface
	{
		protected int m_ContentHeight = 0;
		protected View.OnClickListener m_Listener = null;
		
		public ListItemView(Context context)			{ super(context); }
		public ListItemView(Context context, int height) 
		{ 
			super(context); 
			m_ContentHeight = height;
		}
		public ListItemView(Context context, int height, View.OnClickListener listener)
		{
			super(context);
			m_ContentHeight = height;
			m_Listener = listener;
		}
		public ListItemView(Context context, View.OnClickListener listener)
		{
			super(context);
			m_Listener = listener;
		}
	
		@Override
		public View getView() { return this; }

		
		/**
		 * Height ignores heightMeasureSpec and comes from m_ContentHeight through getViewHeight
		 * and Screen.ddpY, so a change to m_ContentHeight needs requestLayout to take effect.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentHeight));
	
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * Blank row whose height and background color come from its Item; the list's click listener is
	 * not used.
	 */
	public static class SpacingListItemView extends ListItemView
	{
		public static class Item extends BaseDataType
		{
			/**
			 * Color 0 is a fully transparent ARGB value, so this gap shows whatever is behind the
			 * row.
			 */
			public Item(int height)	{ m_Height = height; m_Color = 0; }
			public Item(int height, int color)	{ m_Height = height; m_Color = color; }
			
			public int m_Height = 0;
			public int m_Color = 0;
			public ListItemView create(Context context, View.OnClickListener listener)
			{				
				return new SpacingListItemView(context);
			}
			
			public int getType() { return 1; }
		}

		public SpacingListItemView(Context context)
		{
			super(context);
		}
		
		/**
		 * Only a SpacingListItemView.Item changes the view; requestLayout makes onMeasure pick up
		 * the new height.
		 */
		public void update(BaseDataType data)
		{
			if (data != null && data instanceof SpacingListItemView.Item)
			{
				SpacingListItemView.Item item = (SpacingListItemView.Item)data;
				m_ContentHeight = item.m_Height;
				this.setBackgroundColor(item.m_Color);
				requestLayout();
			}
		}
	}

	public static class LabelListItemView extends ListItemView
	{
		/**
		 * Default look: size 20, grey 0xFF595959, style 6, centered; the Item constructors use the
		 * same size, color and style defaults.
		 */
		protected TextView m_TextView = Utils.Label.create(this, "", 20, 0xFF595959, 6, Gravity.CENTER, false);

		public static class Item extends BaseDataType
		{
			public String m_Text;
			public int m_TextSize;
			public int m_TextColor;
			public int m_TextStyle;
			
			public Item(String text)
			{
				this(text, 20, 6);
			}
			public Item(String text, int textSize)
			{
				this(text, textSize, 6);
			}
			public Item(String text, int textSize, int textStyle)
			{
				this(text, textSize, 0xFF595959, textStyle);
			}
			public Item(String text, int textSize, int textColor, int textStyle)
			{
				m_Text = text;
				m_TextSize = textSize;
				m_TextColor = textColor;
				m_TextStyle = textStyle;
			}
			public ListItemView create(Context context, View.OnClickListener listener)
			{				
				return new LabelListItemView(context, listener);
			}
			
			public int getType() { return 2; }
		}

		public LabelListItemView(Context context, View.OnClickListener listener)
		{
			super(context, listener);
		}

		/**
		 * measure(0, 0) measures the text with no limit on either axis, and its height, converted
		 * through Screen.dipY, becomes m_ContentHeight so the row grows to fit the text after
		 * requestLayout.
		 */
		public void update(BaseDataType data)
		{
			if (data != null && data instanceof LabelListItemView.Item)
			{
				Item item = ((Item)data);
				m_TextView.setText(item.m_Text);
				m_TextView.setTextSize(item.m_TextSize);
				m_TextView.setTextColor(item.m_TextColor);
				m_TextView.measure(0, 0);
				m_ContentHeight = Screen.dipY(m_TextView.getMeasuredHeight());
				requestLayout();
			}
		}
		
		@Override
		protected void doLayout(int width, int height)
		{
			super.doLayout(width, height);
			// After the base layout the label fills the whole row.
			m_TextView.layout(0, 0, width, height);
		}
	}

	/**
	 * Label row with a rounded white back panel, a check icon at the left and the text after it;
	 * the whole row carries the click listener.
	 */
	public static class CheckListViewItem extends LabelListItemView
	{
		/* *** item data ************************************* */
		public static class Item extends LabelListItemView.Item
		{
			protected boolean checked;
			public Item(String text, boolean checked)
			{
				super(text);					
				this.checked = checked;
			}
			public ListItemView create(Context context, View.OnClickListener listener)
			{				
				return new CheckListViewItem(context, listener);
			}
			
			public int getType() { return 3; }		
		}


		/* *** Instance data ********************************* */
		private double m_HeightRatio = 0.20;
		int InnerGutter = 10;
		protected int m_CheckIconSize = 30;
		protected boolean m_Checked = false;
		protected View m_BackView = Utils.Layer.create(this);
		protected ImageView m_CheckedView;
	


		/* *** Constructor *********************************** */
		public CheckListViewItem(Context context, View.OnClickListener listener)
		{
			super(context, listener);
			// White panel with radius 5 on every corner.
			Drawables.setRounded(m_BackView, 0xFFFFFFFF, 5, Drawables.Rounding.ALL);
			m_TextView.setGravity(Gravity.LEFT | Gravity.CENTER);
			// The back panel field is created after the inherited text view, so raising the text
			// keeps it drawn above the panel.
			m_TextView.bringToFront();
			m_CheckedView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
		    this.setOnClickListener(listener);
		}



		/* *** Layout ************************************** */
		@Override
		protected void doLayout(int width, int height)
		{
			super.doLayout(width, height);
			int x = 0, y = 0, w = width, h = height;			
			
			//Back View
			int outerGutter = Screen.ddpX(10);
			x += outerGutter;
			w = w - outerGutter;
			m_BackView.layout(x, y, w, h);
			
			//Check Icon
			int innerGutterX = Screen.ddpX(InnerGutter);
			x += innerGutterX;
			int checkedW = Screen.ddpX(m_CheckIconSize);
			int checkedH = Screen.ddpY(m_CheckIconSize);
			// Uses the vertical size for both sides so the icon stays square when ddpX and ddpY
			// scale differently.
			checkedW = checkedH;//Vertical
			m_CheckedView.measure(MeasureSpec.makeMeasureSpec(checkedW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(checkedH, MeasureSpec.EXACTLY));
			

	        y = h / 2 - checkedH / 2;

	        m_CheckedView.layout(x, y, x + checkedW, y + checkedH);
	        x += checkedW + Screen.ddpX(10);// gap
	        
			//Text View
	        m_TextView.measure(MeasureSpec.makeMeasureSpec(width - x, MeasureSpec.AT_MOST), 0);
			int textH =  m_TextView.getMeasuredHeight();
			int textW =  m_TextView.getMeasuredWidth();
	        y = (height - textH) / 2;
	        m_TextView.layout(x, y, x + textW, y + textH);
	        
		}

		
		@Override
		public void update(BaseDataType data)
		{
			super.update(data);
			// Only a CheckListViewItem.Item sets m_Checked; other data keeps the current mark.
			if (data instanceof Item)
				m_Checked = ((Item)data).checked;
			updateCheckImage();
			super.update(data);
		}



		/* *** Measure ************************************* */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int h = Screen.ddpY(m_ContentHeight);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		}



		/* *** Private Methods ***************************** */
		private void updateCheckImage()
		{
			// Swaps the drawable, then re-runs layout so the icon is repositioned.
			int i = m_Checked ? R.drawable.checkbox_on_30 : R.drawable.checkbox_off_32;
			m_CheckedView.setImageResource(i);
			doLayout();
		}
		
		
		/* ******************************************* */		
		public void updateCheckMark(boolean newState)
		{
			m_Checked = newState;
			updateCheckImage();
		}		
	}
	
	/**
	 * Category header row: a dark horizontal gradient panel rounded at the top, with a white
	 * title.
	 */
	public static class CategoryListItemView extends ListItemView
	{		
		/* *** item data ************************************* */
		public static class Item extends BaseDataType
		{
			public Item(String categoryType)
			{
				m_CategoryType = categoryType;
			}

			public String m_CategoryType;

			/**
			 * Always returns a new view; the listener is ignored.
			 */
			public ListItemView create(Context context, View.OnClickListener listener)
			{
				CategoryListItemView view = null;
				if (view == null)
					view = new CategoryListItemView(context);
				return view;
			}
			
			public int getType() { return 4; }
		}
			
	
		
		/* *** Instance data ********************************* */
		protected View 				m_BackPanel;
		protected TextView 			m_TitleView	= null;
		
		protected int 				m_BackPanelRadius = 5;	
		/**
		 * Hides the inherited m_ContentHeight, so this class's onMeasure uses its own value, 60.
		 */
		protected int 				m_ContentHeight = 60;	
		protected int 				m_OuterGutterX = 10;
		protected int 				m_InnerGutterX = 20;
			
		
		
		/* *** Constructor *********************************** */
		public CategoryListItemView(Context context)
		{
			super(context);
			m_BackPanel = new View(context);
			Drawables.setHorizontalGradient(m_BackPanel, 0xFF292B2E, 0xFF212124, m_BackPanelRadius, Drawables.Rounding.TOP);
			this.addView(m_BackPanel);
			m_TitleView = Utils.Label.create(this, "", 20, 0xFFFFFFFF, 20, false);	
		}

		
		
		/* *** Measure ************************************* */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h =  Screen.ddpY(Utils.AppView.getViewHeight(m_ContentHeight));
			
			setMeasuredDimension(w, h);
		}

	
		
		/* *** Layout ************************************** */		
		protected void doLayout(int width, int height) 
		{	
			int x = 0, y = 0, w = width, h = height;
			
			//Back View
			int outerGutter = Screen.ddpX(m_OuterGutterX);
			x += outerGutter;
			w =  Math.max(w - outerGutter*2, 0);
			m_BackPanel.layout(x, y, x + w, y + h);
			
			
			//Text View
			int innerGutterX = Screen.ddpX(m_InnerGutterX);
			w =  Math.max(w - innerGutterX, 0);
			m_TitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
			int textH = m_TitleView.getMeasuredHeight();
			
			x += innerGutterX;
			y += (h - textH) / 2;
			m_TitleView.layout(x, y, x + w, y + textH);
		}
				
		
		
			
		@Override
		public void update(BaseDataType data) 
		{
			if (data instanceof Item)
			{	
				Item item = (Item)data;
				m_TitleView.setText(item.m_CategoryType);	
				doLayout();
			}
		}
		
		
		/* ************************************************** */
		//Set or reset data
		public View update(String categoryString) 
		{
			if (m_TitleView != null && categoryString != null)
			{	
				m_TitleView.setText(categoryString);	
				m_OuterGutterX = 0;
				doLayout();				
			}
			return this;
		}
	
	}


	/**
	 * Replaces the list and tells ListView to re-query count, types and row views.
	 */
	public void Update(DisplayDataList source)
	{
		m_DisplayData = source;
		this.notifyDataSetChanged();
	}
	
	/**
	 * A recycled view is reused only if it implements ListItemInterface; otherwise the item builds
	 * a new one with the list's listener. Either way update binds the current item before the view
	 * is returned.
	 */
	public View getView(int i, View view, ViewGroup viewgroup) {
		
		BaseDataType item = m_DisplayData.getItem(i);
		ListItemInterface itemView = null;

		if(view != null)
			try { if (view instanceof ListItemInterface) itemView = (ListItemInterface)view; } catch (Exception ex) {}
	
		if (itemView == null)
			itemView = item.create(m_Context, m_DisplayData.getListener()); 

		itemView.update(item);
		view = itemView.getView();
		return view;
	}


}
