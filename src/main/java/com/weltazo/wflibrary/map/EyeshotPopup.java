/*
 * A map callout that draws a rounded bubble with a pointer tip around a scrolling list of content
 * rows for one eyeshot. setEyeshot fills the list and measures the view, setPosition picks the tip
 * side and horizontal placement, and show and hide fade it in and out; a finished hide clears the
 * eyeshot unless show was called meanwhile. dispatchDraw and dispatchTouchEvent both apply the
 * matrix from setMartix plus the same translation, so drawing and touches line up with the
 * anchored map point. Row height is learned once from a placeholder row in onLayout and later used
 * to size the list.
 */
package com.weltazo.wflibrary.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltazo.wflibrary.common.StringUtils;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.WFAssetsManager;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.utilities.ResourseUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class EyeshotPopup extends FrameLayout implements View.OnClickListener {

	private static final String LOG_TAG = EyeshotPopup.class.getSimpleName();

	private static final boolean MULTICOLOR_ROWS = false;

	/**
	 * Row count cap used when sizing the list; the extra half row leaves a sixth row cut in half.
	 */
	private static final float MAX_ITEMS = 5.5f;

	private static final long ANIMATION_DURATION = 300;

	public static final int MODE_ABOVE = 0;
	public static final int MODE_BELOW = 1;

	/**
	 * Row item with id -1, cell 0, and null title and description values.
	 */
	private static class FakeWFSubContent implements WFSubContent {

		private static final long serialVersionUID = -1;

		@Override
		public long getId() {
			return -1;
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public String getDescriptionUrl() {
			return null;
		}

		@Override
		public long getCellId() {
			return 0;
		}

	}

	/**
	 * Orders content by title using StringUtils.compareNames.
	 */
	private static class ItemsComparator implements Comparator<WFSubContent> {

		@Override
		public int compare(WFSubContent lhs, WFSubContent rhs) {
			return StringUtils.compareNames(lhs.getTitle(), rhs.getTitle());
		}

	}

	/**
	 * Builds list rows in code, each with one icon and one text, and keeps the bound item in each
	 * row's ViewHolder tag so onClick can find the tapped item.
	 */
	private class WFSubContentAdapter extends BaseAdapter {

		private class ViewHolder {
			public WFSubContent item;
			public TextView text;
			public ImageView icon;
		}

		private final Context context;
		private final List<WFSubContent> items;

		private View.OnClickListener listener;

		public WFSubContentAdapter(Context context, List<WFSubContent> items, View.OnClickListener listener) {
			this.context = context;
			// The list is copied, so later changes to the caller's list do not change the rows.
			this.items = new ArrayList<WFSubContent>(items);
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public WFSubContent getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getId();
		}

		/**
		 * Reads the item back from a row's ViewHolder tag, so it works only for views made by
		 * getView.
		 */
		public WFSubContent getItem(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			return holder.item;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final ViewHolder holder;

			// With no recycled view, a horizontal row holding the icon and text is built and the
			// holder is attached as its tag.
			if (v == null) {
				holder = new ViewHolder();

				LinearLayout root = new LinearLayout(context);
				root.setPadding(itemPadding, 0, itemPadding, 0);
				root.setMinimumHeight(itemHeight);
				root.setGravity(Gravity.CENTER_VERTICAL);
				ImageView icon = new ImageView(context);
				icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(itemImageSize, itemHeight);
				icon.setLayoutParams(imageParams);
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextColor(ResourseUtils.getColor(context, "btn_map_text_color").getDefaultColor());
				text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				text.setPadding(itemPadding, 0, 0, 0);
				text.setMaxLines(2);
				// Text width is the popup width minus the icon and three paddings (row left, row
				// right, text left); for example 300 - 40 - 3 * 8 = 236 px.
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
						itemMaxWidth - itemImageSize - itemPadding * 3, itemHeight);
				text.setLayoutParams(textParams);
				root.addView(icon);
				root.addView(text);

				// Every row shares the popup as its click listener, and the popup maps the row
				// back to its item.
				root.setOnClickListener(listener);

				holder.text = text;
				holder.icon = icon;

				v = root;
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			WFSubContent item = items.get(position);

			v.setBackgroundResource(ResourseUtils.getDrawableId(context, "wf_popup_item_bg_white"));

			if (item instanceof WFFacility) {
				String logo = ((WFFacility) item).getLogoUrl();
				if (logo != null) {
					// The icon's tag records the requested URL, so a load that finishes after the
					// row was rebound to another logo is ignored in onAssetLoaded.
					holder.icon.setTag(logo);
					WFAssetsManager.getAsset(context, logo, new WFAssetsManager.AssetLoadingListener() {

						@Override
						public Bitmap processBitmap(Bitmap asset) {
							return asset;
						}

						@Override
						public void onAssetLoaded(String url, Bitmap asset) {
							String tag = (String) holder.icon.getTag();
							if (tag.equals(url)) {
								holder.icon.setImageBitmap(asset);
							}
						}

						@Override
						public void onAsserLoadingFailed(String url) {
							// Do nothing here
						}

					});
				} else {
					// Facilities without a logo URL get the generic facility drawable.
					holder.icon.setImageResource(drawableFacilityId);
				}
			}

			// The holder is updated on every bind, so a recycled row reports the item it now
			// shows.
			holder.item = item;
			holder.text.setText(item.getTitle());

			return v;
		}

	}

	private final Path drawPath = new Path();
	private final int normalColor;
	private final int borderColor;
	private final Paint contentPaint;
	private final Paint borderPaint;
	private final Paint dividerPaint;

	/**
	 * itemImageSize, itemPadding, itemHeight and itemMaxWidth are pixel sizes read from dimension
	 * resources by name.
	 */
	private final ListView container;
	private final int itemImageSize;
	private final int itemPadding;
	private final int itemHeight;
	private final int itemMaxWidth;
	private final float borderCorner;
	private final RectF cornerRect;
	private final float dividerSize;
	private final int tipWidth;
	private final int tipHeight;
	/**
	 * These hold the measured height of one row and the rest of the list height; both are set once
	 * in onLayout and stay -1 until then.
	 */
	private int listItemHeight = -1;
	private int listAdditionalHeight = -1;
	private final int bottomOffset;

	private int mode = MODE_ABOVE;
	/**
	 * Holds the matrix values taken before the scale is removed; index 0 and index 4 are the x and
	 * y scale used to place the anchor point.
	 */
	private final float[] drawMartixValues = new float[9];
	private final Matrix drawMatrix = new Matrix();
	private final Matrix invertDrawMatrix = new Matrix();

	/**
	 * Anchor point of the eyeshot in unscaled map coordinates.
	 */
	private int x;
	private int y;
	/**
	 * offsetX shifts the bubble's left edge from the anchor point, and anchorX is the tip's x
	 * position inside the bubble.
	 */
	private int offsetX;
	private int anchorX;
	private EyeshotItem eyeshot;

	private final int drawableFacilityId;

	private final Animation hideAnimation;
	private final Animation showAnimation = new AlphaAnimation(0f, 1f);

	private WFSubContentAdapter adapter;

	private OnItemClick itemClick;

	/**
	 * This is true from show() until the next hide(), so the hide fade's end skips clearing when a
	 * show came in during the fade.
	 */
	private boolean showRequested;

	public EyeshotPopup(Context context) {
		this(context, null);
	}

	public EyeshotPopup(Context context, AttributeSet attrs) {
		super(context, attrs);

		showAnimation.setDuration(ANIMATION_DURATION);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing here
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Do nothing here
			}

		});

		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(ANIMATION_DURATION);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Do nothing here
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing here
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!showRequested) {
					clear();
				}
			}

		});

		normalColor = ResourseUtils.getColor(context, "wf_btn_map_bg_normal").getDefaultColor();
		borderColor = ResourseUtils.getColor(context, "wf_btn_map_divider").getDefaultColor();
		itemHeight = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_min_height");
		itemImageSize = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_image_size");
		itemMaxWidth = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_text_max_width");
		itemPadding = (int) ResourseUtils.getDimention(context, "wf_padding");
		borderCorner = ResourseUtils.getDimention(context, "wf_corners");
		dividerSize = ResourseUtils.getDimention(context, "wf_divider_bold");
		tipHeight = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_tip_height");
		tipWidth = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_tip_width");
		bottomOffset = (int) ResourseUtils.getDimention(context, "wf_eyeshot_popup_bottom_offset");

		drawableFacilityId = ResourseUtils.getDrawableId(context, "ic_facilities");

		// A square the size of the corner diameter, moved with offsetTo to each corner while the
		// bubble path is built.
		cornerRect = new RectF(0f, 0f, borderCorner * 2f, borderCorner * 2f);

		contentPaint = new Paint();
		contentPaint.setColor(normalColor);
		contentPaint.setAntiAlias(true);
		contentPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(dividerSize);
		borderPaint.setStyle(Paint.Style.STROKE);

		// Same colour as the border but with stroke width 0, which Android draws as a one-pixel
		// hairline, used for the row dividers.
		dividerPaint = new Paint(borderPaint);
		dividerPaint.setStrokeWidth(0f);

		container = new ListView(context);
		container.setVerticalScrollBarEnabled(true);
		container.setScrollbarFadingEnabled(false);
		LayoutParams params = new LayoutParams(itemMaxWidth, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		// Bottom padding reserves room for the tip in MODE_ABOVE, the default mode.
		container.setPadding(0, 0, 0, tipHeight);
		container.setDividerHeight(0);
		// A placeholder row lets the first layout pass measure the item height
		List<WFSubContent> items = new ArrayList<WFSubContent>();
		items.add(new FakeWFSubContent());
		adapter = new WFSubContentAdapter(getContext(), items, this);
		container.setAdapter(adapter);

		addView(container);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// This runs only until a row exists; the first row's height becomes listItemHeight and the
		// remainder of the container height, such as the tip padding, becomes
		// listAdditionalHeight.
		if (listItemHeight <= 0 && container.getChildCount() > 0) {
			listItemHeight = container.getMeasuredHeight();
			listItemHeight = container.getChildAt(0).getMeasuredHeight();
			listAdditionalHeight = container.getMeasuredHeight() - listItemHeight;
		}
	}

	public void setOnItemClick(OnItemClick click) {
		this.itemClick = click;
	}

	/**
	 * Keeps the map's translation but cancels its scale, so the bubble keeps a fixed size while
	 * dispatchDraw moves the anchor by the saved scale; for example, a scale of 2 is pre-scaled by
	 * 0.5. The inverse is used for touch mapping, and the call is ignored while the popup is
	 * hidden.
	 */
	public void setMartix(Matrix m) {
		if (isShowing()) {
			synchronized (drawMatrix) {
				drawMatrix.set(m);
				drawMatrix.getValues(drawMartixValues);
				drawMatrix.preScale(1.f / drawMartixValues[0], 1.f / drawMartixValues[4]);
				drawMatrix.invert(invertDrawMatrix);
			}
		}
	}

	public boolean isShowing() {
		// Showing requires both visibility and an eyeshot, so a popup that clear() has emptied
		// counts as hidden.
		return getVisibility() == View.VISIBLE && eyeshot != null;
	}

	public void show() {
		if (eyeshot != null) {
			showRequested = true;
			// clearAnimation stops a running hide fade before the fade-in starts.
			clearAnimation();
			setVisibility(View.VISIBLE);
			startAnimation(showAnimation);
		}
	}

	public void hide() {
		if (eyeshot != null) {
			showRequested = false;
			clearAnimation();
			// Visibility stays unchanged until the fade ends and clear runs.
			startAnimation(hideAnimation);
		}
	}

	/**
	 * Runs at the end of the hide animation, unless show() was called since. It drops the eyeshot
	 * and adapter, so isShowing is false afterwards.
	 */
	private void clear() {
		setVisibility(View.GONE);
		eyeshot = null;
		adapter = null;
		container.setAdapter(null);
	}

	public int getAnchorOffset() {
		return bottomOffset;
	}

	public void setPosition(int mode, int anchorX, int offestX) {
		this.mode = mode;
		// anchorX is raised to at least borderCorner + tipWidth, so the tip base never reaches the
		// left corner arc; for example, corner 8 and tip 10 give a minimum of 18.
		this.anchorX = Math.max(anchorX, (int) (borderCorner + tipWidth));
		this.offsetX = offestX;

		if (mode == MODE_ABOVE) {
			container.setPadding(0, 0, 0, tipHeight);
		} else {
			container.setPadding(0, tipHeight, 0, 0);
		}
	}

	public void setEyeshot(EyeshotItem item) {
		this.eyeshot = item;
		this.x = item.getPosition().x;
		this.y = item.getPosition().y;

		WFFacility facility = item.getFacility();

		List<WFSubContent> items = new ArrayList<WFSubContent>();

		items.add(facility);

		adapter = new WFSubContentAdapter(getContext(), items, this);
		container.setAdapter(adapter);

		// The list height comes from the sizes learned in onLayout: count * row height + extra for
		// up to five rows, otherwise 5.5 rows; with rows of 48 and an extra of 16, one row gives
		// 64.
		int count = adapter.getCount();
		LayoutParams params;
		if (count > 5) {
			params = new LayoutParams(itemMaxWidth, (int) (MAX_ITEMS * listItemHeight) + listAdditionalHeight);
		} else {
			params = new LayoutParams(itemMaxWidth, count * listItemHeight + listAdditionalHeight);
		}
		container.setLayoutParams(params);
		int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measuring without constraints lets callers read getMeasuredWidth and getMeasuredHeight
		// right after this call.
		measure(measureSpec, measureSpec);
	}

	public EyeshotItem getEyeshot() {
		return eyeshot;
	}

	@Override
	public void onClick(View v) {
		// The tapped row's tag gives the item; the listener is notified and then the popup fades
		// out.
		WFSubContent item = adapter.getItem(v);
		if (itemClick != null) {
			itemClick.click(item);
		}
		hide();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Nothing, children included, is drawn while the popup is hidden.
		if (!isShowing()) {
			return;
		}

		final int width = container.getWidth();
		final int height = container.getHeight();
		final int boundLeft = offsetX;
		// In MODE_ABOVE the bubble's top sits height + bottomOffset above the anchor, so the tip
		// ends bottomOffset above it; in MODE_BELOW the top sits bottomOffset below it. For
		// example, height 200 and offset 20 put the top at y - 220 and the tip at y - 20.
		final int boundTop = mode == MODE_ABOVE ? (height + bottomOffset) : -bottomOffset;

		int saveCount = canvas.save();
		synchronized (drawMatrix) {
			canvas.concat(drawMatrix);
			// The anchor is scaled by hand because the concatenated matrix has no scale left in
			// it.
			canvas.translate(x * drawMartixValues[0] + boundLeft, y * drawMartixValues[4] - boundTop);
		}

		drawPath.reset();

		if (mode == MODE_ABOVE) {
			// Traces the outline from the bottom-left corner along the bottom edge, where the tip
			// points down to height, then up the right side, across the top and back down the left
			// side.
			drawPath.moveTo(0, height - tipHeight - borderCorner);

			cornerRect.offsetTo(0, height - tipHeight - borderCorner * 2f);
			drawPath.arcTo(cornerRect, 180, -90);

			drawPath.lineTo(anchorX - tipWidth, height - tipHeight);
			drawPath.lineTo(anchorX, height);
			drawPath.lineTo(anchorX + tipWidth, height - tipHeight);

			drawPath.lineTo(width - borderCorner, height - tipHeight);

			cornerRect.offsetTo(width - borderCorner * 2f, height - tipHeight - borderCorner * 2f);
			drawPath.arcTo(cornerRect, 90, -90);

			drawPath.lineTo(width, borderCorner);

			cornerRect.offsetTo(width - borderCorner * 2f, 0);
			drawPath.arcTo(cornerRect, 0, -90f);

			drawPath.lineTo(borderCorner, 0);

			cornerRect.offsetTo(0, 0);
			drawPath.arcTo(cornerRect, 270, -90f);

			drawPath.lineTo(0, height - tipHeight - borderCorner);

		} else {
			// In below mode the tip sits on the top edge and points up to y 0, and the rounded box
			// starts at tipHeight.
			drawPath.moveTo(0, height - borderCorner);

			cornerRect.offsetTo(0, height - borderCorner * 2f);
			drawPath.arcTo(cornerRect, 180, -90);

			drawPath.lineTo(anchorX - tipWidth, height);

			cornerRect.offsetTo(width - borderCorner * 2f, height - borderCorner * 2f);
			drawPath.arcTo(cornerRect, 90, -90);

			drawPath.lineTo(width, tipHeight + borderCorner);

			cornerRect.offsetTo(width - borderCorner * 2f, tipHeight);
			drawPath.arcTo(cornerRect, 0, -90f);

			drawPath.lineTo(anchorX + tipWidth, tipHeight);
			drawPath.lineTo(anchorX, 0);
			drawPath.lineTo(anchorX - tipWidth, tipHeight);

			drawPath.lineTo(borderCorner, tipHeight);

			cornerRect.offsetTo(0, tipHeight);
			drawPath.arcTo(cornerRect, 270, -90);

			drawPath.lineTo(0, height - borderCorner);
		}

		canvas.drawPath(drawPath, contentPaint);

		// Children are clipped to the bubble so rows don't paint over the rounded corners, and the
		// border is stroked after them so it stays on top.
		int saveCountClipping = canvas.save();
		canvas.clipPath(drawPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCountClipping);
		canvas.drawPath(drawPath, borderPaint);

		// A divider goes under each visible row except the last, so a single row draws none.
		int count = container.getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			View v = container.getChildAt(i);
			int bottom = v.getBottom();
			int left = v.getLeft();
			int right = v.getRight();
			drawPath.reset();
			drawPath.moveTo(left, bottom);
			drawPath.lineTo(right, bottom);
			canvas.drawPath(drawPath, dividerPaint);
		}

		canvas.restoreToCount(saveCount);

	}

	@Override
	@SuppressLint("Recycle")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The work is done on a copy so the caller's event keeps its own coordinates.
		MotionEvent copy = MotionEvent.obtain(ev);
		float[] xy = new float[] { ev.getX(), ev.getY() };

		synchronized (drawMatrix) {
			invertDrawMatrix.mapPoints(xy);
		}

		final int boundLeft = offsetX;
		final int boundBottom = mode == MODE_ABOVE ? (container.getHeight() + bottomOffset) : -bottomOffset;

		// Undoes the draw transform: the point is mapped through the inverse matrix, then the same
		// translation as dispatchDraw is subtracted, giving coordinates inside the bubble.
		copy.setLocation(xy[0] - x * drawMartixValues[0] - boundLeft, xy[1] - y * drawMartixValues[4] + boundBottom);

		boolean result = super.dispatchTouchEvent(copy);
		return result;
	}

}
