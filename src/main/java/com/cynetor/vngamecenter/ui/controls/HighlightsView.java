/*
 * A swipeable pager of HighlightView pages, one for each play in m_Highlights, at 0.88 of the
 * width in height. The adapter recycles detached pages through a free set instead of creating a
 * new one for every position. getItemPosition returns POSITION_NONE, so the notifyDataSetChanged
 * call in setHighlights rebuilds every page from the new list. The page change listener hides the
 * arrows while the user drags and restores them through showPageNav, using each page's index in
 * the list. The click listener given to the constructor goes to the play button of each page.
 */
package com.cynetor.vngamecenter.ui.controls;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vngamecenter.data.Game;

import java.util.HashSet;
import java.util.Iterator;

public class HighlightsView extends BaseView
{
    protected float m_ContentHeightRatio = 0.88f;

    protected Game.Plays m_Highlights;
    /**
     * This is true only in SCROLL_STATE_DRAGGING, and settling or idle clear it; it is read when
     * arrow visibility is set.
     */
    protected boolean m_Scrolling;

    protected ViewPager m_HighlightsViewPager;
    /**
     * This is passed to every HighlightView the adapter creates.
     */
    View.OnClickListener m_listner = null;
    protected PagerAdapter m_HighlightsPagerAdapter = new PagerAdapter()
    {
        // Caching of the HighlightView UI Components
        protected HashSet<HighlightView> m_FreeHighlightViews = new HashSet<>();

        @Override
        public int getCount()
        {
            // A null list gives zero pages.
            return m_Highlights != null ? m_Highlights.size() : 0;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Every page is rebuilt when the list changes, so it shows plays from the current list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Reuse previously instantiated HighlightView
            HighlightView highlightView = null;

            // The loop body runs at most once: it takes any one free view, removes it from the set
            // and stops.
            for(Iterator<HighlightView> it = m_FreeHighlightViews.iterator(); it.hasNext();)
            {
                HighlightView freeHighlightView = it.next();

                highlightView = freeHighlightView;
                it.remove();
                break;
            }

            if(highlightView == null)
            {
                highlightView = new HighlightView(container.getContext(), m_listner);
            }

            Game.Play highlight = null;

            // An out-of-range position leaves the highlight null, so the page shows blank.
            if(m_Highlights != null && position >= 0 && position < m_Highlights.size())
            {
                highlight = m_Highlights.get(position);
            }

            highlightView.setHighlight(highlight);

            // Arrows are hidden while dragging; with 3 plays, position 0 shows only next, position
            // 2 shows only prev, and position 1 shows both.
            highlightView.setPrevAvailable(!m_Scrolling && m_Highlights != null && position > 0);
            highlightView.setNextAvailable(!m_Scrolling && m_Highlights != null && position + 1 < m_Highlights.size());

            highlightView.activate();

            // The returned object is the page view itself, which is what isViewFromObject expects.
            container.addView(highlightView);

            return highlightView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // instanceof is already false for null, so a non-HighlightView object is simply
            // ignored.
            HighlightView highlightView = (object != null && object instanceof HighlightView) ? (HighlightView)object : null;

            if(highlightView != null)
            {
                highlightView.deactivate();

                // A destroyed page goes back into the free set, where the next instantiateItem
                // call can take it.
                m_FreeHighlightViews.add(highlightView);

                container.removeView(highlightView);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState()
        {
            // No pager state is saved, so pages are always rebuilt from m_Highlights.
            return null;
        }
    };

    protected ViewPager.OnPageChangeListener m_HighlightsPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Settling counts as not scrolling, so the arrows return as soon as the finger lifts.
            m_Scrolling = (state == ViewPager.SCROLL_STATE_DRAGGING);

            showPageNav();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            doLayout();
        }
    };

    public HighlightsView(Context context, View.OnClickListener l)
    {
        super(context);

        m_listner = l;

        m_HighlightsViewPager = new ViewPager(getContext());
        m_HighlightsViewPager.setAdapter(m_HighlightsPagerAdapter);
        m_HighlightsViewPager.setOnPageChangeListener(m_HighlightsPageChangeListener);
        addView(m_HighlightsViewPager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = Math.round(measuredWidth * m_ContentHeightRatio);
        setMeasuredDimension(measuredWidth, contentHeight);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight)
    {
        int x, y, w, h;

        x = 0;
        y = 0;
        w = contentWidth;
        h = contentHeight;

        m_HighlightsViewPager.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        m_HighlightsViewPager.layout(x, y, x + w, y + h);
    }

    public Game.Plays getHighlights()
    {
        return m_Highlights;
    }

    public void setHighlights(Game.Plays highlights)
    {
        m_Highlights = highlights;
        m_HighlightsPagerAdapter.notifyDataSetChanged();
        // notifyDataSetChanged together with POSITION_NONE makes the pager drop and recreate all
        // its pages for the new list.
        doLayout();
    }

    protected void showPageNav()
    {
        // This walks the pager's attached children, not adapter positions, and looks up each
        // page's index from the play it shows.
        for(int childIndex=0; childIndex < m_HighlightsViewPager.getChildCount(); childIndex++)
        {
            View child = m_HighlightsViewPager.getChildAt(childIndex);

            if(child instanceof HighlightView)
            {
                HighlightView highlightView = (HighlightView)child;
                Game.Play highlight = highlightView.getHighlight();
                // An index of -1, such as for a play missing from the current list, hides both
                // arrows.
                int highlightIndex = getHighlightIndex(highlight);
                highlightView.setPrevAvailable(!m_Scrolling && m_Highlights != null && highlightIndex != -1 && highlightIndex > 0);
                highlightView.setNextAvailable(!m_Scrolling && m_Highlights != null && highlightIndex != -1 && highlightIndex + 1 < m_Highlights.size());
            }
        }
    }

    protected int getHighlightIndex(Game.Play highlight)
    {
        for(int index = 0; index < m_Highlights.size(); index++)
        {
            // Plays are matched by reference, so an equal but distinct object is not found, and
            // with duplicates the first match wins.
            if(m_Highlights.get(index) == highlight)
            {
                return index;
            }
        }

        return -1;
    }
}
