/*
 * Scrolling panel that lists game center videos under a "Videos" header bar. The constructor
 * builds the list once, as two headed sections of video thumbnails, each followed by an info row.
 * Each thumbnail carries its play as the view tag, and clicking it opens a GameCenterVideoPanel
 * popup for that play. Between activate and deactivate the panel listens to Game and calls
 * updateContent on each change. Views tagged with an Integer route their clicks to onTag. Both
 * hooks do nothing here and are meant for subclasses.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vngamecenter.R;
import com.cynetor.vngamecenter.data.Game;

public class GameCenterVideosPanel extends ContentPanel
{
	public static class Tag
	{
		/**
		 * Zero means "no tag": m_TagListner ignores views whose tag is 0 or missing.
		 */
		public static final int Unknwon = 0;
	}

	public static class HeadingListItemView extends BaseView
	{
		protected TextView m_TitleView;
		protected int m_OuterGutterX = 10;

		public HeadingListItemView(Context context, String title)
		{
			super(context);
			m_TitleView = Utils.Label.create(this,title, 24, -15132391, 6);
		}
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = 0;
			int oX = Screen.ddpX(m_OuterGutterX);
			// Content width is the measured width minus a gutter on each side, clamped at 0.
			// Example: 300px with a 20px gutter leaves 260px for the label, and the row height is
			// just the label's height.
			int cX = Math.max(w - (oX*2), 0);

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(cX, MeasureSpec.AT_MOST), 0);
			h += m_TitleView.getMeasuredHeight();

			setMeasuredDimension(w,h);
		}
		@Override
		protected void doLayout(int w, int h)
		{
			int x = 0;
			int y = 0;
			int oX = Screen.ddpX(m_OuterGutterX);
			x += oX;
			w = Math.max(w-(oX*2), 0);
			m_TitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
			int titleH = m_TitleView.getMeasuredHeight();
			// Centres the label vertically within whatever height the parent gave.
			y += (h-titleH)/2;
			m_TitleView.layout(x,y,x+w,y+titleH);
		}
	}
	public static class VideoListItemView extends BaseView
	{
		protected RoundedRectControl m_BackPanel;
		protected int m_BackPanelRadius = 5;
		protected ImageView m_IconViewPlay;
		protected int m_ContentH = 200;
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		public VideoListItemView(Context context, com.cynetor.vngamecenter.data.Game.Play play, OnClickListener listner)
		{
			super(context);
			m_BackPanel = RoundedRectControl.create(this,m_BackPanelRadius,Color.WHITE);
			m_IconViewPlay = Utils.Icon.create(this,R.drawable.video_half_time_show, ImageView.ScaleType.CENTER_CROP);
			// The play is stored in the icon's tag so the shared listener can find it. A null play
			// leaves the tag null, and m_PlayListner then does nothing on click.
			m_IconViewPlay.setTag(play);
			m_IconViewPlay.setOnClickListener(listner);
		}
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int w = MeasureSpec.getSize(widthMeasureSpec);
			// Height is fixed rather than driven by content: m_ContentH passes through
			// Utils.AppView.getViewHeight and then Screen.ddpY, while the width is whatever the
			// parent offers.
			int h = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));

			setMeasuredDimension(w,h);
		}
		@Override
		protected void doLayout(int w, int h)
		{
			int x = 0;
			int y = 0;
			m_BackPanel.layout(x,y,x+w,y+h);
			// Background and icon share the full bounds; the icon was added later, so it draws on
			// top.
			m_IconViewPlay.layout(x,y,x+w,y+h);
		}
	}
	public static class VideoInfoListItemView extends BaseView
	{
		protected RoundedRectControl m_BackPanel;
		protected int m_BackPanelRadius = 5;
		protected TextView m_TitleView;
		protected TextView m_TimeView;
		protected int m_ContentH = 60;
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		public VideoInfoListItemView(Context context)
		{
			super(context);
			m_BackPanel = RoundedRectControl.create(this,m_BackPanelRadius,Color.WHITE);
			m_TitleView = Utils.Label.create(this,"Home Team Half Time Show", 20, -15132391, 20);
			m_TimeView = Utils.Label.create(this,"15:31", 20, -8421505, 6, 21);
		}
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));

			setMeasuredDimension(w,h);
		}
		@Override
		protected void doLayout(int w, int h)
		{
			int x = 0;
			int y = 0;
			m_BackPanel.layout(x,y,x+w,y+h);

			int oX = Screen.ddpX(m_OuterGutterX);

			x += oX;
			w = Math.max(w-(oX*2), 0);

			m_TitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
			int titleH = m_TitleView.getMeasuredHeight();

			// The title gets four fifths and the time one fifth of the inner width. Because w/5 is
			// taken first, remainders are dropped. Example: w=303 gives a title of 240, a time of
			// 60 and 3px unused.
			int titleW = w/5*4;
			int titleX = x;
			// The horizontal gutter oX also serves as the top offset for both labels.
			int titleY = y+oX;
			m_TitleView.layout(titleX,titleY,titleX+titleW,titleY+titleH);

			x += titleW;
			m_TimeView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
			int timeH = m_TimeView.getMeasuredHeight();

			int timeW= w/5;
			int timeX = x;
			int timeY = y+oX;
			m_TimeView.layout(timeX,timeY,timeX+timeW,timeY+timeH);
		}
	}

	// ====================================================================================================
	// Constructor region

	public GameCenterVideosPanel(Context context)
	{
		super(context);

		m_HeaderBar = HeaderBar.create(this,"Videos");

		// A ScrollView holds exactly one child, so every row goes into m_ContentLayoutView. A
		// second, padded LinearLayout inside it supplies the side margins.
		m_ContentScrollView = new ScrollView(getContext());
		m_ContentLayoutView = new LinearLayout(getContext());
		m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
		m_ContentLayoutView.setBackgroundColor(m_BackgroundColor);
		m_ContentScrollView.addView(m_ContentLayoutView);
		addView(m_ContentScrollView);

		LinearLayout contentLayoutView = new LinearLayout(getContext());
		contentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayoutView.setOrientation(LinearLayout.VERTICAL);
		contentLayoutView.setBackgroundColor(m_BackgroundColor);
		contentLayoutView.setPadding(Screen.ddpX(10),0, Screen.ddpX(10),0);
		m_ContentLayoutView.addView(contentLayoutView);

		// The rows are fixed: three thumbnail-plus-info pairs under the first heading and six
		// under the second, with spacing rows between. Each thumbnail is given a null play.
		contentLayoutView.addView(new ListItem.Spacing(getContext(),25));
		contentLayoutView.addView(new HeadingListItemView(getContext(),"IN-STADIUM VIDEOS"));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));

		contentLayoutView.addView(new ListItem.Spacing(getContext(),25));
		contentLayoutView.addView(new HeadingListItemView(getContext(),"HOME TEAM VIDEOS"));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),10));
		contentLayoutView.addView(new VideoListItemView(getContext(),null,m_PlayListner));
		contentLayoutView.addView(new VideoInfoListItemView(getContext()));
		contentLayoutView.addView(new ListItem.Spacing(getContext(),25));
	}

	// ====================================================================================================
	// Member region

	protected ScrollView m_ContentScrollView;
	protected LinearLayout m_ContentLayoutView;

	// ====================================================================================================
	// Layout region

	@Override
	protected void doLayout(int w, int h)
	{
		int x = 0;
		int y = 0;

		// The header bar height is its content height scaled by Screen.ddpY; the scroll view gets
		// the rest, clamped at 0.
		int headerBarH = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		m_HeaderBar.layout(x,y,x+w,y+headerBarH);
		y += headerBarH;
		h = Math.max(h-headerBarH, 0);

		m_ContentScrollView.layout(x,y,x+w,y+h);
		// The content is measured at the exact width with an UNSPECIFIED height (spec 0), then
		// laid out at its full measured height inside the scroll view, so content taller than the
		// viewport can scroll.
		m_ContentLayoutView.measure(MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY), 0);
		m_ContentLayoutView.layout(0,0,w,m_ContentLayoutView.getMeasuredHeight());
	}

	// ====================================================================================================
	// Lifecycle region

	@Override
	public void activate()
	{
		super.activate();
		// updateContent runs once here, so the content reflects the current game data even if that
		// data changed while the listener was removed, and then again on each onGameChanged.
		Game.getInstance().addListener(m_GameDataListner);
		updateContent();
	}
	@Override
	public void deactivate()
	{
		super.deactivate();
		Game.getInstance().removeListener(m_GameDataListner);
	}

	// ====================================================================================================
	// Override region

	protected void updateContent()
	{
		// No-op; meant to be overridden
	}
	protected void onTag(int tag)
	{
		// No-op; meant to be overridden
	}

	// ====================================================================================================
	// Listener region

	Game.Listener m_GameDataListner = new Game.Listener()
	{
		@Override
		public void onGameChanged()
		{
			updateContent();
		}
	};
	OnClickListener m_TagListner = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int intTag = Tag.Unknwon;
			Object oTag = view.getTag();
			// Only Integer tags count; any other tag type, or no tag, stays Unknwon and is
			// ignored.
			if(oTag != null && oTag instanceof Integer){
				intTag = (Integer)oTag;
			}
			if(intTag != Tag.Unknwon){
				onTag(intTag);
			}
		}
	};

	OnClickListener m_PlayListner = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Object oTag = view.getTag();
			// Any non-null tag is cast to Game.Play, so a tag of another type would throw
			// ClassCastException.
			if(oTag != null){
				GameCenterVideoPanel panel = new GameCenterVideoPanel(getContext(),(Game.Play)oTag);
				showPopupPanel(panel);
			}
		}
	};
}
