/*
 * Arranges child widgets in a grid of columns and rows, filled row by row (horizontal) or column
 * by column (vertical). load reads the counts, direction, alignment, spacing and static children
 * from the configuration JSON, and applyMetaData can later replace the children with one templated
 * entry per data item, or show a loading or error widget instead. onMeasure splits the grid's size
 * into equal cells and measures each child to fit one cell, then doLayout places the children at
 * those sizes. colsCount and rowsCount are recomputed from the child count each time content
 * changes, and measuring and layout both read them afterwards. The static helpers build data maps
 * in the shape that applyContentMetaData reads.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridWidget2 extends Widget2
{
	/**
	 * Alignment names copied into each child's position as x and y, both in load and when entries
	 * are built from metadata.
	 */
	private Widget2.Alignment2D alignItemsW;
	private Widget2.Alignment2D alignItemsH;
	/**
	 * Gaps between cells, held as the values returned by Screen.ddpX/ddpY, which layout and
	 * measuring use directly as offsets.
	 */
	private int spacingW;
	private int spacingH;
	/**
	 * Configured counts that are later recomputed from the number of children; clearMetaData
	 * resets them to 7 and 1.
	 */
	private int colsCount;
	private int rowsCount;
	/**
	 * While set, doLayout places only this widget and onMeasure gives the grid a height of 12% of
	 * its parent width; created from "error" content and dropped by clearWidgets.
	 */
	private Widget2 statusWidget;
	/**
	 * Created while "progress" content reports an "active" entry, and removed when progress data
	 * arrives without it.
	 */
	private Widget2 loadingWidget;
	private LinearListWidget2.Direction direction;
	
	public GridWidget2(Context context, JSONObject data, OnWidgetClickListener listener, Widget2Container container)
	{
		super(context, data, listener, container);
	}

	@Override
	protected void load(JSONObject data)
	{
		super.load( data );

		// Missing counts default to one column and one row.
		this.setColsCount( data.optInt("cols-count", 1) );
		this.setRowsCount( data.optInt("rows-count", 1) );

		LinearListWidget2.Direction direction = LinearListWidget2.Direction.HORIZONTAL;

		// A configured cols-count of 0 selects vertical flow with a single column; an explicit
		// "direction" value below still overrides it.
		if ( data.optInt("cols-count", 1) == 0 )
		{
			direction = LinearListWidget2.Direction.VERTICAL;
			this.setColsCount( 1 );
		}

		this.setDirection( direction );

		String directionData = data.optString("direction");

		if ( directionData != null && !directionData.isEmpty() )
		{
			// An unknown direction name yields null here, so the direction chosen from cols-count
			// is kept.
			LinearListWidget2.Direction configDirection = LinearListWidget2.Direction.getDirection(directionData);

			if ( configDirection != null )
			{
				this.setDirection( configDirection );
			}
		}

		Widget2.Alignment2D alignW = Widget2.Alignment2D.CENTER;
		Widget2.Alignment2D alignH = Widget2.Alignment2D.CENTER;

		// align-items may be an object with separate "w" and "h" names or one string for both
		// axes; any other type leaves both CENTER.
		Object object = WidgetHelper2.getWidgetPropertyData(data.opt("align-items"));

		// jsonobject should be provided, but it can also be a simple string
		if ( object instanceof JSONObject )
		{
			alignW = Widget2.Alignment2D.getAlignment2D( ((JSONObject)object).optString("w") );
			alignH = Widget2.Alignment2D.getAlignment2D( ((JSONObject)object).optString("h") );
		}
		else if ( object instanceof String )
		{
			alignW = Alignment2D.getAlignment2D( (String)object );
			alignH = Alignment2D.getAlignment2D( (String)object );
		}

		this.setAlignItemsW( alignW );
		this.setAlignItemsH( alignH );

		// Spacing is read only from an object with "w" and "h"; any other value is logged and
		// leaves both spacings unchanged.
		object = WidgetHelper2.getWidgetPropertyData(data.opt("spacing"));

		if ( object instanceof JSONObject )
		{
			this.setSpacingW( ((JSONObject)object).optInt("w", 0) );
			this.setSpacingH( ((JSONObject)object).optInt("h", 0) );
		}
		else
		{
			CyneTorLog.e(this, "Wrong spacing paramether. Expected JsonObjec but found - " + object );
		}

		JSONArray contentData = data.optJSONArray("content");

		if ( contentData != null )
		{
			for ( int i = 0; i < contentData.length(); i++ )
			{
				JSONObject current = contentData.optJSONObject( i );

				// Each entry becomes a child sharing the grid's click listener and container,
				// positioned by the grid's item alignment rather than its own.
				Widget2 widget = WidgetHelper2.createWidget( this.getContext(), current, listener, "", this.container );

				JSONObject jsonPosition = new JSONObject();

				try
				{
					jsonPosition.put("x", this.alignItemsW.getName());
					jsonPosition.put("y", this.alignItemsH.getName());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				widget.setPos(Position.createPosition(jsonPosition) );

				this.addWidget( widget );
			}
		}

		// Derives the other dimension by ceiling division, giving colsCount priority when both
		// exceed 1; e.g. 7 children with 3 columns give rowsCount 2 + 1 = 3. With both counts at 1
		// nothing changes.
		if ( this.rowsCount >= 1 || this.colsCount >= 1 )
		{
			if ( this.subWidgets != null && this.subWidgets.size() > 0 )
			{
				if ( this.colsCount > 1 )
				{
					this.rowsCount = (this.subWidgets.size()/this.colsCount) + ((this.subWidgets.size() % this.colsCount) > 0 ? 1 : 0);
				}
				else if ( this.rowsCount > 1 )
				{
					this.colsCount = (this.subWidgets.size()/this.rowsCount) + ((this.subWidgets.size() % this.rowsCount) > 0 ? 1 : 0);
				}
			}
		}
	}

	/**
	 * Builds a frame that fills the space it is given, pinned at 0,0, to host one templated entry
	 * per grid cell.
	 */
	private FrameWidget2 getGridItemContainer()
	{
		JSONObject frameData = new JSONObject();

		try {
			JSONObject sizeData = new JSONObject();

			sizeData.put( "w", "avail" );
			sizeData.put( "h", "avail" );

			frameData.put( "size", sizeData);

			// hard code the pos to align left
			JSONObject posData = new JSONObject();

			posData.put( "x", 0 );
			posData.put( "y", 0 );

			frameData.put( "pos", posData);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return new FrameWidget2(getContext(), frameData, listener, container);
	}

	@Override
	protected void doLayout(int l, int t)
	{
		// The loading widget is placed whenever present, while the status widget replaces the
		// normal grid layout entirely.
		if ( this.loadingWidget != null )
		{
			this.layoutLoadingWidget(l, t);
		}

		if ( this.statusWidget != null )
		{
			this.layoutStatusWidget(l, t);
		}
		else
		{
			if ( this.direction == LinearListWidget2.Direction.HORIZONTAL )
			{
				this.layoutHorizontalGrid();
			}
			else if ( this.direction == LinearListWidget2.Direction.VERTICAL )
			{
				this.layoutVerticalGrid();
			}
		}
	}

	/**
	 * Centers on l and t treated as the width and height of the area; e.g. l = 400 and a 100-wide
	 * widget give x = 150.
	 */
	private void layoutStatusWidget(int l, int t)
	{
		int w = this.statusWidget.getMeasuredWidth();
		int h = this.statusWidget.getMeasuredHeight();

		int x = (l - w) / 2;
		int y = (t - h) / 2;

		this.statusWidget.layout(x, y, x + w, y + h);
	}

	private void layoutLoadingWidget(int l, int t)
	{
		int w = this.loadingWidget.getMeasuredWidth();
		int h = this.loadingWidget.getMeasuredHeight();

		int x = (l - w) / 2;
		int y = (t - h) / 2;

		this.loadingWidget.layout(x, y, x + w, y + h);
	}

	private void layoutHorizontalGrid()
	{
		// Padding is resolved against the parent's measured size, or 0 when there is no parent.
		int width = this.parent != null ? this.parent.getMeasuredWidth() : 0;

		int paddingLeft = this.padding.getLeft(width);

		int height = this.parent != null ? this.parent.getMeasuredHeight() : 0;

		int paddingTop = this.padding.getTop(height);

		int x = paddingLeft;
		int y = paddingTop;
		int counter = 1;

		// Row-major placement: x advances by each child's own width plus spacingW, and after every
		// colsCount-th child x returns to the left padding and y advances by the height of the
		// last child in that row. With colsCount 3, children 1 and 2 step right and child 3 wraps;
		// Math.max keeps a zero count from dividing by zero.
		for ( int i = 0; i < this.subWidgets.size(); i++ )
		{
			Widget2 current = this.subWidgets.get( i );

			int currentWidth = current.getMeasuredWidth();
			int currentHeight = current.getMeasuredHeight();

			current.layout(x, y, x + currentWidth, y + currentHeight);

			if ( counter % Math.max(this.colsCount, 1) == 0 )
			{
				x = paddingLeft;
				y += this.spacingH + currentHeight;
			}
			else
			{
				x += this.spacingW + currentWidth;
			}

			counter += 1;
		}
	}

	private void layoutVerticalGrid()
	{
		int width = this.parent != null ? this.parent.getMeasuredWidth() : 0;

		int paddingLeft = this.padding.getLeft(width);

		int height = this.parent != null ? this.parent.getMeasuredHeight() : 0;

		int paddingTop = this.padding.getTop(height);

		int x = paddingLeft;
		int y = paddingTop;
		int counter = 1;

		// Column-major mirror of the horizontal layout: y steps down each child, and after every
		// rowsCount-th child y returns to the top padding and x moves right by the last child's
		// width plus spacingW.
		for ( int i = 0; i < this.subWidgets.size(); i++ )
		{
			Widget2 current = this.subWidgets.get( i );

			int currentWidth = current.getMeasuredWidth();
			int currentHeight = current.getMeasuredHeight();

			current.layout(x, y, x + currentWidth, y + currentHeight);

			if ( counter % Math.max(this.rowsCount, 1) == 0 )
			{
				x += this.spacingW + currentWidth;
				y = paddingTop;
			}
			else
			{
				y += this.spacingH + currentHeight;
			}

			counter += 1;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int[] calculatedParentSizeWithPadding = calculateParentSizeWithPadding( widthMeasureSpec, heightMeasureSpec );

		int parentWidth = calculatedParentSizeWithPadding[0];
		int parentHeight = calculatedParentSizeWithPadding[1];

		if ( this.loadingWidget != null )
		{
			//For now we do a simple calculation, just the content size
			this.loadingWidget.measure(widthMeasureSpec, heightMeasureSpec);
		}

		if ( this.statusWidget != null )
		{
			//For now we do a simple calculation, just the content size
			this.statusWidget.measure(widthMeasureSpec, heightMeasureSpec);

			// Grid height while showing an error is a fixed ratio of the parent width, e.g. 500
			// wide gives 60.
			this.setMeasuredDimension(parentWidth, (int)(parentWidth * 0.12));
		}
		else
		{
			int width = getMeasuredSize(widthMeasureSpec, this.size.getWidth(),
					parentWidth);

			int height = getMeasuredSize(heightMeasureSpec, this.size.getHeight(),
					parentHeight);

			SizeType widthSizeType = this.size.getWidth().getType();
			SizeType heightSizeType = this.size.getHeight().getType();

			// Auto sizing runs only when either axis is AUTO, starting from the spec-based size
			// recorded just before.
			boolean resized = (widthSizeType == SizeType.AUTO || heightSizeType == SizeType.AUTO);

			if (resized)
			{
				this.setMeasuredDimension(width, height);

				int[] autoSize = getMeasuredAutoSize(width, height);

				width = autoSize[0];
				height = autoSize[1];
			}

			// The aspect step is applied twice in alternation, so each axis is recomputed from the
			// other's already updated value.
			width = getMeasuredAspectSize(this.size.getWidth(), width, height);
			height = getMeasuredAspectSize(this.size.getHeight(), height, width);
			width = getMeasuredAspectSize(this.size.getWidth(), width, height);
			height = getMeasuredAspectSize(this.size.getHeight(), height, width);

			this.setMeasuredDimension(width, height);

			int paddingLeft = this.padding.getLeft(parent != null ? parent.getMeasuredWidth() : 0);
			int paddingRight = this.padding.getRight(parent != null ? parent.getMeasuredWidth() : 0);

			// The cell size is what remains after padding and the gaps between cells; e.g. 320
			// wide after padding, 3 columns and spacingW 10 leave 300, so each cell is 100 wide.
			width -= (paddingLeft + paddingRight);

			int paddingTop = this.padding.getTop(parent != null ? parent.getMeasuredHeight() : 0);
			int paddingBottom = this.padding.getBottom(parent != null ? parent.getMeasuredHeight() : 0);

			height -= (paddingTop + paddingBottom);

			width -= (this.colsCount - 1) * this.spacingW;
			height -= (this.rowsCount - 1) * this.spacingH;

			// Zero counts are treated as 1 here only, so the division cannot fail; the fields
			// themselves are not changed.
			int colsCount = this.colsCount != 0 ? this.colsCount : 1;
			int rowsCount = this.rowsCount != 0 ? this.rowsCount : 1;

			int parentChildWidth = width/colsCount;
			int parentChildHeight = height/rowsCount;

			for ( Widget2 widget : this.subWidgets )
			{
				// Children may be smaller than their cell but are never measured larger than it.
				widget.measure(
						MeasureSpec.makeMeasureSpec(parentChildWidth,
								MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(parentChildHeight,
								MeasureSpec.AT_MOST));
			}
		}
	}

	@Override
	protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight)
	{
		// Stays null if the direction is neither VERTICAL nor HORIZONTAL.
		int[] calculatedSize = null;

		if ( this.direction == LinearListWidget2.Direction.VERTICAL )
		{
			calculatedSize = this.getMeasuredAutoSizeVertical(measuredWidth, measuredHeight);
		}
		else if ( this.direction == LinearListWidget2.Direction.HORIZONTAL )
		{
			calculatedSize = this.getMeasuredAutoSizeHorizontal(measuredWidth, measuredHeight);
		}

		return calculatedSize;
	}

	/**
	 * Only handles a fixed width with an AUTO height. It takes a row height from the first visible
	 * child that has inner widgets: a FIXED height on that child's first inner widget is used as
	 * is, otherwise the inner widget is measured at most the grid width. The loop stops at the
	 * first non-zero height. Without one, cells are square: width 300 with 3 columns gives 100 per
	 * row, so 2 rows need 200 plus vertical padding.
	 */
	private int[] getMeasuredAutoSizeVertical(int measuredWidth, int measuredHeight)
	{
		SizeType widthSizeType = this.size.getWidth().getType();
		SizeType heightSizeType = this.size.getHeight().getType();

		if ( widthSizeType != SizeType.AUTO && heightSizeType == SizeType.AUTO)
		{
			//measure height
			int measuredItemHeight = 0;
			int counter = 0;

			for ( Widget2 widget : this.subWidgets )
			{
				if ( widget.getVisibility() == View.VISIBLE && widget.subWidgets.size() != 0 )
				{
					Widget2 listEntryWidget = widget.subWidgets.get( 0 );

					SizeType listEntryWidgetHeightSizeType = listEntryWidget.getSize().getHeight().getType();

					//Get the first available fixed height
					if ( listEntryWidgetHeightSizeType == SizeType.FIXED )
					{
						measuredItemHeight = (int) listEntryWidget.getSize().getHeight().getValue();
					}
					else
					{
						listEntryWidget.measure(
								MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), 0);

						if ( counter == 0 || counter % this.colsCount == 0 )
							measuredItemHeight = listEntryWidget.getMeasuredHeight();
					}

					counter += 1;

					if ( measuredItemHeight != 0 )
					{
						break;
					}
				}
			}

			if ( measuredItemHeight == 0 )
			{
				measuredItemHeight = measuredWidth / Math.max(this.colsCount, 1);
			}

			measuredHeight = measuredItemHeight * this.rowsCount;

			int parentHeight = this.parent != null ? this.parent.getMeasuredHeight() : 0;

			int paddingTop = this.padding.getTop(parentHeight);
			int paddingBottom = this.padding.getBottom(parentHeight);

			measuredHeight += paddingTop + paddingBottom;
		}

		return new int[]{measuredWidth, measuredHeight};
	}

	/**
	 * Handles two cases: an AUTO width with a fixed height, and a parent-ratio width with an AUTO
	 * height.
	 */
	private int[] getMeasuredAutoSizeHorizontal(int measuredWidth, int measuredHeight)
	{
		SizeType widthSizeType = this.size.getWidth().getType();
		SizeType heightSizeType = this.size.getHeight().getType();

		if ( widthSizeType == SizeType.AUTO && heightSizeType != SizeType.AUTO )
		{
			int measuredItemWidth = 0;

			// Cells are square: height 200 over 2 rows gives 100, and 4 columns then need a width
			// of 400 plus horizontal padding.
			measuredItemWidth = rowsCount != 0 ? measuredHeight / rowsCount : measuredHeight;

			measuredWidth = measuredItemWidth * this.colsCount;

			int parentWidth = this.parent != null ? this.parent.getMeasuredWidth() : 0;

			int paddingLeft = this.padding.getLeft(parentWidth);
			int paddingRight = this.padding.getRight(parentWidth);

			measuredWidth += paddingLeft + paddingRight;
		}
		else if ( widthSizeType == SizeType.PARENT_RATIO && heightSizeType == SizeType.AUTO )
		{
			int measuredItemHeight = 0;

			int counter = 0;

			for ( Widget2 widget : this.subWidgets )
			{
				// Unlike the vertical version, invisible children are also considered; only GONE
				// ones are skipped.
				if ( widget.getVisibility() != View.GONE && widget.subWidgets.size() != 0)
				{
					Widget2 listEntryWidget = widget.subWidgets.get( 0 );

					SizeType listEntryWidgetHeightSizeType = listEntryWidget.getSize().getHeight().getType();

					//Get the first available fixed height
					if ( listEntryWidgetHeightSizeType == SizeType.FIXED )
					{
						// When the first inner widget has a FIXED height, the whole child is
						// measured within that entry's fixed size, and the child's resulting
						// height is used.
						widget.measure(
								MeasureSpec.makeMeasureSpec((int)listEntryWidget.getSize().getWidth().getValue(), MeasureSpec.AT_MOST),
								MeasureSpec.makeMeasureSpec((int)listEntryWidget.getSize().getHeight().getValue(), MeasureSpec.AT_MOST));

						measuredItemHeight = widget.getMeasuredHeight();
					}
					else
					{
						listEntryWidget.measure(
								MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), 0);

						if ( counter == 0 || counter % this.colsCount == 0 )
							measuredItemHeight = listEntryWidget.getMeasuredHeight();
					}

					counter += 1;

					if ( measuredItemHeight != 0 )
					{
						break;
					}
				}
			}

			if ( measuredItemHeight == 0 )
			{
				measuredItemHeight = measuredWidth / Math.max(this.colsCount, 1);
			}

			// Adds spacing to every row and then takes one gap back, so only gaps between rows
			// count; e.g. rows 100 high, spacingH 10 and 3 rows give 110 * 3 - 10 = 320.
			if ( this.spacingH > 0 )
				measuredItemHeight = measuredItemHeight + this.spacingH;

			measuredHeight = measuredItemHeight * this.rowsCount;

			if ( this.spacingH > 0 )
				measuredHeight = measuredHeight - this.spacingH;

			int parentHeight = this.parent != null ? this.parent.getMeasuredHeight() : 0;

			int paddingTop = this.padding.getTop(parentHeight);
			int paddingBottom = this.padding.getBottom(parentHeight);

			measuredHeight += paddingTop + paddingBottom;
		}

		return new int[]{measuredWidth, measuredHeight};
	}

	@Override
	public void applyMetaData(Map<String, Object> data)
	{
		super.applyMetaData(data);

		this.applyContentMetaData(data);
	}

	private void applyContentMetaData( Map<String, Object> data )
	{
		// Acts only when setMetaData stored a "meta-content" template and the incoming map holds
		// its mapped key. All children are then removed, and exactly one of three branches runs: a
		// content list, progress, or error.
		Object metaData = this.metaData != null ? this.metaData.get("meta-content") : null;

		if ( metaData != null )
		{
			String key = this.metaData.getMetaDataKey("meta-content");

			if ( data.containsKey( key ) )
			{
				this.clearWidgets();

				JSONObject metaDataContentObject = (JSONObject)metaData;

				JSONObject content = (JSONObject)data.get(key);

				if ( content != null )
				{
					Object contentList = content.opt( "content" );

					if ( contentList != null )
					{
						// The per-entry widget template sits at content.list.entry inside the
						// meta-content object.
						JSONObject entryMetaData = metaDataContentObject.optJSONObject("content").optJSONObject("list").optJSONObject("entry");

						List<Map<String, Object>> widgetsList = null;

						// The list may come as an object whose "list" holds maps, as
						// constructGridData builds it, or as a JSON array converted to maps.
						if ( contentList instanceof JSONObject )
						{
							JSONObject contentListObject = (JSONObject) contentList;

							widgetsList = (List<Map<String, Object>>) contentListObject.opt("list");
						}

						if ( contentList instanceof JSONArray )
						{
							widgetsList = Utils.JSON.convertToList((JSONArray)contentList);
						}

						if ( widgetsList != null )
						{
							for ( int i = 0; i < widgetsList.size(); i++ )
							{
								// Every data item gets a fresh widget from the same template,
								// wrapped in its own cell frame. The frame is attached to the grid
								// before it receives the item's data.
								Widget2 widget = WidgetHelper2.createWidget( this.getContext(), entryMetaData, listener, "", this.container );

								JSONObject jsonPosition = new JSONObject();

								try
								{
									jsonPosition.put("x", this.alignItemsW.getName());
									jsonPosition.put("y", this.alignItemsH.getName());
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}

								widget.setPos(Position.createPosition(jsonPosition) );

								//Each entry is hosted in its own frame that fills the grid cell
								FrameWidget2 frameWidget = this.getGridItemContainer();

								frameWidget.addWidget( widget );

								this.addWidget( frameWidget );

								Map<String, Object> widgetData = widgetsList.get( i );

								frameWidget.applyMetaData(widgetData);
							}

							// With more than one column, an odd count is rounded up to even before
							// the grid is sized; e.g. 5 entries with 2 columns count as 6.
							int actualWidgetsCount = this.subWidgets.size();

							//Round up to an even count when there is more than one column
							if ( this.colsCount > 1 && actualWidgetsCount % 2 != 0)
								actualWidgetsCount += 1;

							if ( this.direction == LinearListWidget2.Direction.VERTICAL )
							{
								// Vertical flow keeps the column count and derives rows by ceiling
								// division: 6 entries over 2 columns give (6 + 1) / 2 = 3 rows.
								this.rowsCount = (actualWidgetsCount + Math.max(this.colsCount, 1) - 1) / Math.max(this.colsCount, 1);
							}
							else if ( this.direction == LinearListWidget2.Direction.HORIZONTAL )
							{
								// Horizontal flow with several rows derives columns by ceiling
								// division. With a single row it keeps the columns and derives
								// rows instead: after clearMetaData (7 columns), 10 entries give 2
								// rows.
								this.colsCount = this.rowsCount > 1 ? (actualWidgetsCount + this.rowsCount - 1) / this.rowsCount : this.colsCount;

								if ( this.rowsCount == 1 )
								{
									this.rowsCount = (actualWidgetsCount / this.colsCount) +
											((actualWidgetsCount % this.colsCount) > 0 ? 1 : 0);
								}
							}

							// Children are activated only after the grid counts are final.
							for ( Widget2 widget : this.subWidgets )
							{
								widget.activate();
							}
						}
					}
					else
					{
						// Reached only when the content carries no list; the "progress" data must
						// be a map.
						Object progressData = content.opt("progress");

						if ( progressData != null )
						{
							JSONObject entryMetaData = metaDataContentObject.optJSONObject("progress");

							// A non-null "active" value creates, attaches and feeds a loading
							// widget from the progress template; otherwise any existing one is
							// removed.
							if ( entryMetaData != null && progressData != null && ((Map<String, Object>)progressData).get("active") != null )
							{
								this.loadingWidget = WidgetHelper2.createWidget( this.getContext(), entryMetaData, listener, "", this.container );

								if ( this.loadingWidget.getParent() == null )
									this.addWidget( this.loadingWidget );

								this.loadingWidget.applyMetaData((Map<String, Object>)progressData);

								this.loadingWidget.activate();
							}
							else
							{
								if ( this.loadingWidget != null )
								{
									this.removeWidget( this.loadingWidget );
									this.loadingWidget = null;
								}
							}
						}
						else
						{
							Object errorData = content.opt("error");

							if ( errorData != null )
							{
								JSONObject entryMetaData = metaDataContentObject.optJSONObject("error");

								if ( entryMetaData != null )
								{
									// From here on, doLayout and onMeasure show only this status
									// widget until clearWidgets drops it.
									this.statusWidget = WidgetHelper2.createWidget( this.getContext(), entryMetaData, listener, "", this.container );

									if ( this.statusWidget.getParent() == null )
										this.addWidget( this.statusWidget );

									this.statusWidget.applyMetaData((Map<String, Object>) errorData);

									this.statusWidget.activate();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each child is deactivated and detached before the list is emptied. statusWidget is reset
	 * here, and the loadingWidget reference is left for the progress branch to manage.
	 */
	private void clearWidgets()
	{
		//Deactivate and detach all children
		for ( Widget2 widget : this.subWidgets )
		{
			widget.deactivate();

			removeView( widget );
		}

		this.subWidgets.clear();

		this.statusWidget = null;
	}

	/**
	 * The reset counts are the starting point for the next content recompute in
	 * applyContentMetaData.
	 */
	@Override
	public void clearMetaData()
	{
		super.clearMetaData();

		//Reset the grid dimensions to their defaults
		this.colsCount = 7;
		this.rowsCount = 1;
	}

	/**
	 * Keeps the raw meta-content template so that applyContentMetaData can later find it and its
	 * mapped key.
	 */
	@Override
	public void setMetaData(JSONObject data)
	{
		super.setMetaData(data);

		Object value = data.opt("meta-content");

		if ( value != null )
		{
			this.metaData.put( "meta-content", value );
		}
	}

	public void setColsCount(int value )
	{
		this.colsCount = value;
	}

	public void setRowsCount(int value )
	{
		this.rowsCount = value;
	}

	public void setDirection(LinearListWidget2.Direction direction)
	{
		this.direction = direction;
	}

	public void setAlignItemsW(Widget2.Alignment2D value )
	{
		this.alignItemsW = value;
	}

	public void setAlignItemsH(Widget2.Alignment2D value )
	{
		this.alignItemsH = value;
	}

	/**
	 * Callers pass unscaled values; the stored spacing is the Screen conversion result.
	 */
	public void setSpacingW(int value )
	{
		this.spacingW = Screen.ddpX(value);
	}

	public void setSpacingH( int value )
	{
		this.spacingH = Screen.ddpY(value);

	}

	/**
	 * The default callback passes Map entries through and turns anything else into null, which
	 * constructGridData skips; override it to convert other entry types.
	 */
	public static class GridConstructCallback
	{
		public Map constructEntry(Object entry )
		{
			return (entry instanceof Map) ? (Map) entry : null;
		}
	}

	/**
	 * Produces {"content": {"list": [...], "size": n}}; a null or empty collection gives an empty
	 * list with size 0. A JSONException is only printed, and whatever was built so far is
	 * returned.
	 */
	public static JSONObject constructGridData( Collection collection, GridConstructCallback callback )
	{
		JSONObject data = new JSONObject();

		try
		{
			List<Map<String, Object>> list = new ArrayList<>();

			// Collect the entries the callback accepts
			if ( collection != null && !collection.isEmpty() )
			{
				Iterator iterator = collection.iterator();

				while( iterator.hasNext() )
				{
					Object current = iterator.next();

					Map<String, Object> entryMap = callback.constructEntry( current  );

					if ( entryMap != null )
						list.add( entryMap );
				}
			}

			JSONObject contentList = new JSONObject();

			contentList.put("list", list);
			contentList.put("size", list.size() );

			data.put("content", contentList);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Wraps the grid data under the given name, so the map can be passed to applyMetaData when
	 * that name matches the grid's meta-content key.
	 */
	public static HashMap constructGridValues( String name, Collection collection, GridConstructCallback callback )
	{
		HashMap values = new HashMap();

		values.put( name, constructGridData( collection, callback ) );

		return values;
	}
}
