/*
 * Shows a JSON-described list of child widgets in an Android ListView. load creates the ListView
 * and reads "meta-content"/"content" to give each row template an integer view type. applyMetaData
 * either overwrites values already held by rows, or, when the "meta-content" key arrives, rebuilds
 * the rows as header, section headers with entries and splitters, then footer. The inner
 * ListAdapter turns each AdapterItem into a widget through WidgetHelper2 and tags it with its
 * view-type index so recycled rows can be matched. Rows are deactivated when scrapped and
 * reactivated when bound. load must run before applyMetaData, since viewTypes and the adapter are
 * set there.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ScrollListWidget2 extends Widget2 {

    private ListAdapter adapter;
    /**
     * Rows currently shown. setAdapterItems hands this same list object to the adapter, so values
     * edited in place are the ones the adapter binds.
     */
    ArrayList<AdapterItem> adapterItems;
    /**
     * Row template JSON keyed by ViewTypeItem. Keys compare by index only, so a lookup by name
     * goes through getViewType.
     */
    private Map<ViewTypeItem, JSONObject> viewTypes;
    private ListView listView;

    public ScrollListWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {

        super(context, jsonData, listener, container);
    }

    @Override
    public void deactivate() {

        super.deactivate();

        // Only rows currently attached to the ListView are reached here; rows already moved to the
        // scrap heap were deactivated by the recycler listener.
        for (int i = 0; i < listView.getChildCount(); i++) {

            View view = listView.getChildAt(i);

            if (view instanceof Widget2) {

                Widget2 widget = (Widget2) view;
                widget.deactivate();
            }
        }

    }

    @Override
    protected void load(JSONObject jsonData) {

        super.load(jsonData);

        this.listView = new ListView(getContext());
        listView.setDividerHeight(0);
        // Deactivates a row widget when the ListView scraps it, so off-screen rows stay inactive
        // until getView activates them again.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {

                if (view instanceof Widget2) {


                    Widget2 widget = (Widget2) view;
                    widget.deactivate();
                }
            }
        });

        this.addView(listView);

        Map<ViewTypeItem, JSONObject> viewTypes = getUniqueViewTypes(jsonData);
        setViewTypes(viewTypes);

        this.adapterItems = new ArrayList<>();

        // ListView rejects a view type count below 1, so an empty template map still yields 1.
        // Otherwise the count equals the number of indexes, 0 to size-1, that getItemViewType can
        // return.
        int viewTypeSize = Math.max(1, this.viewTypes.size());

        setAdapter(new ListAdapter(this.adapterItems, viewTypeSize));
    }

    /**
     * Each key under "content" becomes one type, except "list", whose children each become
     * "list.<child>". Indexes count up from 0 in the order keys() yields them. Example: header,
     * list{header, entry, entry-splitter}, footer gives header=0, list.header=1, list.entry=2,
     * list.entry-splitter=3, footer=4. Null data gives an empty map.
     */
    private Map<ViewTypeItem, JSONObject> getUniqueViewTypes(JSONObject data) {

        Map<ViewTypeItem, JSONObject> viewTypes = new HashMap<>();

        if (data != null) {

            JSONObject metaContentJSON = data.optJSONObject("meta-content");
            JSONObject contentJSON = metaContentJSON.optJSONObject("content");

            Iterator<?> keys = contentJSON.keys();

            int viewTypeIndex = 0;

            while (keys.hasNext()) {

                String key = (String) keys.next();
                JSONObject itemJSON = contentJSON.optJSONObject(key);

                if ("list".equals(key)) {

                    // Children of "list" each get their own view type, named "list.<key>"
                    JSONObject listJSON = itemJSON;

                    Iterator<?> listKeys = listJSON.keys();

                    while (listKeys.hasNext()) {

                        String listKey = (String) listKeys.next();
                        JSONObject listItemJSON = listJSON.optJSONObject(listKey);

                        ViewTypeItem typeItem = new ViewTypeItem(viewTypeIndex, "list." + listKey);

                        viewTypes.put(typeItem, listItemJSON);

                        viewTypeIndex++;
                    }

                } else {

                    ViewTypeItem typeItem = new ViewTypeItem(viewTypeIndex, key);

                    viewTypes.put(typeItem, itemJSON);

                    viewTypeIndex++;
                }
            }
        }

        return viewTypes;
    }

    private JSONObject getViewTypeData(ViewTypeItem viewTypeItem) {

        return this.viewTypes.get(viewTypeItem);
    }

    /**
     * Linear scan by name, because map equality ignores names. Returns null when no template has
     * that name, and the data lookup for a null key then yields null.
     */
    private ViewTypeItem getViewType(String viewTypeName) {

        Set<ViewTypeItem> viewTypeItems = this.viewTypes.keySet();

        for (ViewTypeItem currentViewTypeItem : viewTypeItems) {

            if (currentViewTypeItem.viewTypeName.equals(viewTypeName)) {

                return currentViewTypeItem;
            }
        }

        return null;
    }

    @Override
    protected void doLayout(int w, int h) {

        super.doLayout(w, h);

        // Width is fixed, but height is only an upper bound, so the list can end up shorter than
        // h; it is placed at the top-left with its measured size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);

        listView.measure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = listView.getMeasuredWidth();
        int measuredHeight = listView.getMeasuredHeight();

        listView.layout(0, 0, measuredWidth, measuredHeight);
    }

    @Override
    public void applyMetaData(Map<String, Object> metaData) {

        super.applyMetaData(metaData);

        // Values are first merged into the existing rows, then the rows may be rebuilt from
        // meta-content. A rebuild replaces the list, so the merge is lost in that case.
        applyMetaDataToListWidgets(metaData);

        applyMetaContentMetaData(metaData);
    }

    /**
     * Only keys a row already holds are overwritten; new keys are never added. One key updates
     * every row that holds it. Reassigning the list calls notifyDataSetChanged, so visible rows
     * rebind.
     */
    private void applyMetaDataToListWidgets(Map<String, Object> metaData) {

        boolean applied = false;

        if (this.adapterItems != null && metaData != null) {

            Set<String> valueKeys = metaData.keySet();

            for (String key : valueKeys) {

                for (AdapterItem currentAdapterItem : this.adapterItems) {

                    Map<String, Object> currentAdapterItemValues = currentAdapterItem.values;

                    if (currentAdapterItemValues.containsKey(key)) {

                        Object value = metaData.get(key);

                        currentAdapterItemValues.put(key, value);
                        applied = true;
                    }
                }
            }
        }

        if (applied) {

            setAdapterItems(this.adapterItems);
        }
    }

    /**
     * this.metaData holds the meta-content binding stored by setMetaData, and getMetaDataKey gives
     * the name to look for in the incoming map. Only when that name is present is the list
     * rebuilt.
     */
    private void applyMetaContentMetaData(Map<String, Object> metaData) {

        Object metaContentMetaData = null;

        if (this.metaData != null) {

            metaContentMetaData = this.metaData.get("meta-content");
        }

        if (metaContentMetaData != null) {

            String key = this.metaData.getMetaDataKey("meta-content");

            if (metaData.containsKey(key)) {

                // Clearing first means the list is left empty when the payload carries no
                // "content".
                clearWidgets();

                Map<String, Object> metaContentData = (Map<String, Object>) metaData.get(key);
                Map<String, Object> contentData = (Map<String, Object>) metaContentData.get("content");

                if (contentData != null) {

                    applyMetaContentData(contentData);

                } else {

                    Object progressData = metaContentData.get("progress");

                    if (progressData == null) {

                        metaContentData.get("error");
                    }
                }
            }
        }
    }

    /**
     * Builds rows in display order. Example: a header, one section with three items, and a footer
     * give eight rows: header, section header, entry, splitter, entry, splitter, entry, footer.
     */
    private void applyMetaContentData(Map<String, Object> contentData) {

        Map<String, Object> headerData = (Map<String, Object>) contentData.get("header");
        Map<String, Object> listData = (Map<String, Object>) contentData.get("list");
        Map<String, Object> footerData = (Map<String, Object>) contentData.get("footer");

        ArrayList<AdapterItem> adapterItems = new ArrayList<>();

        if (headerData != null) {

            Map<String, Object> headerDataValues = (Map<String, Object>) headerData.get("values");

            ViewTypeItem viewType = getViewType("header");
            JSONObject widgetData = getViewTypeData(viewType);

            AdapterItem adapterItem = new AdapterItem(viewType, widgetData, headerDataValues);

            adapterItems.add(adapterItem);
        }

        if (listData != null) {

            ViewTypeItem entrySplitterViewType = getViewType("list.entry-splitter");

            List<Map<String, Object>> sections = (List<Map<String, Object>>) listData.get("sections");

            for (Map<String, Object> currentSectionData : sections) {

                Map<String, Object> currentSectionHeaderData = (Map<String, Object>) currentSectionData.get("section-header");
                Map<String, Object> sectionHeaderValues = (Map<String, Object>) currentSectionHeaderData.get("values");

                ViewTypeItem viewType = getViewType("list.header");
                JSONObject widgetData = getViewTypeData(viewType);
                AdapterItem adapterItem = new AdapterItem(viewType, widgetData, sectionHeaderValues);

                adapterItems.add(adapterItem);

                List<Map<String, Object>> sectionItems = (List<Map<String, Object>>) currentSectionData.get("section-items");

                for (int i = 0; i < sectionItems.size(); i++) {

                    Map<String, Object> currentSectionItemData = sectionItems.get(i);
                    Map<String, Object> sectionItemDataValues = (Map<String, Object>) currentSectionItemData.get("values");

                    viewType = getViewType("list.entry");
                    widgetData = getViewTypeData(viewType);

                    AdapterItem sectionItemAdapterItem = new AdapterItem(viewType, widgetData, sectionItemDataValues);

                    adapterItems.add(sectionItemAdapterItem);

                    // No splitter follows the last entry of a section, and none are added when no
                    // "list.entry-splitter" template exists.
                    boolean lastItem = (i == sectionItems.size() - 1);

                    if (!lastItem && entrySplitterViewType != null) {

                        widgetData = getViewTypeData(entrySplitterViewType);

                        // Splitter rows carry an empty values map, so applyMetaDataToListWidgets
                        // never matches any key on them.
                        AdapterItem entrySplitterAdapterItem = new AdapterItem(entrySplitterViewType, widgetData, new HashMap<String, Object>());

                        adapterItems.add(entrySplitterAdapterItem);
                    }
                }
            }
        }

        if (footerData != null) {

            Map<String, Object> footerDataValues = (Map<String, Object>) footerData.get("values");

            ViewTypeItem viewType = getViewType("footer");
            JSONObject widgetData = getViewTypeData(viewType);

            AdapterItem adapterItem = new AdapterItem(viewType, widgetData, footerDataValues);

            adapterItems.add(adapterItem);
        }

        applyMetaDataItems(adapterItems);
    }

    private void applyMetaDataItems(ArrayList<AdapterItem> items) {

        setAdapterItems(items);
    }

    private void clearWidgets() {

        setAdapterItems(new ArrayList<AdapterItem>());
    }

    /**
     * Copies the raw "meta-content" entry into this.metaData, where applyMetaContentMetaData later
     * looks for it.
     */
    @Override
    public void setMetaData(JSONObject metaData) {

        super.setMetaData(metaData);

        Object metaContentData = metaData.opt("meta-content");

        if (metaContentData != null) {

            this.metaData.put("meta-content", metaContentData);
        }
    }

    private void setAdapterItems(ArrayList<AdapterItem> items) {

        this.adapterItems = items;

        this.adapter.update(this.adapterItems);
    }

    public void setAdapter(ListAdapter adapter) {

        this.adapter = adapter;

        this.listView.setAdapter(this.adapter);
    }

    public void setViewTypes(Map<ViewTypeItem, JSONObject> viewTypes) {

        this.viewTypes = viewTypes;
    }

    /**
     * The view type count is fixed at construction, while update swaps the item list.
     */
    public class ListAdapter extends BaseAdapter {

        private ArrayList<AdapterItem> items;
        private int viewTypeCount;

        public ListAdapter(ArrayList<AdapterItem> items, int viewTypeCount) {

            this.items = items;
            this.viewTypeCount = viewTypeCount;
        }

        @Override
        public int getViewTypeCount() {

            return this.viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {

            AdapterItem currentAdapterItem = this.items.get(position);

            return currentAdapterItem.viewType.viewTypeIndex;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            AdapterItem currentAdapterItem = (AdapterItem) getItem(position);

            // Views returned by createView carry their view-type index as an Integer tag, which is
            // compared here against the row's type.
            if (convertView == null) {

                view = createView(currentAdapterItem);

            } else {

                int currentItemViewType = getItemViewType(position);

                int itemViewType = (Integer) convertView.getTag();

                boolean typesMatch = (currentItemViewType == itemViewType);

                boolean lastItem = (position == getCount() - 1);

                // Reuse the recycled widget only for a matching type; the last row always gets a fresh one
                if (typesMatch && !lastItem) {

                    Widget2 widget = (Widget2) convertView;

                    // The reused widget is deactivated and its old values cleared, so nothing from
                    // its previous row carries over.
                    widget.deactivate();
                    widget.clearMetaData();

                    view = convertView;

                } else {

                    view = createView(currentAdapterItem);
                }
            }

            Widget2 widget = (Widget2) view;

            // Fresh and reused widgets alike are activated and given the row's values on every
            // bind.
            widget.activate();
            widget.applyMetaData(currentAdapterItem.values);


            return view;
        }

        private View createView(AdapterItem item) {

            JSONObject widgetData = item.widgetData;
            Widget2.OnWidgetClickListener widgetClickListener = listener;
            Widget2Container widgetContainer = container;

            // Only a non-null widget gets tagged with its type index.
            Widget2 widget = WidgetHelper2.createWidget(getContext(), widgetData, widgetClickListener, "", widgetContainer);

            if (widget != null) {

                widget.setTag(Integer.valueOf(item.viewType.viewTypeIndex));
            }

            return widget;
        }

        public void update(ArrayList<AdapterItem> items) {

            this.items = items;

            notifyDataSetChanged();
        }
    }

    /**
     * equals and hashCode use the index alone, so two items with the same index but different
     * names are equal.
     */
    public class ViewTypeItem {

        private int viewTypeIndex;
        private String viewTypeName;

        public ViewTypeItem(int viewTypeIndex, String viewTypeName) {

            this.viewTypeIndex = viewTypeIndex;
            this.viewTypeName = viewTypeName;
        }

        @Override
        public boolean equals(Object other) {

            if (this == other) return true;
            if (!(other instanceof ViewTypeItem)) return false;

            ViewTypeItem that = (ViewTypeItem) other;

            if (viewTypeIndex != that.viewTypeIndex) return false;

            return true;
        }

        @Override
        public int hashCode() {

            return viewTypeIndex;
        }
    }

    /**
     * Joins a row's type, its template JSON and a values map that applyMetaDataToListWidgets edits
     * in place.
     */
    public class AdapterItem {

        private ViewTypeItem viewType;
        private JSONObject widgetData;
        private Map<String, Object> values;

        public AdapterItem(ViewTypeItem viewType, JSONObject widgetData, Map<String, Object> values) {

            this.viewType = viewType;
            this.widgetData = widgetData;
            this.values = values;
        }
    }
}
