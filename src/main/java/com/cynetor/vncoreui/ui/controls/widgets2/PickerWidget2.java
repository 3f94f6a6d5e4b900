/*
 * Builds a horizontal row of NumberPicker columns from a tree of text items, such as rows with
 * nested seats. Each column lists the children of the item selected in the column to its left.
 * load and applyMetaContent call constructPickers, which rebuilds the columns, fills them through
 * initPickersData and the recursive populataSelection, applies the stored selection with
 * preSelect, and reports the current selection to the container. Turning a column repopulates the
 * columns to its right and reports again. A selection can arrive as a JSON array, a list of ints
 * or numeric strings, or a Seat matched by row and seat text.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vnlocationservice.stadium.Seat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickerWidget2 extends Widget2 {
    /**
     * One NumberPicker per tree level, in level order; index 0 shows the top-level items.
     */
    ArrayList<NumberPicker> pickers;
    PickerItem.List items;
    /**
     * Chosen index per level, applied to the pickers by preSelect and used by populataSelection to
     * pick the parent item at each level.
     */
    ArrayList<Integer> selection;
    /**
     * Stored from "items-size" and "items-text-attrbs" for the items' appearance.
     */
    Size itemSize;
    TextAttribute textAtributes;
    LinearLayout pickersLayout;

    public PickerWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        super.load(jsonData);

        // Created after super.load and before constructPickers, because clearPicker calls
        // pickers.clear() unconditionally.
        pickers = new ArrayList<>();

        Object selectionData = WidgetHelper2.getWidgetPropertyData(jsonData.opt("selection"));
        // The selection is read before the content, so a JSON-array or list selection is already
        // stored when the columns are built and is applied to them instead of the default.
        setSelection(selectionData);

        JSONArray content = (JSONArray) WidgetHelper2.getWidgetPropertyData(jsonData.opt("content"));
        constructPickers(content);

        Object textAtributesData = WidgetHelper2.getWidgetPropertyData(jsonData.opt("items-text-attrbs"));
        setTextAtributes(new TextAttribute((JSONObject) textAtributesData));

        Object itemSizeData = WidgetHelper2.getWidgetPropertyData(jsonData.opt("items-size"));
        setItemSize(new Size(itemSizeData));
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        Object metaContent = contentData.opt("meta-content");
        if (metaContent != null) {
            metaData.put("meta-content", metaContent);
        }

        Object metaSelection = contentData.opt("meta-selection");
        if (metaSelection != null) {
            metaData.put("meta-selection", metaSelection);
        }
    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);
        applyMetaContent(values);
        applyMetaSelection(values);
    }

    @Override
    protected void doLayout(int width, int height) {

        if (pickersLayout != null) {
            pickersLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

            int pWidth = pickersLayout.getMeasuredWidth();
            int pHeight = pickersLayout.getMeasuredHeight();
            // The layout is measured at most the widget size and centered: with width 300 and a
            // measured width of 200, x = 50.
            int x = (width - pWidth) / 2;
            int y = (height - pHeight) / 2;

            pickersLayout.layout(x, y, x + pWidth, y + pHeight);
        }

    }

    // Protected
    // ************************************
    protected void applyMetaContent(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-content");
        if (result != null) {
            constructPickers(result);
        }
    }

    protected void applyMetaSelection(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-selection");
        if (result != null) {
            // Refills and reselects only when columns already exist. If they do not, the selection
            // is just kept for the next constructPickers.
            setSelection(result);
            if (pickers != null && !pickers.isEmpty()) {
                initPickersData();
                preSelect();
            }
        }
    }

    /**
     * Accepts a JSONArray or an already-built PickerItem.List. Any other value is logged and
     * leaves the widget with no columns, because clearPicker has already run. An empty list also
     * leaves no columns and sends no notification.
     */
    protected void constructPickers(Object content) {
        clearPicker();

        if (content instanceof JSONArray) {
            items = new PickerItem.List((JSONArray) content);
        } else if (content instanceof PickerItem.List) {
            items = (PickerItem.List) content;
        } else {
            CyneTorLog.e(this, "Wrong meta-content data :" + content);
            return;
        }

        if (items != null && !items.isEmpty()) {
            constructPickersCollection();

            // A new LinearLayout is made on every rebuild; clearPicker has removed the previous
            // one.
            pickersLayout = new LinearLayout(getContext());
            pickersLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            pickersLayout.setOrientation(LinearLayout.HORIZONTAL);

            addView(pickersLayout);

            for (NumberPicker current : pickers) {
                pickersLayout.addView(current);
            }

            initPickersData();
            preSelect();
            // The container is told the selection after every rebuild, including the default one.
            notifyForSelectionUpdate();
        }

    }

    // Private
    // ************************************
    private void constructPickersCollection() {
        // A tree of rows whose items hold seats has depth 1, giving 2 columns. Depth follows only
        // the first item at each level.
        int pickersCount = items.getDepth() + 1;
        boolean initDefaultSelection = selection == null;
        if (initDefaultSelection) selection = new ArrayList<>();

        if (pickersCount > 0) {
            for (int i = 0; i < pickersCount; i++) {
                pickers.add(initPickerColum(i));
                if (initDefaultSelection) {
                    // Default selection for each column
                    selection.add(1);
                }
            }
        }
    }

    private void preSelect() {
        if (pickers != null && !pickers.isEmpty()) {
            for (int i = 0; i < pickers.size(); i++) {
                updatePickerSelection(i);
            }
        }
    }

    /**
     * Skips levels with no stored index, as well as indices above the column's current max value.
     */
    private void updatePickerSelection(int level) {
        if (selection != null && selection.size() > level) {
            int preSelect = selection.get(level);
            NumberPicker picker = pickers.get(level);
            if (picker.getMaxValue() >= preSelect) {
                picker.setValue(preSelect);
            }
        }
    }

    /**
     * Column 0 always lists the top-level items. Displayed values are cleared before the range
     * changes and set again afterwards, so the array never disagrees with the new min and max. The
     * stored selection then drives the filling of the deeper columns.
     */
    private void initPickersData() {
        NumberPicker pickerItem = pickers.get(0);
        PickerItem.List currentItems = items;

        pickerItem.clearFocus();

        String[] displaySeatsArr = new String[currentItems.size()];

        for (int i = 0; i < displaySeatsArr.length; i++) {
            PickerItem si = currentItems.get(i);
            displaySeatsArr[i] = si.getText();
        }

        if (pickerItem != null) {

            pickerItem.setDisplayedValues(null);
            pickerItem.setMaxValue(displaySeatsArr.length - 1);
            pickerItem.setMinValue(0);
            pickerItem.setDisplayedValues(displaySeatsArr);
            pickerItem.clearFocus();

            populataSelection(0, selection);
        }
    }

    /**
     * Fills column level + 1 with the subitems of the item chosen at level, then recurses one
     * level deeper. It stops once there is no column after level. With selection [2, 0], column 1
     * lists the seats of row 2.
     */
    private void populataSelection(int level, ArrayList<Integer> selection) {
        int pickerIndex = level + 1;

        NumberPicker pickerItem = null;
        if (pickerIndex < pickers.size()) {
            pickerItem = pickers.get(pickerIndex);
        }

        // A null selection falls back to the values the pickers currently show.
        PickerItem item = items.getItem(level, selection != null ? selection: getCurrentSelection());
        PickerItem.List currentItems = item.getSubItems();

        String[] displaySeatsArr = new String[currentItems.size()];

        for (int i = 0; i < displaySeatsArr.length; i++) {
            PickerItem si = currentItems.get(i);
            displaySeatsArr[i] = si.getText();
        }

        if (pickerItem != null) {
            pickerItem.setDisplayedValues(null);
            pickerItem.setMaxValue(displaySeatsArr.length - 1);
            pickerItem.setMinValue(0);
            pickerItem.setDisplayedValues(displaySeatsArr);

            if (level < pickers.size()) {
                populataSelection(level + 1, selection);
            }
        }
    }

    /**
     * Turning a column refills every column to its right from the live picker values and then
     * reports the new selection.
     */
    private NumberPicker initPickerColum(final int level) {
        NumberPicker pickerCol = new NumberPicker(getContext());
        pickerCol.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                populataSelection(level, getCurrentSelection());
                notifyForSelectionUpdate();
            }
        });

        return pickerCol;
    }

    private void clearPicker() {
        if (pickers != null && !pickers.isEmpty()) {
            for (NumberPicker each : pickers) {
                removeView(each);
            }
        }

        if (pickersLayout != null) {
            removeView(pickersLayout);
            pickersLayout = null;
        }

        pickers.clear();
    }

    /**
     * The key is the metaData mapping for "meta-selection", or "selection" when metaData is null.
     * The value is the list of current picker values, one per column.
     */
    private void notifyForSelectionUpdate() {
        HashMap<String, Object> values = new HashMap<>();
        values.put(metaData != null ? metaData.getMetaDataKey("meta-selection") : "selection",
                getCurrentSelection());

        container.applyWidgetMetaData(values);
    }

    private ArrayList<Integer> getCurrentSelection() {
        ArrayList<Integer> currentResult = new ArrayList<>();

        if (pickers != null && !pickers.isEmpty()) {
            for (NumberPicker each : pickers) {
                currentResult.add(each.getValue());
            }
        }

        return currentResult;
    }

    private void setSelection(Object selection) {

        // An equal selection, or a type other than JSONArray, Seat or ArrayList, leaves the stored
        // selection as it was.
        if (selection == null || !selection.equals(this.selection)) {
            if (selection instanceof JSONArray) {
                JSONArray jsonSelection = (JSONArray) selection;
                this.selection = new ArrayList<>();
                try {
                    for (int i = 0; i < jsonSelection.length(); i++) {
                        this.selection.add(jsonSelection.getInt(i));
                    }
                } catch (JSONException e) {
                    // When an entry is not an int, the loop stops and the selection keeps only the
                    // entries read before it.
                    e.printStackTrace();
                }
            } else if (selection instanceof Seat) {
                // This branch reads items, so it needs the content loaded first. A row whose text
                // matches adds its index, and every seat under it with matching text adds its
                // index. Row "B" at index 1 with seat "7" at index 6 gives [1, 6].
                Seat seat = (Seat) selection;
                this.selection = new ArrayList<>();
                String rowName = seat.getRow();
                String seatNAme = seat.getSeat();

                for (int i = 0; i < items.size(); i++) {
                    PickerItem row = items.get(i);
                    PickerItem.List seats = row.getSubItems();

                    // Rows
                    if (row.getText() != null && row.getText().equals(rowName)) {

                        this.selection.add(i);

                        // Seats
                        if (seats != null && !seats.isEmpty()) {
                            for (int j = 0; j < seats.size(); j++) {
                                PickerItem seatItem = seats.get(j);
                                if (seatItem.getText() != null && seatItem.getText().equals(seatNAme)) {
                                    this.selection.add(j);
                                }
                            }
                        }
                    }
                }
            } else if (selection instanceof ArrayList) {
                this.selection = new ArrayList<>();

                for (Object each : (ArrayList) selection) {
                    if (each instanceof Integer) {
                        this.selection.add((Integer) each);
                    } else if (each instanceof String) {
                        // Numeric strings such as "3" are converted; a string that does not parse
                        // is skipped, and entries of other types are ignored.
                        try {
                            Integer intValue = Integer.valueOf((String) each);
                            this.selection.add(intValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    private void setTextAtributes(TextAttribute atributes) {
        textAtributes = atributes;
    }

    private void setItemSize(Size itemSize) {
        this.itemSize = itemSize;
    }

    // Class / static
    // ************************************
    public static class TextAttribute {
        Font font;
        String textColor;

        /**
         * A null object leaves both font and textColor null.
         */
        TextAttribute(JSONObject data) {
            if (data != null) {
                font = new Font(data.optJSONObject("font"));
                textColor = data.optString("text-color");
            }
        }
    }

    public static class PickerItem {
        String text;
        PickerItem.List subItems;

        /**
         * A null object leaves text and subItems null, and getDepth then treats the item as a leaf
         * at its own level.
         */
        PickerItem(JSONObject data) {
            if (data != null) {
                text = data.optString("text");
                subItems = new PickerItem.List(data.optJSONArray("items"));
            }
        }

        public String getText() {
            return text;
        }

        public List getSubItems() {
            return subItems;
        }

        public int getDepth() {
            return calculateDepth(0);
        }

        /**
         * Counts the levels below this item by following only the first subitem each time. A row
         * with seats that have no items returns level + 1.
         */
        public int calculateDepth(int level) {

            return subItems != null && !subItems.isEmpty() ?
                    subItems.get(0).calculateDepth(level + 1) : level;
        }

        public static class List extends ArrayList<PickerItem> {
            public static List load(JSONArray data) {
                return new List(data);
            }

            /**
             * A null array gives an empty list. An entry that is not a JSON object becomes an item
             * with null text and null subitems.
             */
            public List(JSONArray data) {

                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        add(new PickerItem(data.optJSONObject(i)));
                    }
                }
            }

            public int getDepth() {
                return get(0) != null ? get(0).getDepth() : 0;
            }

            public PickerItem getItem(int level, ArrayList<Integer> selection) {
                return findItem(0, level, selection);
            }

            /**
             * Walks down by the selection indices. At every level an index past the end
             * falls back to 0.
             */
            public PickerItem findItem(int currentLevel, int endLevel, ArrayList<Integer> selection) {
                // A missing index counts as 0. With selection [2, 5] and endLevel 1, row 2 is
                // taken first; if that row has only 3 seats, index 5 becomes seat 0.
                int currentLevelSelection = selection.size() > currentLevel ? selection.get(currentLevel) : 0;
                PickerItem result = null;

                if (currentLevel == endLevel) {
                    if (currentLevelSelection >= size()) currentLevelSelection = 0;
                    result = get(currentLevelSelection);
                } else {
                    if (currentLevelSelection >= size()) currentLevelSelection = 0;
                    result = get(currentLevelSelection).getSubItems().findItem(currentLevel + 1,
                            endLevel, selection);
                }

                return result;
            }

            /**
             * Returns the text of the chosen item at each level the selection covers, so [1, 6]
             * gives the row text followed by the seat text. A null or empty selection gives an
             * empty list.
             */
            public ArrayList getItemText(ArrayList<Integer> selection) {
                ArrayList result = new ArrayList();

                if (selection != null && !selection.isEmpty()) {
                    for (int i = 0; i < selection.size(); i++) {
                        PickerItem item = getItem(i, selection);
                        result.add(item.getText());
                    }
                }

                return result;
            }
        }
    }
}
