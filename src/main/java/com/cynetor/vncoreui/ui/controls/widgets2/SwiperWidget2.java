/*
 * Builds a paged carousel from JSON. Each element of the "content" array becomes a child widget,
 * shown as one page of a ViewPager, and a separate indicators widget sits over the pages. The
 * pager adapter reads the shared swiperWidgets list, so every change to that list is followed by
 * notifyDataSetChanged. A page change resets idleTimeStart and, through the page-change listener,
 * pushes "selected"/"normal" states to the indicators; it can come from a swipe, from auto-scroll
 * or from the "swiper_widget.current_page" value. When a "meta-content" binding is stored,
 * applyMetaData can rebuild the pages at run time from a view-model list, or show an error or
 * progress page instead.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwiperWidget2 extends Widget2 {

    /**
     * Pager with one page per entry of swiperWidgets; the "touch-swipe" property can turn swiping
     * off.
     */
    private SwipeableViewPager viewPager;

    private Widget2 indicatorsWidget;
    private PagerAdapter adapter;
    private ArrayList<Widget2> swiperWidgets;
    /**
     * Time of the last page change; the auto-scroll runnable advances only after more than
     * interval milliseconds have passed since it.
     */
    private long idleTimeStart;
    /**
     * Auto-scroll delay in milliseconds. It stays 0 when "auto-scroll" is absent or has no
     * positive "interval-second", and no runnable is then created.
     */
    private int interval;
    /**
     * When true, auto-scroll wraps from the last page back to page 0; otherwise it stays on the
     * last page but keeps polling.
     */
    private boolean autoRotate;
    /**
     * Kept so activate and deactivate can cancel or restart the polling runnable; null when
     * auto-scroll is off.
     */
    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;

    public SwiperWidget2(final Context context, final JSONObject jsonData, final OnWidgetClickListener listener, final Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        super.load(jsonData);

        // One page widget per "content" element, in array order. The list is created even when
        // "content" is missing, so the adapter and the loops below see an empty list rather than
        // null.
        swiperWidgets = new ArrayList<>();
        JSONArray contentData = jsonData.optJSONArray("content");
        if (contentData != null) {
            for (int i=0; i<contentData.length(); ++i) {
                JSONObject currentJsonData = contentData.optJSONObject(i);
                Widget2 widget = WidgetHelper2.createWidget(getContext(), currentJsonData, listener, "", container);
                swiperWidgets.add(widget);
            }
        }

        adapter = new SwiperPagerAdapter();
        viewPager = new SwipeableViewPager(getContext());
        // The pager is made non-focusable and its accessibility delegate is cleared;
        // addWidgetFromEntry does the same for pages added at run time.
        viewPager.setAccessibilityDelegate(null);
        viewPager.setFocusable(false);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new SwiperOnPageChangeListener());
        addView(viewPager);

        Boolean isSwipeable =  (Boolean)WidgetHelper2.getWidgetPropertyData(jsonData.opt("touch-swipe"));
        // Swiping stays on unless "touch-swipe" resolves to false; a missing value counts as
        // enabled.
        viewPager.setPagingEnabled(isSwipeable != null ? isSwipeable : true);

        JSONObject indicatorData = (JSONObject)WidgetHelper2.getWidgetPropertyData(jsonData.opt("indicators"));
        // The indicators are added after the pager, so they are drawn on top of the pages.
        indicatorsWidget = WidgetHelper2.createWidget(getContext(), indicatorData, listener, "", container);
        addView(indicatorsWidget);

        JSONObject autoScroll = (JSONObject)WidgetHelper2.getWidgetPropertyData(jsonData.opt("auto-scroll"));
        if (autoScroll != null) {
            // Example: "interval-second": 5 gives an interval of 5000, so a page advances once
            // more than 5 s pass without a page change.
            interval = autoScroll.optInt("interval-second", 0) * 1000;
            idleTimeStart = System.currentTimeMillis();
            autoRotate = autoScroll.optBoolean("rotate", false);
        }

        // The runnable polls every second instead of waiting the whole interval, so a swipe, which
        // resets idleTimeStart, postpones the next automatic move. With an interval of 3000 and a
        // swipe at t=0, the first poll after 3 s is the one that advances.
        if (interval > 0) {
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    long currTime = System.currentTimeMillis();
                    if ((currTime - idleTimeStart) > interval) {
                        int nextIndex = viewPager.getCurrentItem() + 1;
                        int totalPagesCount = viewPager.getAdapter().getCount();

                        // On the last page, without rotate the runnable just reschedules itself;
                        // with rotate it jumps back to page 0.
                        if (nextIndex == totalPagesCount) {
                            if (!autoRotate) {
                                handler.postDelayed(this, 1000);
                                return;
                            }

                            nextIndex = 0;
                        }

                        // setCurrentItem also resets idleTimeStart, so the next automatic move
                        // waits another full interval.
                        setCurrentItem(nextIndex);
                    }

                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(runnable, 1000);
            autoScrollHandler = handler;
            autoScrollRunnable = runnable;
        }
    }

    /**
     * Programmatic page changes go through here so that the idle timer restarts; swipes reset it
     * in onPageSelected instead.
     */
    private void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);

        idleTimeStart = System.currentTimeMillis();
    }

    /**
     * Activates the pages and indicators, refreshes the adapter against the current list and marks
     * page 0 selected on the indicators. removeCallbacks runs before the new post, so repeated
     * activation never queues a second polling runnable.
     */
    @Override
    public void activate() {
        super.activate();
        for (Widget2 child : swiperWidgets) {
            child.activate();
        }
        adapter.notifyDataSetChanged();

        indicatorsWidget.activate();

        updateIndicatorsPage(0);

        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler.postDelayed(autoScrollRunnable, 1000);
        }
    }

    /**
     * Mirrors activate for the pages and indicators; removing the callback stops auto-scroll until
     * the next activate.
     */
    @Override
    public void deactivate() {
        for (Widget2 child : swiperWidgets) {
            child.deactivate();
        }

        indicatorsWidget.deactivate();

        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * getPositionValue resolves this widget's position for the pager and the indicators' own
     * position for the indicators, using the indicators' measured size each time. Padding is taken
     * relative to the parent's measured size, or 0 when there is no parent.
     */
    @Override
    protected void doLayout(int width, int height) {

        int wWidth = indicatorsWidget.getMeasuredWidth();
        int wHeight = indicatorsWidget.getMeasuredHeight();
        Position indicatorPos = indicatorsWidget.pos;

        int leftPadding = padding.getLeft(parent != null ? parent.getMeasuredWidth() : 0);
        int rightPadding = padding.getRight(parent != null ? parent.getMeasuredWidth() : 0);
        int topPadding = padding.getTop(parent != null ? parent.getMeasuredHeight() : 0);
        int bottomPadding = padding.getBottom(parent != null ? parent.getMeasuredHeight() : 0);

        int x = getPositionValue(pos.getX(), wWidth, width, leftPadding, rightPadding);
        int y = getPositionValue(pos.getY(), wHeight, height, topPadding, bottomPadding);

        // The pager spans from (x, y) to the bottom-right corner, so it is remeasured to exactly
        // that size before layout.
        viewPager.measure(MeasureSpec.makeMeasureSpec(width - x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - y, MeasureSpec.EXACTLY));
        viewPager.layout(x, y, width, height);

        int indicatorX = getPositionValue(indicatorPos.getX(), wWidth, width, leftPadding, rightPadding);
        int indicatorY = getPositionValue(indicatorPos.getY(), wHeight, height, topPadding, bottomPadding);
        // The indicators keep the size measured in setMeasuredValues.
        indicatorsWidget.layout(indicatorX, indicatorY, indicatorX + wWidth, indicatorY + wHeight);
    }

    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        viewPager.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        indicatorsWidget.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
    }

    /**
     * The order matters. The existing pages get the values first, then applyContentMetaData may
     * replace them with view-model pages, then the indicators get the values. Last, an Integer
     * under "swiper_widget.current_page", if present, selects that page and restarts the idle
     * timer.
     */
    @Override
    public void applyMetaData(final Map<String, Object> values) {
        super.applyMetaData(values);

        for (Widget2 child : swiperWidgets) {
            child.applyMetaData(values);
        }

        applyContentMetaData(values);

        indicatorsWidget.applyMetaData(values);

        if (values != null && values.containsKey("swiper_widget.current_page")) {
            int page = (Integer)values.get("swiper_widget.current_page");
            setCurrentItem(page);
        }
    }

    /**
     * Acts only when setMetaData stored a "meta-content" entry and values contains that entry's
     * key. The existing pages are then removed even if the new data has no "content", and the
     * indicators are re-activated and given the values.
     */
    private void applyContentMetaData(final Map<String, Object> values) {
        Object contentMetaData = null;
        if (metaData != null) {
            contentMetaData = metaData.get("meta-content");
        }
        if (contentMetaData != null) {
            String key = metaData.getMetaDataKey("meta-content");

            // Indicating content has view model
            if (values.containsKey(key)) {
                clearWidgets();
                JSONObject jsonData = (JSONObject) values.get(key);
                Object contentData = jsonData.opt("content");
                if (contentData != null) {
                    JSONObject jsonMetaData = (JSONObject) contentMetaData;

                    // Check if view model has content list
                    JSONObject contentJsonObj = jsonMetaData.optJSONObject("content");
                    JSONObject listJsonObj = null;
                    if (contentJsonObj != null) {
                        listJsonObj = contentJsonObj.optJSONObject("list");
                    }

                    // view model does not have content list view so returning...
                    if (listJsonObj == null) {
                        // Returning here skips the indicator activation and update below, after
                        // the old pages were already cleared.
                        return;
                    }

                    // Get list view element
                    JSONObject listWidgetEntry = listJsonObj.optJSONObject("entry");

                    JSONObject errorWidgetEntry = jsonMetaData.optJSONObject("error");
                    JSONObject progressProgressEntry = jsonMetaData.optJSONObject("progress");

                    // New Widget added dynamically at run time into swiper
                    JSONObject jsonContentData = (JSONObject) contentData;

                    // Each map in the list becomes one page, built from the same "entry" template
                    // and filled with that map's values.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) jsonContentData.opt("list");
                    if (list != null && !list.isEmpty()) {

                        for (int i = 0; i < list.size(); i++) {
                            Widget2 widget = addWidgetFromEntry(listWidgetEntry);

                            Map<String, Object> currentValues = list.get(i);
                            widget.applyMetaData(currentValues);
                        }
                    } else {
                        // An empty or missing list gives a single page from the error entry, else
                        // from the progress entry, else no page at all.
                        if (errorWidgetEntry != null) {
                            addWidgetFromEntry(errorWidgetEntry);
                        } else if (progressProgressEntry != null) {
                            addWidgetFromEntry(progressProgressEntry);
                        }
                    }

                    // New pages are activated before the adapter is notified. getItemPosition
                    // returns POSITION_NONE for the removed widgets, so the pager drops them.
                    for (Widget2 child : swiperWidgets) {
                        child.activate();
                    }
                    adapter.notifyDataSetChanged();

                    // Default indicators are built only when values has no "swiper.indicators"
                    // data and the indicators widget has no sub-widgets yet.
                    if (!values.containsKey("swiper.indicators") && (indicatorsWidget.getSubWidgets() == null || indicatorsWidget.getSubWidgets().size() == 0)) {
                        constructIndicators();
                    }
                }

                indicatorsWidget.activate();
                indicatorsWidget.applyMetaData(values);

                // progress
                Object progressData = values.get("progress");
                if (progressData != null) {
                    progressData = (Object)progressData;
                } else {
                    Object errorData = values.get("error");
                    if (errorData != null) {
                        errorData = (Object)errorData;
                    }
                }
            }
        }
    }

    @Override
    public void clearMetaData() {
        super.clearMetaData();
        for (Widget2 child : swiperWidgets) {
            child.clearMetaData();
        }

        indicatorsWidget.clearMetaData();
    }

    /**
     * Deactivates and detaches every page and empties the shared list; the pager learns of it only
     * on the next notifyDataSetChanged.
     */
    private void clearWidgets() {
        for (Widget2 child : swiperWidgets) {
            child.deactivate();
            removeView(child);
        }
        swiperWidgets.clear();
    }

    /**
     * Appends the new page to swiperWidgets without notifying the adapter; callers notify once,
     * after all pages are added.
     */
    private Widget2 addWidgetFromEntry(final JSONObject entry) {
        Widget2 widget = WidgetHelper2.createWidget(getContext(), entry, listener, "", container);
        widget.setAccessibilityDelegate(null);
        widget.setFocusable(false);

        swiperWidgets.add(widget);

        return widget;
    }

    /**
     * Returns the first non-null message from the pages in page order; only when none fails does
     * it return this widget's own validation result.
     */
    @Override
    public String isValid() {
        String valid;
        for (Widget2 child : swiperWidgets) {
            valid = child.isValid();
            if (valid != null) return valid;
        }
        valid = validation.isValid();
        return valid;
    }

    /**
     * Copies "meta-content" into metaData so that applyContentMetaData can later find it and
     * resolve its key.
     */
    @Override
    public void setMetaData(final JSONObject contentData) {
        super.setMetaData(contentData);

        Object metaContentData = contentData.opt("meta-content");
        if (metaContentData != null) {
            metaData.put("meta-content", metaContentData);
        }
    }

    /**
     * Sends the indicators one entry per page under "swiper.indicators", keyed "index_0",
     * "index_1" and so on, with page 0 "selected" and the rest "normal". With 3 pages the content
     * list holds {swiper.page.index: index_0, index_0: selected}, then index_1: normal, then
     * index_2: normal.
     */
    private void constructIndicators() {
        try {
            Map<String, Object> indicatorsMetaValues = new HashMap<>();

            List<Map<String, Object>> contentList = new ArrayList<>();
            int defaultCurrent = 0;
            for (int i = 0; i < swiperWidgets.size(); i++) {
                Map<String, Object> indData = new HashMap<String, Object>();
                String currentIndex = "index_" + i;

                indData.put("swiper.page.index", currentIndex);
                indData.put(currentIndex, i == defaultCurrent ? "selected" : "normal");

                contentList.add(indData);
            }

            JSONObject indContentData = new JSONObject();
            indContentData.put("content", contentList);
            indicatorsMetaValues.put("swiper.indicators", indContentData);

            indicatorsWidget.applyMetaData(indicatorsMetaValues);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With 3 pages and currentPage 1, values gets index_0=normal, index_1=selected, index_2=normal
     * and swiper.current.page.index=index_1. A page outside the range leaves every index normal
     * and omits the current key.
     */
    private void updateIndicatorsPage(int currentPage) {
        Map<String, Object> values = new HashMap<>();

        for (int i = 0; i < swiperWidgets.size(); i++) {
            String currentIndex = "index_" + i;
            boolean isCurrent = i == currentPage ? true : false;

            if (isCurrent)
                values.put("swiper.current.page.index", currentIndex);

            values.put(currentIndex, isCurrent ? "selected" : "normal");
        }

        indicatorsWidget.applyMetaData(values);
    }

    /**
     * When disabled, this pager neither consumes nor intercepts touches, so they go on to its
     * children or to other views.
     */
    public class SwipeableViewPager extends ViewPager {

        private boolean enabled = true;

        public SwipeableViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return this.enabled ? super.onTouchEvent(event) : false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return this.enabled ? super.onInterceptTouchEvent(event) : false;
        }

        public void setPagingEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * The pages are the widgets themselves, so isViewFromObject compares identity and
     * getItemPosition looks the widget up in swiperWidgets.
     */
    private class SwiperPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return swiperWidgets != null ? swiperWidgets.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = swiperWidgets != null ? swiperWidgets.indexOf(object) : -1;
            // POSITION_NONE for a widget no longer in the list tells the pager to destroy that
            // page on notifyDataSetChanged.
            return index >= 0 ? index : POSITION_NONE;
        }

        /**
         * Adds the existing widget to the pager and activates it; a position outside the list
         * returns null. measure(0, 0) passes UNSPECIFIED specs, so the widget sizes itself.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Widget2 widget = null;
            if (position >= 0 && position < swiperWidgets.size()) {
                widget = swiperWidgets.get(position);
                container.addView(widget);
                widget.activate();

                widget.measure(0, 0);
            }
            return widget;
        }

        /**
         * Only detaches the view; the widget stays in swiperWidgets, and instantiateItem can add
         * it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Widget2 widget = object != null ? (Widget2)object : null;
            if (widget != null) {
                container.removeView(widget);
            }
        }
    }

    private class SwiperOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and programmatic changes alike, restarting the auto-scroll timer and
            // moving the selected indicator.
            idleTimeStart = System.currentTimeMillis();

            updateIndicatorsPage(position);
        }
    }
}
