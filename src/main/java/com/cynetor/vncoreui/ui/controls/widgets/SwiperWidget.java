/*
 * Shows child widgets built from JSON as the pages of a ViewPager, with optional previous/next
 * arrow images, a row of pagination dot images, a footer widget and timed auto-advance. setData
 * reads the JSON, builds the pages through addPages, fills the dot row, creates the footer and
 * starts a one-second polling Runnable. The pager adapter then adds and removes those page widgets
 * as the user swipes. A swipe, the "swiper_next" action and the timer all end in
 * updateCurrentPage, which restarts the idle clock, swaps dot images and toggles the arrows.
 * layoutInFrame places the pager, arrows, dot row and footer inside the frame.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget that shows its pages in a swipeable pager, with optional navigation
 * indicators, a page indicator, a footer and auto-scrolling.
 */

public class SwiperWidget extends Widget implements ListViewAdapter.ListItemInterface {

    /**
     * Set only when the JSON has a "navigation" object; without it the arrows stay GONE, because
     * updateCurrentPage never changes their visibility.
     */
    private boolean useNavIndicators;
    /**
     * When true, auto-scroll wraps from the last page back to page 0; when false, the timer stops
     * at the last page.
     */
    private boolean autoRotate;
    protected Widget footerWidget;
    /**
     * Offset of the dot row from the top, in base-height units; a positive value wins over
     * paginatorBottomPosition, and 0 means unset.
     */
    private int paginatorTopPosition;
    private int paginatorBottomPosition;

    /**
     * Time of the last page change or configuration; auto-scroll moves on only after interval
     * milliseconds have passed since this time.
     */
    private long idleTimeStart;
    /**
     * Auto-scroll delay in milliseconds, taken from "interval-second" times 1000; 0 turns
     * auto-scroll off.
     */
    private int interval;
    private int mPageWidth = 0;
    /**
     * Fraction of the pager width each page takes; 0 means full width. Set at most once, by
     * handleCustonPageSize.
     */
    private float mPageWidthRatio = 0f;
    private final Handler autoScrollHandler = new Handler();
    /**
     * The Runnable that is currently scheduled, kept so it can be removed on detach or when
     * setData runs again.
     */
    private Runnable autoScrollRunnable;

    /**
     * Handles the "swiper_next" action itself by moving one page forward; any other action, or a
     * null one (empty name), goes to the outer actionListener.
     */
    protected Widget.ActionListener customActionListener = new ActionListener() {
        @Override
        public void onAction(Widget widget, WidgetAction action) {

            String name = "";
            if (action != null) {
                name = action.m_Name;
            }

            if (name.equals("swiper_next")) {
                int target = pagesViewPager.getCurrentItem() + 1;
                setCurrentItem(target);
            } else {
                if (actionListener != null) {
                    actionListener.onAction(widget, action);
                }
            }
        }
    };

    protected PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public float getPageWidth(int position) {
            // With a ratio of 0.75 each page reports 0.75 * 0.998 = 0.7485 of the pager width;
            // with no ratio each page fills the pager (1).
            return mPageWidthRatio > 0f ? (float) (mPageWidthRatio * .998):1;
        }

        @Override
        public int getCount() {
            return widgets != null ? widgets.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Widget w = null;

            // Positions outside the list add nothing and return null, so no view will match that
            // item in isViewFromObject.
            if (position >= 0 && position < widgets.size()) {
                w = widgets.get(position);
                w.activate();
                if (w instanceof ImageWidget) {
                    ((ImageWidget)w).update();
                }
                // Subclass hook, called after the page is activated and before it is added to the
                // container.
                instanciateWidget(position, w);
                container.addView(w);
            }

            // The page widget itself is the key object, which is why isViewFromObject can compare
            // the view with it directly.
            return w;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            Widget w = null;

            if (object != null) {
                w = (Widget) object;
            }

            if (w != null) {
                container.removeView(w);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches only when the view is the page widget returned by instantiateItem.
            return view.equals(object);
        }
    };

    private ImageWidget prevIndicator;
    private ImageWidget nextIndicator;

