package com.cynetor.vncoreui.ui.controls.widgets2;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.source.DataSource;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class that defines a widget action that determines what happens when a
 * widget is clicked on.
 */
public class WidgetAction {

    private String name;
    private JSONObject params;
    private JSONArray metaData;
    private String offlineMessage;
    private DataSource.Query query;
    private Taps taps;
    private Object localytics;
    private JSONObject analytics;
    private ActionMode actionMode;

    public WidgetAction(String name, JSONObject params, JSONArray metaData, String offlineMessage,
                        DataSource.Query query, ActionMode actionMode, Taps taps, Object localytics,
                        JSONObject analytics) {
        this.name = name;
        this.params = params;
        this.metaData = metaData;
        this.offlineMessage = offlineMessage;
        this.query = query;
        this.localytics = localytics;
        this.analytics = analytics;
        this.actionMode = actionMode;
        if (actionMode != null) {
            if (this.params == null) {
                this.params = new JSONObject();
            }
            try {
                this.params.put("action_mode", actionMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.taps = taps;
    }

    /**
     * This is a method used to apply the given meta data values to this action, this will
     * go through and set the correct values in the params object for this action.
     * @param values a Map that contains the collection of values that are used to get the
     *               correct data values.
     */
    public void applyMetaData(Map<String, Object> values) {
        if (metaData != null && values != null) {
            for (int i=0; i< metaData.length(); i++) {
                Object current = metaData.opt(i);
                if (current instanceof JSONObject) {
                    JSONObject currentJson = (JSONObject)current;

                    // This is a collection of meta data that is for params
                    JSONArray namesArr = currentJson.names();
                    // An empty object has no names
                    if (namesArr == null) {
                        continue;
                    }
                    for (int j=0; j< namesArr.length(); j++) {
                        String name = namesArr.optString(j);

                        // See if we have a value for this param in our meta values
                        Object currentData = currentJson.opt(name);
                        if (currentData != null) {
                            if (currentData instanceof JSONObject) {
                                // This could be a meta data object to determine how to get this value
                                JSONObject jsonCurrentData = (JSONObject)currentData;
                                if (jsonCurrentData.has("key")) {
                                    // We have a meta data object, so call the helper method into determining
                                    // what the value should be
                                    String key = jsonCurrentData.optString("key");
                                    Object value = WidgetHelper2.constructValueFromJSONMetaData(key, jsonCurrentData, values);
                                    if (value != null) {
                                        // This is our value, so set it
                                        addParamData(name, value);
                                    }
                                } else {
                                    if (name.equals("meta-param")) {
                                        // If we have a meta-param, we need to apply the values from the real data object
                                        // to the passed in params object to apply any overrides
                                        if (jsonCurrentData.length() > 0) {
                                            JSONArray metaNames = jsonCurrentData.names();
                                            for (int o=0; o< jsonCurrentData.length(); o++) {
                                                String metaName = metaNames.optString(o);
                                                Object metaData = jsonCurrentData.opt(metaName);
                                                if (metaData instanceof String) {
                                                    String metaValue = (String)metaData;
                                                    if (values.containsKey(metaValue)) {
                                                        // Add the key/value into the params object with the real value
                                                        addParamData(metaName, values.get(metaValue));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Try to construct a value from the json data
                                        Widget2.MetaData metaData = new Widget2.MetaData();
                                        metaData.put("actionMetaData", currentData);
                                        Object metaValue = WidgetHelper2.constructValueFromMetaData(metaData, values, "actionMetaData");
                                        if (metaValue != null) {
                                            // This is our value, so set it
                                            addParamData(name, metaValue);
                                        }
                                    }
                                }
                            } else if (currentData instanceof String) {
                                String key = (String)currentData;
                                Object value = WidgetHelper2.getValue(key, values);
                                if (value != null) {
                                    // This is our value, so set it
                                    addParamData(name, value);
                                }
                            }
                        }
                    }
                } else if (current instanceof String) {
                    String key = (String)current;
                    Object value = WidgetHelper2.getValue(key, values);
                    if (value != null) {
                        // This is our value, so set it
                        addParamData(key, value);
                    }
                }
            }
        }
    }

    /**
     * This is a helper method used to add the given key and value into the
     * existing params object if needed.
     * @param key a String that contains the key.
     * @param value an Object that contains the value.
     */
    private void addParamData(String key, Object value) {
        if (params == null) {
            params = new JSONObject();
        }

        try {
            params.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //! Accessor Methods

    public String getName() {
        return name;
    }

    public JSONObject getParams() { return params; }

    public ActionMode getActionMode() { return actionMode; }

    public void setParams(JSONObject params) { this.params = params; }

    public JSONArray getMetaData() { return metaData; }

    public String getOfflineMessage() { return offlineMessage; }

    public Taps getTaps() {
        return taps;
    }

    public DataSource.Query getQuery() { return query; }

    public Object getLocalytics() { return localytics; }

    public JSONObject getAnalytics() { return analytics; }

    public static class Taps {

        private int count;
        private int interval;

        public Taps(int count, int interval) {
            this.count = count;
            this.interval = interval;
        }

        public int getCount() {
            return count;
        }

        public int getInterval() { return interval; }

        public static Taps create(JSONObject data) {
            Taps taps = null;

            if (data != null) {
                int count = data.optInt("count");
                int interval = data.optInt("interval") * 1000;
                taps = new Taps(count, interval);
            }

            return taps;
        }
    }

    public static class ActionMode {

        public enum Mode {
            UNKNOWN,
            PUSH_BEFORE,
        }

        private String mode;
        private String panelId;

        public static ActionMode load(JSONObject actionModeData) {
            ActionMode mode = null;
            if (actionModeData != null) {
                String modeData = actionModeData.optString("mode");
                String panelId = actionModeData.optString("panel_id");
                mode = new ActionMode(modeData, panelId);
            }
            return mode;
        }

        public ActionMode(String mode, String panelId) {
            this.panelId = panelId;
            this.mode = mode;
        }

        public Mode getActionMode() {
            Mode enumMode;
            if (Utils.Str.isNotEmpty(this.mode)) {
                switch (this.mode) {
                    case "push_before":
                        enumMode = Mode.PUSH_BEFORE;
                        break;
                    default:
                        enumMode = Mode.UNKNOWN;
                        break;
                }
            } else {
                enumMode = Mode.UNKNOWN;
            }
            return enumMode;
        }

        public String getPanelId() {
            return panelId;
        }
    }

    public static WidgetAction create(JSONObject jsonData) {
        String name = jsonData.optString("name");
        JSONObject params = jsonData.optJSONObject("params");
        JSONArray metaData = null;
        if (params != null && params.has("meta_data")) {
            Object metaDataValue = params.opt("meta_data");
            if (metaDataValue instanceof JSONArray) {
                metaData = (JSONArray)metaDataValue;
            } else if (metaDataValue instanceof JSONObject) {
                metaData = new JSONArray().put(metaDataValue);
            }
        }

        Taps taps;
        JSONObject tapsData = jsonData.optJSONObject("taps");
        if (tapsData != null) {
            taps = Taps.create(tapsData);
        } else {
            taps = null;
        }

        ActionMode actionMode = ActionMode.load(jsonData.optJSONObject("action_mode"));
        String offlineMessage = jsonData.optString("offline_message", null);
        DataSource.Query query = "query".equals(name) ? DataSource.Query.create(params) : null;

        Object localytics = jsonData.opt("localytics");

        JSONObject analytics = jsonData.optJSONObject("analytics");
        metaData = processAnalyticsMetaData(analytics, metaData);

        return new WidgetAction(name, params, metaData, offlineMessage, query, actionMode, taps, localytics,
                analytics);
    }

    private static JSONArray processAnalyticsMetaData(JSONObject analytics, JSONArray metaData) {
        if (analytics != null && analytics.has("meta_data")) {
            Object metaDataValue = analytics.opt("meta_data");
            if (metaDataValue instanceof JSONArray) {
                if (metaData == null) {
                    metaData = (JSONArray)metaDataValue;
                } else {
                    JSONArray metaValuesArr = (JSONArray)metaDataValue;
                    for (int i = 0; i < metaValuesArr.length(); i++) {
                        Object metaObj = metaValuesArr.opt(i);
                        metaData.put(metaObj);
                    }
                }
            } else if (metaDataValue instanceof JSONObject) {
                if (metaData == null) {
                    metaData = new JSONArray().put(metaDataValue);
                } else {
                    metaData.put(metaDataValue);
                }
            }
        }
        return metaData;
    }
}
