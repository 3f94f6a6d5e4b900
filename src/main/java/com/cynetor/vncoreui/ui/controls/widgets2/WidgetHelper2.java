/*
 * Builds Widget2 instances from JSON widget descriptions and works out the values those widgets
 * display. createWidget copies the input and matches its "type" against built-in types prefixed
 * with the caller's widgetType. When nothing matches, it asks the modules through a
 * "create_widget" event and then the CoreUIService. A "reference" type instead loads a stored
 * definition from the current panel or the config, builds it recursively and applies the
 * reference's "params" to the result. The remaining helpers resolve dotted keys against nested
 * maps, turn a widget's MetaData plus a value map into a value through value tables, defaults and
 * "%n" patterns, and unwrap platform variants and "config." references through UIConfigs.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.Gravity;

import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.CoreUIService;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHelper2 {

    /**
     * Returns null when context or jsonDataInput is null, or when no route produces a widget. The
     * prefix is joined to the suffix with no separator: with widgetType "cell", type "celltext"
     * gives a TextWidget2, and both "celllist" and "celllinear_list" give a LinearListWidget2.
     * Likewise "text_edit" and "text-edit" both give an EditTextWidget2.
     */
    public static Widget2 createWidget(Context context, JSONObject jsonDataInput, Widget2.OnWidgetClickListener listener, String widgetType, Widget2Container container)
    {
        Widget2 widget = null;

        if (context != null && jsonDataInput != null) {
            JSONObject jsonData = null;

            try {
                // Parsing the string form produces a new JSONObject, so the widget receives an
                // object separate from the caller's jsonDataInput.
                jsonData = new JSONObject(jsonDataInput.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String type = jsonData.optString("type");
            if (type != null) {

                // "reference" is matched without the widgetType prefix; the definition it points
                // to is then matched against widgetType like any other description.
                if (type.equals("reference")) {
                    widget = createWidgetFromReference(context, jsonData, listener, widgetType, container);
                } else {
                    if (type.equals(widgetType + "widget")) {
                        widget = new Widget2(context, jsonData, listener, container);
                    }

                    else if (type.equals(widgetType + "text")) {
                        widget = new TextWidget2(context, jsonData, listener, container);
                    } else if (type.equals(widgetType + "image")) {
                        widget = new ImageWidget2(context, jsonData, listener, container);
                    } else if (type.equals(widgetType + "frame")) {
                        widget = new FrameWidget2(context, jsonData, listener, container);
                    } else if (type.equals(widgetType + "tab")) {
                        widget = new TabWidget(context, jsonData, listener, container);
                    } else if (type.equals(widgetType + "scrollable_list"))
                        widget = new ScrollableListWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "scroll_list"))
                        widget = new ScrollListWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "linear_list") || type.equals(widgetType + "list"))
                        widget = new LinearListWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "scroll"))
                        widget = new ScrollWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "swiper"))
                        widget = new SwiperWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "grid"))
                        widget = new GridWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "text_edit") || type.equals(widgetType + "text-edit"))
                        widget = new EditTextWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "progress"))
                        widget = new ProgressWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "checkbox"))
                        widget = new CheckBoxWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "video"))
                        widget = new VideoWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "special_mode_frame"))
                        widget = new SpecialModeWidget2.FrameWithSpecialMode(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "special_mode_list"))
                        widget = new SpecialModeWidget2.LinearListWithSpecialMode(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "date_picker"))
                        widget = new DatePickerWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "web"))
                        widget = new WebWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "sas_spot"))
                        widget = new SASSpotWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "picker"))
                        widget = new PickerWidget2(context, jsonData, listener, container);
                    else if (type.equals(widgetType + "scanner"))
                        widget = new ScannerWidget2(context, jsonData, listener, container);

                    // These routes run only when no built-in suffix matched. Both of them receive
                    // the original jsonDataInput rather than the copied jsonData.
                    if (widget == null) {
                        widget = createWidgetFromModule(context, jsonDataInput, listener, widgetType, container);
                    }
                    if (widget == null) {
                        widget = createWidgetFromBrand(context, jsonDataInput, listener, widgetType, container);
                    }
                }
            }
        }

        return widget;
    }

    /**
     * The arguments go into the map under fixed names ("context", "json_data", "listener",
     * "container"), and widgetType is not passed. A null or non-Widget2 reply yields null, so
     * createWidget goes on to the brand service.
     */
    private static Widget2 createWidgetFromModule(Context context, JSONObject jsonDataInput, Widget2.OnWidgetClickListener listener, String widgetType, Widget2Container container) {
        Widget2 widget = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("context", context);
        params.put("json_data", jsonDataInput);
        params.put("listener", listener);
        params.put("container", container);
        Object result = MessageDispatcher.getInstance().notifyModuleForEvent("create_widget", params);
        if (result != null && result instanceof Widget2) {
            widget = (Widget2) result;
        }
        return widget;
    }

    /**
     * The CoreUIService registered with CoreUIModule is the last route, and its result, null
     * included, is returned unchanged.
     */
    private static Widget2 createWidgetFromBrand(Context context, JSONObject jsonDataInput, Widget2.OnWidgetClickListener listener, String widgetType, Widget2Container container) {
        CoreUIService service = CoreUIModule.getInstance().getCoreUIService();
        return service.createWidget(context, jsonDataInput, listener, widgetType, container);
    }

    /**
     * Example: {"type":"reference","source":"panel.header","params":{...}} loads "header" from the
     * current panel's "widgets2_defs" and builds it through createWidget, so a stored definition
     * can itself be another reference. The params are applied only when both the params object and
     * the built widget are present, and meta-meta values are applied before plain values.
     */
    private static Widget2 createWidgetFromReference(Context context, JSONObject jsonData, Widget2.OnWidgetClickListener listener, String widgetType, Widget2Container container) {
        String source = jsonData.optString("source");
        JSONObject widgetData = getSourceData(source, container);
        Widget2 widget = null;
        if (widgetData != null) {
            widget = WidgetHelper2.createWidget(context, widgetData, listener, widgetType, container);
            JSONObject params = jsonData.optJSONObject("params");
            if (params != null && widget != null) {
                List<String> allWidgetsMetaKeys = new ArrayList<String>();
                // Keys are gathered from the whole subtree, so the reference's params can target
                // meta data on any descendant widget, not just the root.
                fillAllWidgetMetaKeys(allWidgetsMetaKeys, widget);
                // getKeysValues is called twice over the same keys: entries whose resolved value
                // is an object with "meta-data" go to applyMetaMetaData, and all others go to
                // applyMetaData. Each key therefore ends up in at most one of the two maps.
                Map<String, Object> metaValues = getKeysValues(allWidgetsMetaKeys, params, true);
                widget.applyMetaMetaData(metaValues);
                Map<String, Object> values = getKeysValues(allWidgetsMetaKeys, params, false);
                widget.applyMetaData(values);
            }
        }
        return widget;
    }

    /**
     * Walks the tree depth first, adding children's keys before the widget's own. Since keysList
     * is a List, a key used by several widgets appears several times. It collects each meta
     * entry's data key, the "key" of a "default" object, and from action meta data each plain
     * string, each string value of an object, and the "key" of each nested object.
     */
    private static void fillAllWidgetMetaKeys(List<String> keysList, Widget2 widget) {
        // sub widgets
        ArrayList<Widget2> subWidgets = widget.subWidgets;
        for (Widget2 subWidget : subWidgets) {
            fillAllWidgetMetaKeys(keysList, subWidget);
        }
        // add widget itself
        Widget2.MetaData widgetMetaData = widget.getMetaData();
        if (widgetMetaData != null) {
            Set<String> metaKeys = widgetMetaData.keySet();
            for (String metaKey : metaKeys) {
                // getMetaDataKey turns the meta type name into the data key that the entry reads,
                // so the list holds the names that params are expected to use.
                String key = widgetMetaData.getMetaDataKey(metaKey);
                keysList.add(key);
                Object metaJsonData = widgetMetaData.get(metaKey);
                if (metaJsonData != null && metaJsonData instanceof JSONObject) {
                    JSONObject metaJson = (JSONObject) metaJsonData;
                    if (metaJson.has("default")) {
                        JSONObject defaultJson = metaJson.optJSONObject("default");
                        if (defaultJson != null && defaultJson.has("key")) {
                            keysList.add(defaultJson.optString("key"));
                        }
                    }
                }
            }
        }
        // A widget without an action contributes only the keys from its meta data.
        JSONArray widgetActionMetaData = widget.getAction() != null ? widget.getAction().getMetaData() : null;
        if (widgetActionMetaData != null && widgetActionMetaData.length() > 0) {
            for (int i = 0; i < widgetActionMetaData.length(); i++) {
                Object each = widgetActionMetaData.opt(i);
                if (each instanceof String) {
                    keysList.add((String) each);
                } else if (each instanceof JSONObject) {
                    JSONObject metaValue = (JSONObject) each;
                    Iterator<String> iter = metaValue.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = metaValue.opt(key);
                        if (value instanceof String) {
                            keysList.add((String) value);
                        } else if (value instanceof JSONObject) {
                            JSONObject jsonValue = (JSONObject) value;
                            String keyValue = jsonValue.optString("key");
                            if (keyValue != null) {
                                keysList.add(keyValue);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The source is split on dots. The first segment chooses where to look and the last segment
     * names the widget, and any middle segments are ignored. "panel.list.row" reads "row" from the
     * "widgets2_defs" of the container's panel, while "config.row" asks
     * config.getContentWidget("row"). Any other prefix, or a missing UIConfigs or config, returns
     * null.
     */
    private static JSONObject getSourceData(String source, Widget2Container container) {
        JSONObject object = null;
        UIConfigs configs = UIConfigs.getInstance();

        if (configs != null) {
            UIConfig config = configs.getConfig();
            if (config != null) {
                String[] ranges = source.split("\\.");
                String range1 = ranges[0];
                if (range1.equals("panel")) {
                    String widgetName = ranges[ranges.length - 1];
                    JSONObject panelWidgetsData = config.getContentPanel(container.getPanelName()).optJSONObject("widgets2_defs");
                    if (panelWidgetsData != null) {
                        object = panelWidgetsData.optJSONObject(widgetName);
                    }
                } else if (range1.equals("config")) {
                    String widgetName = ranges[ranges.length - 1];
                    object = config.getContentWidget(widgetName);
                }
            }
        }

        return object;
    }

    /**
     * Example: params {"title":{"meta-data":{...}},"color":"red"} with keys ["title","color"]
     * returns {title: the inner meta-data value} when metaData is true and {color:"red"} when it
     * is false. Keys that are absent from params, or that resolve to null after
     * getWidgetPropertyData, are left out of both maps.
     */
    private static Map<String, Object> getKeysValues(List<String> widgetKeys, JSONObject params, boolean metaData) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : widgetKeys) {
            Object value = getValue(key, params);
            boolean isMetaData;
            if (value != null) {
                // Unwrapping happens before the check, so a platform variant or a "config."
                // reference that resolves to a "meta-data" object is classified by what it
                // resolves to.
                value = getWidgetPropertyData(value);
                isMetaData = value != null && value instanceof JSONObject && ((JSONObject) value).opt("meta-data") != null;
                if (metaData) {
                    if (isMetaData) {
                        values.put(key, ((JSONObject) value).opt("meta-data"));
                    }
                } else if (!isMetaData) {
                    values.put(key, value);
                }
            }
        }
        return values;
    }

    /**
     * A dotted key walks nested JSON objects: "style.font.size" reads params.style.font.size. A
     * missing or non-object intermediate level stops the walk and returns null, and a key with no
     * dot is read directly from params.
     */
    private static Object getValue(String key, JSONObject params) {
        String[] levels = key.split("\\.");
        int levelsCount = levels.length;
        if (levelsCount == 1) {
            return params.opt(levels[0]);
        }
        Object value = null;
        JSONObject currentJson = params.optJSONObject(levels[0]);
        for (int i = 1; i < levelsCount; i++) {
            try {
                String level = levels[i];
                if (i == levelsCount - 1) {
                    if (currentJson == null)
                        break;
                    value = currentJson.opt(level);
                } else {
                    currentJson = currentJson != null ? currentJson.optJSONObject(level) : null;
                    if (currentJson == null)
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return value;
    }

    /**
     * The whole key is tried first as a literal entry, so a flat entry named "item.price" takes
     * precedence over nested maps. Otherwise the key is walked through nested Maps: values
     * {"item":{"price":5}} with key "item.price" gives 5. A missing level or a non-Map level stops
     * the walk with null.
     */
    public static Object getValue(String key, Map<String, Object> values) {
        if (key == null) {
            return null;
        }
        Object result = values.get(key);
        if (result == null) {
            String[] levels = key.split("\\.");
            int levelsCount = levels.length;
            if (levelsCount == 1) {
                result = values.get(levels[0]);
            } else {
                Object firstLevelMap = values.get(levels[0]);
                if (firstLevelMap != null) {
                    if ((firstLevelMap instanceof Map)) {
                        Map<String, Object> currentMap = (Map<String, Object>) firstLevelMap;

                        for (int i = 1; i < levelsCount; i++) {
                            try {
                                String level = levels[i];
                                if (i == levelsCount - 1) {
                                    result = currentMap.get(level);
                                } else {
                                    Object current = currentMap.get(level);
                                    if (current != null && (current instanceof Map)) {
                                        currentMap = (Map) current;
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * metaType selects one entry of metaData. A meta key taken from values can first redirect the
     * entry's data key. A keyless entry with "format" is then built from its params, and any other
     * entry is resolved through its key against values. Returns null when metaData is null or has
     * no entry for metaType.
     */
    public static Object constructValueFromMetaData(Widget2.MetaData metaData, Map<String, Object> values, String metaType) {
        Object value = null;
        Object typeMetaData = null;
        if (metaData != null) {
            typeMetaData = metaData.get(metaType);
        }
        if (typeMetaData != null) {
            String metaKey = metaData.getMetaDataMetaKey(metaType);
            if (Utils.Str.lenght(metaKey) > 0) {
                // This runs before getMetaDataKey is read just below, so a data key redirected
                // through values is the one used for the lookup.
                applyMetaKey(metaData, metaKey, values, metaType);
            }
            String key = metaData.getMetaDataKey(metaType);
            // Example: {"format":"%1 x %2","params":["w","h"]} with values w=3 and h=4 gives "3 x
            // 4".
            if ((key == null || key.isEmpty()) && (typeMetaData instanceof JSONObject) && ((JSONObject)typeMetaData).has("format")) {
                // build string by pattern without key
                value = getFormatedMetaDataWithoutKey((JSONObject) typeMetaData, values);
            } else {
                if (typeMetaData instanceof JSONObject) {
                    JSONObject jsonMetaData = (JSONObject) typeMetaData;
                    // A "meta-values" table is rewritten into a "values" table inside the stored
                    // JSONObject itself. Once the rewrite succeeds, the entry is removed, so later
                    // calls on the same MetaData use the stored "values" table. If
                    // populateMetaValues gives null or an empty table, "meta-values" is kept and
                    // the rewrite is tried again on the next call.
                    if (jsonMetaData.has("meta-values")) {
                        JSONObject jsonMetaDataValues = populateMetaValues(jsonMetaData.optJSONObject("meta-values"), values, metaData.getInitialValues());
                        if (jsonMetaDataValues != null && jsonMetaDataValues.length() > 0) {
                            jsonMetaData.remove("meta-values");
                            try {
                                jsonMetaData.put("values", jsonMetaDataValues);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (typeMetaData instanceof JSONObject) {
                    JSONObject jsonMetaData = (JSONObject) typeMetaData;
                    value = constructValueFromJSONMetaData(key, jsonMetaData, values);
                }
                else {
                    // For entries that are not JSON objects, the result is simply the value found
                    // under the key in values.
                    value = getValue(key, values);
                    if (value == null) {
                        value = null;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Looks up key in values, converts the result to a string (Integer 1 becomes "1") and uses it
     * as a key into the "values" table. Example: with {"values":{"1":"On"},"default":"Unknown
     * %1"}, a value of 1 gives "On" and a value of 7 gives "Unknown 7". When key has no value at
     * all, the result is null and "default" is not consulted.
     */
    public static Object constructValueFromJSONMetaData(String key, JSONObject jsonMetaData, Map<String, Object> values) {
        Object value = null;
        value = getValue(key, values);
        if (value == null) {
            value = null;
        }
        else {
            if (value instanceof String) {
                value = (String) value;

            } else {
                value = String.valueOf(value);
            }

            JSONObject jsonValuesData = jsonMetaData.optJSONObject("values");

            if (jsonValuesData != null && jsonValuesData.has((String) value)) {
                value = jsonValuesData.opt((String) value);
                // A table entry can itself be a platform variant or a reference, so it is
                // unwrapped before being checked for nesting or a format.
                value = getWidgetPropertyData(value);
                if (value == null) {
                    value = null;
                } else {
                    boolean isNestedStructure = isNestedStructure(value);
                    if (isNestedStructure) {
                        JSONObject nestedJSONData = (JSONObject) value;
                        String nestedKey = nestedJSONData.optString("key");
                        // The nested object supplies its own "key", "values" and "default" but
                        // reads from the same values map. Recursion goes as deep as the JSON is
                        // nested.
                        value = constructValueFromJSONMetaData(nestedKey, nestedJSONData, values);
                    }
                    else if (value instanceof JSONObject && ((JSONObject)value).has("format")) {
                        value = getFormatedMetaDataWithoutKey((JSONObject) value, values);
                    }
                }
            } else {
                Object defaultValue = jsonMetaData.opt("default");
                defaultValue = getWidgetPropertyData(defaultValue);

                if (defaultValue != null) {
                    boolean isNestedStructure = isNestedStructure(defaultValue);
                    if (isNestedStructure) {
                        JSONObject nestedJSONData = (JSONObject) defaultValue;
                        String nestedKey = nestedJSONData.optString("key");
                        value = constructValueFromJSONMetaData(nestedKey, nestedJSONData, values);
                    } else {
                        // Receives the value already converted to a string, which is substituted
                        // for "%1" when the default is a string.
                        value = constructDefaultValue(defaultValue, value, values);
                    }
                } else if (value == null) {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Any JSONObject carrying "key" counts as a nested lookup description; strings, arrays and
     * objects without "key" do not.
     */
    private static boolean isNestedStructure(Object valueData) {
        boolean result = false;
        if (valueData != null && (valueData instanceof JSONObject)) {
            result = ((JSONObject) valueData).has("key");
        }
        return result;
    }

    /**
     * Returns null unless "params" is a non-empty JSONArray, "format" exists and at least one
     * param name is a literal key of values. Params that have no value become empty text in the
     * result.
     */
    private static String getFormatedMetaDataWithoutKey(JSONObject data, Map<String, Object> values) {
        if (data != null && data.has("params")) {
            try {
                Object params = data.get("params");
                if (params instanceof JSONArray && ((JSONArray) params).length() > 0) {
                    JSONArray metaParams = (JSONArray) params;
                    return data.has("format") && containsAtleastOneValue(metaParams, values)
                            ? getValueByPattern(data.get("format").toString(), metaParams, values) : null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only literal top-level keys count here, so a dotted param that getValueByPattern could
     * resolve through nested maps does not make this return true on its own.
     */
    private static boolean containsAtleastOneValue(JSONArray metaValues, Map values) {
        if (metaValues != null && metaValues.length() > 0) {
            for (int i = 0; i < metaValues.length(); i++) {
                try {
                    if (values.containsKey(metaValues.get(i))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static void updateMetaValues(Widget2.MetaData metaData, Map values) {
    }

    /**
     * Example: meta-values {"active":{...}} with values {active:"1"} gives {"1":{...}}. When a
     * name is present in both maps, values wins over initialValues, and names found in neither map
     * are dropped. An empty result becomes null, and a null values map returns the object
     * unchanged.
     */
    private static JSONObject populateMetaValues(JSONObject object, Map values, Map initialValues) {
        // meta-values are re-keyed by the matching entry from values or, failing that, from initial values
        JSONObject result = object;
        if (object != null && values != null) {
            result = new JSONObject();
            JSONArray namesArr = object.names();
            for (int j = 0; namesArr != null && j < namesArr.length(); j++) {
                String metaKey = namesArr.optString(j);
                if (values.containsKey(metaKey) || (initialValues != null && initialValues.containsKey(metaKey))) {
                    Object key = values.containsKey(metaKey) ? values.get(metaKey) : initialValues.get(metaKey);
                    key = (key instanceof String) ? (String) key : null;
                    try {
                        Object value = object.get(metaKey);
                        result.put((String) key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (result == null || result.length() <= 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * A string default has "%1" replaced by the looked-up value, so "Unknown %1" with "7" gives
     * "Unknown 7"; other strings are returned as they are. For an object default, a "format"
     * containing "%" is filled from "params" through getValueByPattern, a format without "%" is
     * returned as literal text, and an object with no format is returned itself.
     */
    private static Object constructDefaultValue(Object defaultValue, Object value, Map<String, Object> allValues) {
        Object result = defaultValue;
        if (defaultValue instanceof String) {
            String format = (String) defaultValue;
            result = format;
            if (format.contains("%1")) {
                result = format.replace("%1", (String) value);
            }
        } else if (defaultValue instanceof JSONObject) {
            JSONObject defaultJsonValue = (JSONObject) defaultValue;
            String format = defaultJsonValue.optString("format", null);
            JSONArray params = defaultJsonValue.optJSONArray("params");
            boolean isPattern = format != null ? format.contains("%") : false;
            result = isPattern ? getValueByPattern(format, params, allValues) : format == null ? defaultJsonValue : format;
        }
        return result;
    }

    /**
     * Replaces "%1", "%2" and so on, in key order, with each key's value. A literal entry is tried
     * first and then a dotted lookup, and missing values become empty text. Example: "%1 of %2"
     * with keys ["page","pages"] and values {page:2,pages:9} gives "2 of 9".
     */
    private static String getValueByPattern(String pattern, JSONArray keys, Map<String, Object> allValue) {
        String result = pattern;
        for (int i = 0; i < keys.length(); i++) {
            String currentKey = keys.optString(i);
            Object currentKeyObjectValue = allValue.get(currentKey);
            if (currentKeyObjectValue == null) {
                currentKeyObjectValue = getValue(currentKey, allValue);
            }
            String currentKeyValue = currentKeyObjectValue != null ? String.valueOf(currentKeyObjectValue) : null;
            result = result.replace("%" + (i + 1), currentKeyValue != null ? currentKeyValue : "");
        }

        return result;
    }

    /**
     * The entry in values under metaKey names the data key that the meta type should read from now
     * on. It is applied only when that entry is non-empty.
     */
    private static void applyMetaKey(Widget2.MetaData metaData, String metaKey, Map<String, Object> values, String metaType) {
        String key = (String) values.get(metaKey);
        if (Utils.Str.lenght(key) > 0) {
            metaData.applyMetaKey(metaType, key);
        }
    }

    /**
     * "center" centres on both axes, while "left" and "right" centre only vertically. Null and
     * unrecognised strings get the left-aligned default.
     */
    public static int getGravity(String align) {
        int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        if (align != null) {
            if (align.equals("left"))
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            else if (align.equals("center"))
                gravity = Gravity.CENTER;
            else if (align.equals("right"))
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        return gravity;
    }

    /**
     * Unwraps a property value. It first takes the platform variant if there is one, then follows
     * references. Strings starting with "config.", and objects with type "reference", are replaced
     * by the config's reference data. Anything else is returned unchanged, and null stays null.
     */
    public static Object getWidgetPropertyData(Object widgetPropertyData) {
        Object result = null;
        if (widgetPropertyData == null) {
            result = null;
        } else {
            Object actualData = widgetPropertyData;
            // The variant is chosen before references are followed, so a platform variant can
            // itself be a "config." string or a reference object.
            boolean hasModifier = WidgetModifierHelper.hasModifierWidgetPropertyData(widgetPropertyData);
            if (hasModifier) {
                actualData = WidgetModifierHelper.getModifierWidgetPropertyData(widgetPropertyData);
            }
            if (actualData instanceof String) {
                String candidateSource = (String) actualData;
                boolean isReference = candidateSource.startsWith("config.");
                if (isReference) {
                    // seek for reference data in config
                    UIConfig config = UIConfigs.getInstance().getConfig();
                    // Only the "config." prefix is removed: "config.colors.primary" looks up
                    // "colors.primary".
                    String source = candidateSource.substring("config.".length());
                    result = config.getReferenceData(source);
                } else {
                    result = actualData;
                }
            }else if (actualData instanceof JSONObject) {
                String referenceType = ((JSONObject) actualData).optString("type");
                boolean isReference = referenceType != null && referenceType.equals("reference");
                if (isReference) {
                    // seek for reference data in config
                    String source = ((JSONObject) actualData).optString("source");
                    UIConfig config = UIConfigs.getInstance().getConfig();
                    result = config.getReferenceData(source);
                } else {
                    result = actualData;
                }
            } else {
                result = actualData;
            }
        }
        return result;
    }

}
