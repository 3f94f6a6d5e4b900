/*
 * Shows a scrolling list of child widgets inside a Widget2, built from JSON. load reads the
 * "view_types" and "content" arrays, pairs each content entry's type with the widget JSON of the
 * matching view type, and hands the resulting AdapterItem list to ListAdapter. ListAdapter builds
 * child widgets through WidgetHelper2, reusing a recycled child when its tag holds the same type.
 * Later applyMetaData calls either overwrite keys in the items' value maps or, through the
 * "meta-content" key, replace the whole list with content, progress or error rows. The static
 * helpers build JSON payloads in the shapes these readers expect.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollableListWidget2 extends Widget2 {
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Shared with the adapter; setAdapterItems swaps both references together so the two never
     * point at different lists.
     */
    ArrayList<AdapterItem> adapterItems;
    /**
     * Must be set before any item is built, because getViewType scans this array.
     */
    private JSONArray viewTypes;

    public ScrollableListWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // Only rows attached to the ListView are reached here; rows already moved to the scrap
        // heap were deactivated by the recycler listener set in load.
        for (int childIndex = 0; childIndex < listView.getChildCount(); childIndex++) {
            View childView = listView.getChildAt(childIndex);

            if (childView instanceof Widget2) {
                ((Widget2) childView).deactivate();
            }
        }
    }

    @Override
    protected void load(JSONObject jsonData) {
        super.load(jsonData);

        listView = new ListView(getContext());
        JSONObject divider = jsonData.optJSONObject("divider");

        if (divider != null) {
            int size = divider.optInt("size", 0);
            // When "color" is absent the default "#ffffff" still applies, so any "divider" object
            // gives a white divider unless it names another colour.
            String color = divider.optString("color", "#ffffff");

            if (Utils.Str.isNotEmpty(color)) {
                int backColor = com.cynetor.vncoreui.utils.Utils.Colors.getColor(color);
                listView.setDivider(new ColorDrawable(backColor));
            }

            listView.setClipToPadding(false);

            // A size of 0 or less keeps the ListView's own divider height.
            if (size > 0) {
                listView.setDividerHeight(size);
            }
        }

        // Each row leaving the screen for reuse is deactivated here, so only visible rows stay
        // active.
        listView.setRecyclerListener(
                new AbsListView.RecyclerListener() {
                    @Override
                    public void onMovedToScrapHeap(View view) {
                        if (view instanceof Widget2) {
                            ((Widget2) view).deactivate();
                        }
                    }
                }
        );

        addView(listView);

        // Stored before the content loop because getViewType reads this.viewTypes, not this local.
        JSONArray viewTypes = jsonData.optJSONArray("view_types");
        setViewTypes(viewTypes);

        // create the adapter
        JSONArray contentData = jsonData.optJSONArray("content");
        adapterItems = new ArrayList<AdapterItem>();

        if (contentData != null) {
            for (int i = 0; i < contentData.length(); i++) {
                JSONObject currentJsonData = contentData.optJSONObject(i);
                // ListView needs each type to lie between 0 and the type count minus one, so
                // content types are expected to be 0-based positions in "view_types".
                int type = currentJsonData.optInt("type");
                JSONObject widgetData = getViewType(type);

                JSONObject jsonValues = currentJsonData.optJSONObject("values");
                Map<String, Object> values = Utils.JSON.convertToMap("", jsonValues);

                AdapterItem adapterItem = new AdapterItem(type, widgetData, values);
                adapterItems.add(adapterItem);
            }
        }

        // BaseAdapter needs at least one view type; an empty "view_types" array still yields a
        // count of 1.
        int viewTypeCount = Math.max(1, viewTypes.length());
        setAdapter(new ListAdapter(adapterItems, viewTypeCount));
    }

    /**
     * Linear scan returning the "widget" object of the first entry whose "name" equals the type,
     * or null when none matches. An entry without "name" reads as 0, so it matches type 0.
     */
    private JSONObject getViewType(int typeName) {
        JSONObject object = null;

        for (int i = 0; i < viewTypes.length(); i++) {
            JSONObject current = viewTypes.optJSONObject(i);
            int name = current.optInt("name");

            if (typeName == name) {
                object = current.optJSONObject("widget");
                break;
            }
        }

        return object;
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        // Width is forced to the widget's width while height may stop short of it, so the list
        // sits at the top-left and can be shorter than the widget when its rows need less height.
        listView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        );

        int listW = listView.getMeasuredWidth();
        int listH = listView.getMeasuredHeight();

        listView.layout(0, 0, listW, listH);
    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        // Order matters: the widget's own metadata is applied first, then existing rows are
        // patched, then a "meta-content" payload may replace every row.
        super.applyMetaData(values);
        applyMetaDataToListWidgets(values);
        applyMetaContentMetaData(values);
    }

    /**
     * Each incoming key overwrites that key only in items whose value map already holds it; keys
     * are never added. For example, {"price": 5} changes just the rows that have "price". The maps
     * are changed in place, and the adapter is refreshed once at the end only if some row changed.
     */
    private void applyMetaDataToListWidgets(Map<String, Object> values) {
        boolean dataChanged = false;

        if (adapterItems != null && values != null) {
            Set<String> valueKeys = values.keySet();

            Iterator<String> valueKeyIterator = valueKeys.iterator();
            while (valueKeyIterator.hasNext()) {
                String valueKey = valueKeyIterator.next();

                Iterator<AdapterItem> iterator = adapterItems.iterator();

                while (iterator.hasNext()) {
                    AdapterItem item = iterator.next();
                    Map<String, Object> currentValue = item.values;

                    if (currentValue != null && currentValue.containsKey(valueKey)) {
                        currentValue.put(valueKey, values.get(valueKey));
                        dataChanged = true;
                    }
                }
            }
        }

        if (dataChanged) {
            setAdapterItems(adapterItems);
        }
    }

    /**
     * Active only when setMetaData stored a "meta-content" entry. If the incoming values hold its
     * resolved key, that value is read as a JSONObject, as built by constructScrollListValues, and
     * the list is cleared first. It is then refilled from "content" if present, else from
     * "progress" as one type-0 row, else from "error" as one type-1 row. With none of the three
     * the list stays empty.
     */
    private void applyMetaContentMetaData(Map<String, Object> values) {
        Object contentMetaData = null;

        if(metaData != null) {
            contentMetaData = metaData.get("meta-content");
        }

        if(contentMetaData != null) {
            String key = metaData.getMetaDataKey("meta-content");

            if (values.containsKey(key)) {
                clearWidgets();

                JSONObject jsonData = (JSONObject) values.get(key);
                Object contentData = jsonData.opt("content");

                if (contentData != null) {
                    ArrayList<AdapterItem> adapterItems = new ArrayList();

                    JSONArray data = (JSONArray) contentData;

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject currentData = (JSONObject) data.opt(i);

                        int type = currentData.optInt("type");
                        JSONObject widgetData = getViewType(type);
                        // Row values here are cast straight to Map, unlike load, which converts a
                        // JSONObject.
                        Map<String, Object> itemValues = (Map<String, Object>) currentData.opt("values");

                        AdapterItem adapterItem = new AdapterItem(type, widgetData, itemValues);
                        adapterItems.add(adapterItem);
                    }

                    applyMetaDataItems(adapterItems);
                } else {
                    Object progressData = jsonData.opt("progress");

                    if(progressData != null) {
                        int type = 0;
                        Map<String, Object> progressValues = (Map<String, Object>) progressData;

                        JSONObject widgetData = getViewType(type);
                        ArrayList<AdapterItem> adapterItems = new ArrayList();

                        AdapterItem adapterItem = new AdapterItem(type, widgetData, progressValues);
                        adapterItems.add(adapterItem);

                        applyMetaDataItems(adapterItems);
                    } else {
                        Object errorData = jsonData.opt("error");

                        if(errorData != null) {
                            int type = 1;
                            Map<String, Object> errorValues = (Map<String, Object>) errorData;

                            JSONObject widgetData = getViewType(type);
                            ArrayList<AdapterItem> adapterItems = new ArrayList();

                            AdapterItem adapterItem = new AdapterItem(type, widgetData, errorValues);
                            adapterItems.add(adapterItem);

                            applyMetaDataItems(adapterItems);
                        }
                    }
                }
            }
        }
    }

    private void applyMetaDataItems(ArrayList<AdapterItem> adapterItems) {
        setAdapterItems(adapterItems);
    }

    private void clearWidgets() {
        setAdapterItems(new ArrayList());
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        // Copied into metaData so applyMetaContentMetaData can later find "meta-content" and its
        // key.
        Object metaContentData = contentData.opt("meta-content");

        if(metaContentData != null) {
            metaData.put("meta-content", metaContentData);
        }
    }

    /**
     * The adapter must already exist, which load ensures; update triggers notifyDataSetChanged.
     */
    private void setAdapterItems(ArrayList<AdapterItem> adapterItems) {
        this.adapterItems = adapterItems;
        adapter.update(this.adapterItems);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public void setViewTypes(JSONArray viewTypes) {
        this.viewTypes = viewTypes;
    }

    /**
     * Adapts the AdapterItem list for the ListView; each row's type doubles as its ListView view
     * type.
     */
    public class ListAdapter extends BaseAdapter {
        private int viewTypeCount;
        private ArrayList<AdapterItem> items;

        public ListAdapter(ArrayList<AdapterItem> items, int viewTypeCount) {
            this.items = items;
            this.viewTypeCount = viewTypeCount;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            AdapterItem item = items.get(position);
            return item.type;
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
            // Ids are row positions, so they shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when its tag, set in createView, equals the row's
            // type; it is then deactivated and its metadata cleared before reuse. A row of another
            // type is dropped and a fresh one built. Either way the row is activated and given
            // this item's values.
            AdapterItem item = (AdapterItem) getItem(position);

            if (convertView == null) {
                convertView = createView(item);
            } else {
                int desiredType = getItemViewType(position);
                int oldViewType = (int) convertView.getTag();

                boolean sameType = desiredType == oldViewType;

                if (!sameType) {
                    convertView = createView(item);
                } else {
                    ((Widget2) convertView).deactivate();
                    ((Widget2) convertView).clearMetaData();
                }
            }

            Widget2 widget = (Widget2) convertView;
            widget.activate();

            Map<String, Object> values = item.values;
            widget.applyMetaData(values);

            return convertView;
        }

        private View createView(AdapterItem item) {
            JSONObject widgetData = item.widgetData;

            OnWidgetClickListener onWidgetListener = ScrollableListWidget2.this.listener;
            Widget2Container container = ScrollableListWidget2.this.container;

            Widget2 widget = WidgetHelper2.createWidget(ScrollableListWidget2.this.getContext(), widgetData, onWidgetListener, "" ,container);
            // The item's values are stored as the new widget's initial data before anything is
            // applied.
            widget.getMetaData().storeInitialData(item.values);

            // Read back in getView to decide whether this widget can be reused for another row.
            widget.setTag(item.type);

            return widget;
        }

        public void update(ArrayList<AdapterItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * One row: its type, the widget JSON found for that type (null if no view type matched), and
     * its value map, which applyMetaDataToListWidgets edits in place.
     */
    public class AdapterItem {
        private int type;
        private JSONObject widgetData;
        private Map<String, Object> values;

        public AdapterItem(int type, JSONObject widgetData, Map<String, Object> values) {
            this.type = type;
            this.widgetData = widgetData;
            this.values = values;
        }
    }

    /**
     * Builds {"content": {"list": [...], "size": n}} from the callback's maps, skipping null
     * results, so "size" counts only kept entries: three objects with one null result give size 2.
     * On a JSONException the trace is printed and the partly built object is returned.
     */
    public static JSONObject constructListdData(Collection collection, GridWidget2.GridConstructCallback callback) {
        JSONObject resultData = new JSONObject();

        try {
            List<Map<String, Object>> contentList = new ArrayList<>();

            if (collection != null && !collection.isEmpty()) {
                for (Object each : collection) {
                    Map entryValues = callback.constructEntry(each);

                    if (entryValues != null) {
                        contentList.add(entryValues);
                    }
                }
            }

            JSONObject contentDataValues = new JSONObject();
            contentDataValues.put("list", contentList);
            contentDataValues.put("size", contentList.size());

            resultData.put("content", contentDataValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Wraps constructData's result under the given key, which is the shape
     * applyMetaContentMetaData reads when the key matches the meta-content key.
     */
    public static HashMap constructScrollListValues(String key, Collection collection, ScrollableListConstructCallback callback) {
        HashMap result = new HashMap();
        result.put(key, constructData(collection, callback));

        return result;
    }

    /**
     * Each element becomes {"type": ..., "values": ...}; a null or empty collection gives an empty
     * "content" array. A null from constructEntry makes org.json drop the "values" key for that
     * row.
     */
    private static Object constructData(Collection collection, ScrollableListConstructCallback callback) {
        JSONObject contentData = new JSONObject();

        try {
            JSONArray allItems = new JSONArray();

            if (collection != null && !collection.isEmpty()) {
                for (Object each : collection) {
                    JSONObject outputNewsItemValuesJson = new JSONObject();

                    outputNewsItemValuesJson.put("type", callback.getEntryType(each));
                    outputNewsItemValuesJson.put("values", callback.constructEntry(each));

                    allItems.put(outputNewsItemValuesJson);
                }
            }

            contentData.put("content", allItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentData;
    }

    /**
     * Default behaviour: Map entries pass through unchanged, any other entry yields null, and
     * every entry gets type 0. Subclasses override these methods.
     */
    public static class ScrollableListConstructCallback {
        public Map constructEntry(Object entry) {
            if (entry instanceof Map) {
                return (Map) entry;
            }

            return null;
        }

        public int getEntryType(Object entry) {
            return 0;
        }
    }
}