    /**
     * Empty by default; subclasses override it to prepare each page widget as the pager creates
     * it.
     */
    protected void instanciateWidget(int position, Widget w) {

    }

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots, arrows and idle timer in step with swipes made by the user.
                    SwiperWidget.this.updateCurrentPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Lays the frame out again on each scroll-state change so arrow visibility
                    // changes made in updateCurrentPage take effect.
                    SwiperWidget.this.doLayout();
                }
            };

    protected ViewPager pagesViewPager = new ViewPager(getContext());

    private SwiperPageIndicator pageIndicator;

    /**
     * Initialize an instance of this class with the context parameter.
     *
     * @param context The context for this widget.
     */
    public SwiperWidget(Context context) {
        super(context);

        this.pagesViewPager.setId(R.id.swiper_pager);

        // The adapter reads the inherited widgets list, which stays empty until setData calls
        // addPages and then notifyDataSetChanged.
        this.pagesViewPager.setAdapter(this.pagerAdapter);
        this.pagesViewPager.setOnPageChangeListener(this.pageChangeListener);
        this.pagesViewPager.setClipToPadding(false);


        this.addView(pagesViewPager);

        // Both arrows start GONE; they get their images only from a "navigation" object in
        // setData.
        this.prevIndicator = new ImageWidget(context);
        this.addView(this.prevIndicator);
        this.prevIndicator.setVisibility(GONE);

        this.nextIndicator = new ImageWidget(context);
        this.addView(this.nextIndicator);
        this.nextIndicator.setVisibility(GONE);

        this.pageIndicator = new SwiperPageIndicator(getContext());
        this.addView(pageIndicator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if (this.footerWidget != null) {
            // The footer gets the full frame width and its own height, and its measured height is
            // added below the pager.
            this.footerWidget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int fH = this.footerWidget.getMeasuredHeight();
            // Example: a frame measured at 400 high with a 60-high footer reports 460.
            h += fH;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {

        this.pagesViewPager.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        this.pagesViewPager.layout(x, y, x + w, y + h);

        if (this.prevIndicator.getVisibility() == View.VISIBLE) {

            // A 0 spec is UNSPECIFIED with size 0, so the arrow takes its natural size.
            this.prevIndicator.measure( 0, 0);
            int mW = this.prevIndicator.getMeasuredWidth();
            int mH = this.prevIndicator.getMeasuredHeight();

            // The previous arrow is inset by half its width; with a 40-wide arrow it starts at x =
            // 20.
            int pX = (int)(mW * 0.5);
            int pY = (h / 2) - (mH / 2);

            this.prevIndicator.layout(pX, pY, pX + mW, pY + mH);
        }

        if (this.nextIndicator.getVisibility() == View.VISIBLE) {

            this.nextIndicator.measure( 0, 0);
            int mW = this.nextIndicator.getMeasuredWidth();
            int mH = this.nextIndicator.getMeasuredHeight();

            // Mirrors the previous arrow: with a 40-wide arrow it starts at w - 60, so its right
            // edge sits 20 in from the right.
            int pX = (int) (w - (1.5 * mW));
            int pY = (h / 2) - (mH / 2);

            this.nextIndicator.layout(pX, pY, pX + mW, pY + mH);
        }

        this.pageIndicator.measure(0, 0);
        int pageIndW = this.pageIndicator.getMeasuredWidth();
        int pageIndH = this.pageIndicator.getMeasuredHeight();
        // The dot row is centred horizontally.
        int pIndX = (w / 2) - (pageIndW / 2);

        // apply paginator position
        double heightRatio = baseHeight > 0 ? (double)h / baseHeight : 1;
        int pIndY;
        if (this.paginatorTopPosition > 0) {
            // Example: baseHeight 600, h 900 and top 40 give heightRatio 1.5 and y = 60.
            pIndY = (int)(paginatorTopPosition * heightRatio);
        } else if (this.paginatorBottomPosition > 0) {
            // Example: h 900, ratio 1.5, bottom 40 and a 20-high row give 900 - 60 - 20 = 820.
            pIndY = (int)(h - (paginatorBottomPosition * heightRatio)- pageIndH);
        } else {
            // With no offset the row sits one row height above the bottom edge.
            pIndY = h - (2 * pageIndH);
        }

        this.pageIndicator.layout(pIndX, pIndY, pIndX + pageIndW, pIndY + pageIndH);

        if (footerWidget != null) {

            int fW = this.footerWidget.getMeasuredWidth();
            int fH = this.footerWidget.getMeasuredHeight();

            int fX = 0;
            // The footer keeps the width and height measured in onMeasure and is placed so its
            // bottom edge meets h.
            int fY = h-fH;

            this.footerWidget.layout(fX, fY, fX + fW, fY + fH);
        }
    }

    @Override
    public void setData(JSONObject data, String contextUrl, double baseWidth, double baseHeight,
                        final ActionListener actionListener) {

        super.setData(data, contextUrl, baseWidth, baseHeight, actionListener);

        UIConfig config = UIConfigs.getInstance().getConfig();

        // The contextUrl argument is replaced by the configured content base URL, or null when
        // there is no config, before anything below uses it.
        contextUrl = (config != null) ? config.getContentBaseUrl() : null;

        // "base-size" replaces the baseWidth and baseHeight fields. The navigation arrows below
        // still get the values passed in, because the method parameters shadow these fields.
        JSONObject baseSizeData = data.optJSONObject("base-size");
        if (baseSizeData != null) {
            this.baseWidth =
                    baseSizeData.optInt("w");
            this.baseHeight =
                    baseSizeData.optInt("h");
        }

        JSONObject prevNext = data.optJSONObject("navigation");

        if (prevNext != null) {

            this.useNavIndicators = true;

            this.prevIndicator.setData(prevNext.optJSONObject("prev"), contextUrl, baseWidth, baseHeight, actionListener);
            this.prevIndicator.update();

            this.nextIndicator.setData(prevNext.optJSONObject("next"), contextUrl, baseWidth, baseHeight, actionListener);
            this.nextIndicator.update();

        }

        // Maps each page index to that page's pagination object; addPages fills it and the dot row
        // reads it.
        Map<Integer, JSONObject> pagData = new HashMap<>();
        JSONObject defaultPaginationData = data.optJSONObject("pagination");
        addPages(data, contextUrl, defaultPaginationData, pagData);

        int selected = 0;
        // Without a top-level "pagination" object, no dots are created and the paginator offsets
        // keep their old values.
        if (defaultPaginationData != null) {
            this.paginatorTopPosition = defaultPaginationData.optInt("top");
            this.paginatorBottomPosition = defaultPaginationData.optInt("bottom");
            pageIndicator.setData(selected, pagData);
        }

        // Selects page 0 before notifyDataSetChanged so that the dots and arrows show the first
        // page's state.
        setCurrentItem(selected);
        this.pagerAdapter.notifyDataSetChanged();

        JSONObject footerData = data.optJSONObject("footer");

        if (footerData != null) {
            footerWidget = WidgetHelper.createWidget(getContext(), footerData, contextUrl, actionListener);
            this.addView(footerWidget);
        }

        JSONObject autoScroll = data.optJSONObject("auto-scroll");

        if (autoScroll != null) {

            // Example: "interval-second": 5 gives a 5000 ms wait.
            interval = autoScroll.optInt("interval-second", 0) * 1000;
            idleTimeStart = System.currentTimeMillis();
            autoRotate = autoScroll.optBoolean("rotate", false);
        }

        // Removes any Runnable from an earlier setData call so that two timers never run at once.
        if (autoScrollRunnable != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }

        if (interval > 0) {

            Handler handler = autoScrollHandler;

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    long currTime = System.currentTimeMillis();

                    // The Runnable checks every second but moves on only once the idle time
                    // exceeds interval; manual changes reset idleTimeStart, which delays the next
                    // automatic move.
                    if (currTime - idleTimeStart > interval) {

                        int target = pagesViewPager.getCurrentItem() + 1;

                        // At the last page without rotate, it returns without posting again, so
                        // auto-scroll stops until onAttachedToWindow posts it again.
                        if (target == pagesViewPager.getAdapter().getCount()) {
                            if (!autoRotate) {
                                return;
                            }

                            target = 0;
                        }

                        setCurrentItem(target);
                    }

                    handler.postDelayed(this, 1000);
                }
            };

            autoScrollRunnable = runnable;
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Calls updateCurrentPage directly as well, because onPageSelected does not fire when the
     * pager is already on target. updateSelectedPage ignores the repeated index when the listener
     * also fires.
     */
    protected void setCurrentItem(int target) {

        this.pagesViewPager.setCurrentItem(target);
        updateCurrentPage(target);
        idleTimeStart = System.currentTimeMillis();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes before posting so that attaching twice never leaves two copies queued, which
        // would make the timer tick twice as often.
        if (autoScrollRunnable != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler.postDelayed(autoScrollRunnable, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollRunnable != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
        super.onDetachedFromWindow();
    }

    //To overload to manage more page sizes
    protected void addPages(JSONObject data, String contextUrl, JSONObject defaultPaginationData, Map<Integer, JSONObject> pagData) {

        // pages obj is an arrays of objs
        JSONArray pages = data.optJSONArray("pages");
        if (pages != null && pages.length() > 0) {
            for (int i = 0; i < pages.length(); i++) {

                JSONObject currentPage = pages.optJSONObject(i);
                if (currentPage != null) {

                    //can set another size...
                    handleCustonPageSize(currentPage);

                    // check is current page is a widget itself
                    Widget currentWidget = WidgetHelper.createWidget(getContext(), currentPage, contextUrl, this.customActionListener);
                    if (currentWidget != null) {

                        // add pagination with default
                        pagData.put(i, defaultPaginationData);
                    } else {

                        // check is current page data has data with content
                        JSONObject customData = currentPage.optJSONObject("content");
                        currentWidget = WidgetHelper.createWidget(getContext(), customData, contextUrl, this.customActionListener);

                        // custom pagination for this page
                        JSONObject customPaginationData = currentPage.optJSONObject("pagination");
                        // A page without its own "pagination" uses the top-level object, which may
                        // also be null.
                        if (customPaginationData == null) {
                            customPaginationData = defaultPaginationData;
                        }

                        // A page given through "content" without a "pagination" object uses the
                        // top-level one. When that page is hidden, it borrows any missing "normal"
                        // or "selected" image from the top-level pagination, if one exists.
                        if (customPaginationData != null && defaultPaginationData != null
                                && customPaginationData.optBoolean("hidden", false)) {
                            try {
                                if (customPaginationData.opt("normal") == null) {
                                    customPaginationData.put("normal", defaultPaginationData.opt("normal"));
                                }
                                if (customPaginationData.opt("selected") == null) {
                                    customPaginationData.put("selected", defaultPaginationData.opt("selected"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The entry is stored even when no widget could be built from "content",
                        // so pagData can hold more keys than there are pages.
                        pagData.put(i, customPaginationData);
                    }

                    if (currentWidget != null) {
                        widgets.add(currentWidget);
                    }
                }
            }
        }
    }

    protected void handleCustonPageSize(JSONObject currentPage) {

        // Only the first page with a nonzero "size"."w" sets the ratio; later pages cannot change
        // it.
        if (mPageWidthRatio > 0 || currentPage == null) {
            return;
        }

        JSONObject sizeObj = currentPage.optJSONObject("size");
        if (sizeObj != null) {
            this.mPageWidth = sizeObj.optInt("w");

            if (this.mPageWidth == 0) {
                return;
            }

            // Uses m_SizeWidth when it is positive, otherwise baseWidth. Example: w 300 against a
            // width of 400 gives 3000 / 4000 = 0.75.
            float viewPortW = (float) (this.m_SizeWidth > 0 ? this.m_SizeWidth : this.baseWidth);
            viewPortW *= 10;
            this.mPageWidth *= 10;
            this.mPageWidthRatio = this.mPageWidth / viewPortW;
        }
    }

    @Override
    public View getView() {
        return this;
    }


    @Override
    public void update(ListViewAdapter.BaseDataType data) {

    }

    /**
     * Called with the index the pager has moved to; it resets the auto-scroll idle clock before
     * updating the dots and arrows.
     */
    protected void updateCurrentPage(int i) {

        this.idleTimeStart = System.currentTimeMillis();
        this.pageIndicator.updateSelectedPage(i);

        // Example with 3 pages: index 0 shows only next, index 1 shows both arrows, and index 2
        // shows only prev.
        boolean showPrev = i > 0 && i < widgets.size();
        boolean showNext = i >= 0 && i < widgets.size() - 1;

        if (this.useNavIndicators) {

            this.prevIndicator.setVisibility(showPrev ? VISIBLE : GONE);
            this.nextIndicator.setVisibility(showNext ? VISIBLE : GONE);
        }

    }

    /**
     * Row of dot images, one for each pagination entry; the dot for the selected page shows the
     * "selected" image and every other dot shows the "normal" image.
     */
    private class SwiperPageIndicator extends BaseView {

        private Map<Integer, JSONObject> paginationData;
        private ArrayList<ImageWidget> items = new ArrayList<>();
        /**
         * -1 after clear(); otherwise the index of the dot that shows the "selected" image.
         */
        private int selected = -1;

        public SwiperPageIndicator(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int w = 0;
            int h = 0;
            int margin = 0;

            for (ImageWidget item : items) {

                item.measure(0, 0);
                margin = (item.getMeasuredWidth()/2);
                w += item.getMeasuredWidth();
                h = item.getMeasuredHeight();
            }

            // Gap between dots is half the last dot's width. Example: three 10-wide dots give 30 +
            // 5 * 2 = 40. With no dots the width and height are 0.
            w+= (margin * (items.size() - 1));

            setMeasuredDimension(w, h);

        }

        @Override
        protected void doLayout(int w, int h) {

            JSONObject current = null;

            if (paginationData != null) {
                current = paginationData.get(selected);
            }

            int startX = 0;
            int startY = 0;
            int margin;
            for (ImageWidget item : items) {

                int mW = item.getMeasuredWidth();
                int mH = item.getMeasuredHeight();
                margin = (item.getMeasuredWidth()/2);

                item.layout(startX, startY, startX + mW, startY + mH);

                // Each dot advances the x position by its own width plus half of it, matching the
                // spacing measured in onMeasure.
                startX += margin + mW;
            }
        }

        private void setData(int selected, Map<Integer, JSONObject> data) {

            // Removes the dots from an earlier call so that repeated setData calls do not stack up
            // rows.
            clear();

            this.paginationData = new HashMap<>();
            this.selected = selected;

            UIConfig config = UIConfigs.getInstance().getConfig();

            String contextUrl = (config != null) ? config.getContentBaseUrl() : null;

            Set<Integer> indexes = data.keySet();
            List<Integer> listIndexes = new ArrayList<>(indexes);
            // Sorting makes dot order follow page index order, because HashMap key order is not
            // defined.
            Collections.sort(listIndexes);

            for (int i = 0; i < listIndexes.size(); i++) {
                // This looks up by sorted key and stores the entry by loop position, so dot i
                // lines up with the i-th pagination entry.
                JSONObject pData = data.get(listIndexes.get(i));
                this.paginationData.put(i, pData);
                JSONObject normalData = pData.optJSONObject("normal");
                JSONObject selectedData = pData.optJSONObject("selected");
                ImageWidget nImage = new ImageWidget(getContext());
                addView(nImage);

                items.add(nImage);

                // Only the dot at the given starting index gets its "selected" image at creation.
                nImage.setData((i == selected) ? selectedData : normalData, contextUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, SwiperWidget.this.actionListener);
                nImage.update();
            }
        }

        private void clear() {

            this.selected = -1;

            for (ImageWidget widget : items) {
                removeView(widget);
            }

            items.clear();
        }

        private void updateSelectedPage(int selected) {

            if (this.selected != selected) {

                int oldSelected = this.selected;
                // After setData, selected matches a real dot, so oldSelected indexes an existing
                // entry the first time this runs.
                int newSelected = this.selected = selected;

                UIConfig config = UIConfigs.getInstance().getConfig();

                String contextUrl = (config != null) ? config.getContentBaseUrl() : null;

                if (paginationData != null) {
                    // Returns the previously selected dot to its "normal" image before giving the
                    // new one its "selected" image.
                    JSONObject oldSelPagData = paginationData.get(oldSelected).optJSONObject("normal");
                    ImageWidget oldW = items.get(oldSelected);
                    oldW.setData(oldSelPagData, contextUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, SwiperWidget.this.actionListener);
                    oldW.update();

                    JSONObject newSelPagData = paginationData.get(newSelected).optJSONObject("selected");
                    ImageWidget newW = items.get(newSelected);
                    newW.setData(newSelPagData, contextUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, SwiperWidget.this.actionListener);
                    newW.update();
                    // INVISIBLE hides the whole row for pages marked hidden but keeps its space,
                    // so the layout does not shift.
                    boolean hidden = paginationData.get(selected).optBoolean("hidden", false);
                    setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                }

                // Lays the row out again so the swapped images are positioned with their new
                // sizes.
                doLayout();
            }
        }
    }
}
