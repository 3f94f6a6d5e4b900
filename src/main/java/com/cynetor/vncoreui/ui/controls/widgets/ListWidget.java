/*
 * Renders a vertical list of child widgets built from JSON templates, one per data item, with
 * optional header and footer. setData reads the templates and a size cap from the widget's JSON,
 * activate calls fetchData, and subclasses load m_Data and hand the response to didLoadData.
 * didLoadData either shows a custom page ("error" or "empty") or calls buildContent, which
 * rebuilds every child and gives each a metadata map from updateMetaData. Measuring and layout
 * stack the children top to bottom; when a custom page is present it takes the whole area instead.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;

import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

abstract public class ListWidget extends Widget {

    /**
     * Not read anywhere in this class; subclasses may use it.
     */
    protected ListViewAdapter.DisplayDataList contentList = new ListViewAdapter.DisplayDataList(null);
    /**
     * Raw items for the list, replaced by fetchData and fillData; its size, capped by
     * maxItemsCount, sets how many entry widgets are built.
     */
    protected List m_Data;
    protected JSONObject contentData = null;
    protected Widget m_CustomPage = null;
    protected JSONObject m_FirstEntryData;
    protected JSONObject m_EvenEntryData;
    protected JSONObject m_LastEntryData;
    protected JSONObject m_OddEntryData;
    protected JSONObject m_EntryData;
    protected JSONObject m_FooterData;
    protected JSONObject m_HeaderData;
    /**
     * Zero or less means no cap on the number of entries shown.
     */
    protected int maxItemsCount = 0;

    public ListWidget(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

        this.contentData = contentData;


        // Candidate keys are tried in order and the first one present in the JSON supplies the
        // default entry template; later keys are ignored.
        for (String entries : getEntryKey()) {
            if (entries != null && contentData.has(entries)) {
                m_EntryData = contentData.optJSONObject(entries);
                break;
            }
        }


        if (contentData.has(getMaxCountKey())) {
            maxItemsCount = contentData.optInt(getMaxCountKey(), 0);
        }


        //Init Data widgets
        if (getFirstElementKey() != null && contentData.has(getFirstElementKey())) {
            // The first, last, odd and even templates are only looked up when a subclass returns a
            // non-null key, since the defaults here return null.
            m_FirstEntryData = contentData.optJSONObject(getFirstElementKey());
        }


        if (getLastElementKey() != null && contentData.has(getLastElementKey())) {
            m_LastEntryData = contentData.optJSONObject(getLastElementKey());
        }

        if (getOddElementKey() != null && contentData.has(getOddElementKey())) {
            m_OddEntryData = contentData.optJSONObject(getOddElementKey());
        }

        if (getEvenElementKey() != null && contentData.has(getEvenElementKey())) {
            m_EvenEntryData = contentData.optJSONObject(getEvenElementKey());
        }

        if (getFooterKey() != null && contentData.has(getFooterKey())) {
            m_FooterData = contentData.optJSONObject(getFooterKey());
        }

        if (getHeaderKey() != null && contentData.has(getHeaderKey())) {
            m_HeaderData = contentData.optJSONObject(getHeaderKey());
        }

    }

    @Override
    public void activate() {
        super.activate();

        // Loading starts on activation, so setData must have run first for the templates and
        // custom pages to exist.
        fetchData();
    }


    protected String getFirstElementKey() {
        return null;
    }

    protected String getLastElementKey() {
        return null;

    }

    protected String getOddElementKey() {
        return null;

    }

    protected String getEvenElementKey() {
        return null;

    }

    protected String[] getEntryKey() {
        // Ordered list of keys for the default entry template; only the first match is used.
        return new String[]{"entry", ""};
    }

    protected String getHeaderKey() {
        return "header";
    }

    protected String getFooterKey() {
        return "footer";
    }

    protected String getMaxCountKey() {
        return "count";
    }


    protected void buildContent() {

        // Nothing is rebuilt while there are no items, so a loading, error or empty page shown
        // earlier stays on screen.
        if (getContentSize() > 0 && contentData != null && contentData.length() != 0) {

            //Remove the custom page if we have any
            if (m_CustomPage != null) {
                removeView(m_CustomPage);
                m_CustomPage = null;
            }

            // Clearing both the widget list and the view hierarchy drops all earlier children, so
            // repeated calls never duplicate entries.
            widgets.clear();
            removeAllViews();

            if (m_HeaderData != null) {
                // Header and footer get metadata for index -1, which instaciateEntryMetaData turns
                // into updateMetaData(null, -1).
                Widget header = instanciateEntryWidget(m_HeaderData);
                if (header != null) {
                    header.applyMetaData(instaciateEntryMetaData(-1));
                }
            }

            for (int i = 0; i < getContentSize(); i++) {

                // Creation order sets layout order, since layoutInFrame stacks widgets in the
                // order they were added: header, entries, then footer.
                Widget widget = instanciateEntryWidget(getProperEntryData(i));
                if (widget != null) {
                    widget.applyMetaData(instaciateEntryMetaData(i));
                }
            }

            if (m_FooterData != null) {
                Widget footer = instanciateEntryWidget(m_FooterData);
                if (footer != null) {
                    footer.applyMetaData(instaciateEntryMetaData(-1));
                }
            }

            // Calls the inherited layout routine once all children are added.
            doLayout();
        }
    }

    /**
     * Creates a child from a template, registers it in widgets, activates it and adds it as a
     * view; returns null and logs when the template is missing.
     */
    protected Widget instanciateEntryWidget(final JSONObject entry) { //widget per entry needed.

        Widget widget = null;

        if (entry == null) {
            CyneTorLog.e(this, "Missing Entry Data");
        } else {
            widget = WidgetHelper.createWidget(getContext(), entry, m_EnvUrl, actionListener);
            widgets.add(widget);

            widget.activate();
            addView(widget);
        }
        return widget;
    }

    /**
     * Picks the template by priority: first, then last, then even, then odd, then the default.
     * With 5 items and all four set, index 0 gets first, 4 gets last, 2 gets even and 3 gets odd;
     * if last were unset, index 4 would get even.
     */
    private JSONObject getProperEntryData(int index) {
        if (index == 0 && m_FirstEntryData != null) {
            return m_FirstEntryData;
        } else if (index == getContentSize() - 1 && m_LastEntryData != null) {
            return m_LastEntryData;
        } else if (index % 2 == 0 && m_EvenEntryData != null) {
            return m_EvenEntryData;
        } else if (index % 2 == 1 && m_OddEntryData != null) {
            return m_OddEntryData;
        } else {
            return m_EntryData;
        }
    }


    //Should be reused in the case of modifying data on a widget

    protected Map instaciateEntryMetaData(int index) {
        //Probably its even bests to pass an object and not an index, putting the index back in for now.
        if (m_Data == null || m_Data.isEmpty() || m_Data.size() < index || index < 0) {
            // Negative indexes (header and footer) and an empty list pass null data instead of an
            // item.
            return updateMetaData(null, index);
        }

        return updateMetaData(m_Data.get(index), index);
    }

    /**
     * See method to be used for instantiating, this is where it happens
     *
     * @param data - Data - if the data is not null it can be used for more in depth processing.
     * @param index - index of the widget, to help with metadata
     * @return Generic map of object to pair with
     */
    protected Map updateMetaData(Object data, int index) {
        // Default returns an empty map; subclasses override it to derive per-entry metadata from
        // the item and its index.
        Map returnObject = new HashMap();

        return returnObject;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The list always takes the full available width; its height is the sum of the children's
        // heights.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;

        if (m_CustomPage == null) {
            for (int i = 0; i < widgets.size(); i++) {

                Widget widget = widgets.get(i);
                // Each child is measured at the exact list width with unbounded height, so it
                // reports its natural height.
                widget.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                maxHeight += widget.getMeasuredHeight();
            }
        } else {
            m_CustomPage.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // With a custom page only that page's height counts, even if old entry widgets are
            // still registered.
            maxHeight = m_CustomPage.getMeasuredHeight();

        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void layoutInFrame(int l, int t, int w, int h) {
        // Children are placed one below the other starting at t; each advances t by its measured
        // height.
        for (int i = 0; i < widgets.size(); i++) {//For Custom Content, we dont have any widgets.
            Widget widget = widgets.get(i);

            int width = widget.getMeasuredWidth();
            int height = widget.getMeasuredHeight();

            // Children receive the list's full frame size as their parent size, not their own slot
            // size.
            widget.setParentSize(w, h);
            widget.layout(l, t, l + width, t + height);
            t += height;
        }

    }

    protected int getContentSize() {
        // Example: 10 items with maxItemsCount 3 gives 3; with maxItemsCount 0 it gives 10.
        int size = m_Data != null ? m_Data.size() : 0;

        if (maxItemsCount > 0) {
            size = Math.min(maxItemsCount, size);
        }

        return size;
    }

    protected void applyContentFromSource(String source) {
        applyContentFromSource(source, null);
    }//Used to populate loading pages

    protected void applyContentFromSource(String source, Map data) {
        if (contentData != null) {
            // The source names a key in the list's JSON holding a page template, such as
            // "loading", "error" or "empty".
            JSONObject customPage = contentData.optJSONObject(source);

            if (m_CustomPage != null) {
                removeView(m_CustomPage);
            }

            // Any earlier page is removed first; if the key has no template, m_CustomPage ends up
            // null and no page is shown.
            m_CustomPage = customPage != null ?
                    WidgetHelper.createWidget(getContext(), customPage, m_EnvUrl, actionListener) : null;

            if (m_CustomPage != null) {
                addView(m_CustomPage);
                m_CustomPage.setTag("custom_page");
                m_CustomPage.activate();

                // Metadata is applied before update so the page can render values such as the
                // error text.
                if (data != null) {
                    m_CustomPage.applyMetaData(data);
                }
                m_CustomPage.update();
            }
        }

    }

    protected void didLoadData(Http.ObjectQueryResponse response) {//Should be overridden in lists that dont use JSONObject - their descendants
        // A 404 shows the "error" page with the error's localized message, or a fixed fallback
        // text when that message is null.
        if (response.getResponseCode() == 404) {//Fail
            Map data = new HashMap();
            Exception error = response.getError();
            data.put("error_text", error.getLocalizedMessage() != null ?
                    error.getLocalizedMessage() : "Unable to retrieve game plays");

            applyContentFromSource("error", data);
        } else {
            // Other status codes leave m_Data unchanged, so the outcome below depends on what was
            // loaded before.
            if (response.getResponseCode() == 200 || response.getResponseCode() == 304) {//304 can come if we have the page in cache; 200 if we fetched it.
                fillData(response);
            }

            if (m_Data == null || m_Data.isEmpty()) {
                applyContentFromSource("empty");
            } else {
                buildContent();
            }
        }
    }

    //All lists should have the initial data filled from this method.
    protected void fillData(Http.ObjectQueryResponse response) {
        // Default parsing turns the response's list into m_Data; subclasses whose items are not
        // JSON override this.
        m_Data = Utils.JSON.optList(response.getList(), null);
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        //Also we should make sure we are within the bounds of the custom Page (if present)
        if (m_CustomPage != null) {
            // The custom page always covers the whole list area from its top-left corner, since
            // layoutInFrame only places registered entry widgets.
            m_CustomPage.layout(0, 0, width, height);
        }
    }

    //Extendable Fetch method
    protected void fetchData() { // On activate
        //Default Behavior, should be overridden.

        m_Data = new ArrayList();

        // Shows the "loading" page while data is pending; the empty list keeps getContentSize at
        // zero until real data arrives.
        applyContentFromSource("loading");//Used so that Lists can have custom views.

    }

    @Override
    public void applyMetaData(Map<String, Object> data) {
        super.applyMetaData(data);
        // Metadata applied to the list is passed on unchanged to every entry widget.
        for (Widget child : widgets) {
            if (child != null) {
                child.applyMetaData(data);
            }
        }
    }


}
