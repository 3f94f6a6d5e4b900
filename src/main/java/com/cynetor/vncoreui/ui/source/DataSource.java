/*
 * Builds query and query-handler descriptions from JSON configuration and holds one shared data
 * source whose concrete class is picked at runtime from a class name in the core UI service. The
 * base init and doQuery have empty bodies, so any querying behaviour comes from the configured
 * class. Query.create reads a query object, and Query.applyMetaData copies entries from a value
 * map into its params. QueryHandler.create builds an optional default QueryHandlerData plus one
 * per named entry under "values". QueryHandlerData.applyMetaData can replace its action or query
 * with one found in a value map under its meta-data key.
 */
package com.cynetor.vncoreui.ui.source;

import android.content.Context;

import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {
    /**
     * Set only after a reflective creation succeeds; if creation throws, it stays null, so
     * getInstance returns null and later calls try again.
     */
    private static DataSource instance = null;

    public Context context;

    /**
     * init runs inside this constructor, so an override in a subclass executes before that
     * subclass's own field initializers and constructor body.
     */
    public DataSource() {
        init();
    }

    protected void init() {
    }

    /**
     * Created lazily on first call and cached for all later calls.
     */
    public static DataSource getInstance() {
        if (instance == null) {
            try {
                final String className = CoreUIModule.getInstance().getCoreUIService().dataSourceClassName;
                final Class<?> dataSourceClass = Class.forName(className);
                // The configured class needs a public no-argument constructor and must be a
                // DataSource; any failure (unknown class, no such constructor, failed cast) is
                // printed and swallowed.
                instance = (DataSource)dataSourceClass.getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public void doQuery(final Query query, final QueryCallback callback) {
    }

    /**
     * The base callback ignores the result; a receiver overrides onQueryComplete to get the
     * values.
     */
    public static class QueryCallback {
        public void onQueryComplete(Map<String, Object> values) {
        }
    }

    /**
     * Pairs an optional query and an optional action, plus meta-data that says where in a value
     * map a replacement for either can be found.
     */
    public static class QueryHandlerData {
        public WidgetAction action;
        public Query query;
        public JSONObject metaData;

        public QueryHandlerData(Query query, WidgetAction action, JSONObject metaData) {
            this.query = query;
            this.action = action;
            this.metaData = metaData;
        }

        /**
         * Looks up the value stored under the meta-data "key" and casts it to JSONObject, so a
         * value of another type throws ClassCastException; "action" wins over "query", so only one
         * of the two is replaced. Example: meta-data {"key":"sel"} and values
         * {"sel":{"query":{...}}} replace query and leave action unchanged.
         */
        public void applyMetaData(Map<String, Object> values) {
            if (metaData != null) {
                final String metaDataKey = metaData.optString("key");

                if (values.containsKey(metaDataKey)) {
                    final JSONObject data = (JSONObject)values.get(metaDataKey);
                    if (data.has("action")) {
                        final JSONObject actionData = data.optJSONObject("action");
                        action = WidgetAction.create(actionData);
                    } else if (data.has("query")) {
                        final JSONObject queryData = data.optJSONObject("query");
                        query = Query.create(queryData);
                    }
                }
            }
        }
    }

    /**
     * Holds a key, a fallback item and a map from value name to the item to use for that name.
     */
    public static class QueryHandler {
        private Map<String, QueryHandlerData> values;
        private QueryHandlerData defaultItem;
        private String key;

        public QueryHandler(String key, QueryHandlerData defaultItem, Map<String, QueryHandlerData> values) {
            this.key = key;
            this.defaultItem = defaultItem;
            this.values = values;
        }

        public String getKey() {
            return key;
        }

        public QueryHandlerData getDefaultItem() {
            return defaultItem;
        }

        public Map<String, QueryHandlerData> getValues() {
            return values;
        }

        /**
         * A null object gives a null handler. The "default" object and each entry of "values" are
         * read the same way: "query", "action" and "meta-data".
         */
        public static QueryHandler create(JSONObject data) {
            QueryHandler handler = null;
            if (data == null) {
                return handler;
            }
            final String key = data.optString("key");
            final Map<String, QueryHandlerData> handlerData = new HashMap<>();

            QueryHandlerData defaultItem = null;
            JSONObject defaultData = data.optJSONObject("default");
            if (defaultData != null) {
                Query query = null;
                if (defaultData.has("query")) {
                    // The query value first goes through WidgetHelper2.getWidgetPropertyData; only
                    // a JSONObject result becomes a Query, otherwise query stays null.
                    final Object queryData = WidgetHelper2.getWidgetPropertyData(defaultData.opt("query"));
                    if (queryData != null && queryData instanceof JSONObject) {
                        query = Query.create((JSONObject) queryData);
                    }
                }

                WidgetAction action = null;
                if (defaultData.has("action")) {
                    action = WidgetAction.create(defaultData.optJSONObject("action"));
                }

                // Handler entries use the hyphenated "meta-data", while Query.create reads
                // "meta_data" with an underscore.
                JSONObject metaData = defaultData.optJSONObject("meta-data");

                defaultItem = new QueryHandlerData(query, action, metaData);
            }

            JSONObject valuesData = data.optJSONObject("values");
            if (valuesData != null) {
                final JSONArray namesArr = valuesData.names();
                // names() is null for an empty object
                for (int j = 0; namesArr != null && j < namesArr.length(); j++) {
                    String name = namesArr.optString(j);

                    Query query = null;
                    WidgetAction action = null;
                    JSONObject metaData = null;

                    // A value that is neither an object nor an array adds no entry for that name.
                    Object currentValue = valuesData.opt(name);
                    if (currentValue instanceof JSONObject) {
                        JSONObject currentData = (JSONObject) currentValue;
                        if (currentData != null) {
                            if (currentData.has("query")) {
                                final Object queryData = WidgetHelper2.getWidgetPropertyData(currentData.opt("query"));
                                if (queryData != null && queryData instanceof JSONObject) {
                                    query = Query.create((JSONObject) queryData);
                                }

                            }

                            if (currentData.has("action")) {
                                action = WidgetAction.create(currentData.optJSONObject("action"));
                            }

                            metaData = currentData.optJSONObject("meta-data");

                            // The entry is stored even when query, action and meta-data are all
                            // null.
                            final QueryHandlerData qhd = new QueryHandlerData(query, action, metaData);
                            handlerData.put(name, qhd);
                        }
                    } else if (currentValue instanceof JSONArray) {
                        JSONArray currentArray = (JSONArray) currentValue;
                        // An empty array adds no entry for that name.
                        if (currentArray != null && currentArray.length() > 0) {
                            // later entries override earlier ones
                            for (int i = 0; i < currentArray.length(); i++) {
                                JSONObject currentData = currentArray.optJSONObject(i);
                                if (currentData != null) {
                                    if (currentData.has("query")) {
                                        final Object queryData = WidgetHelper2.getWidgetPropertyData(currentData.opt("query"));
                                        if (queryData != null && queryData instanceof JSONObject) {
                                            query = Query.create((JSONObject) queryData);
                                        }

                                    }

                                    if (currentData.has("action")) {
                                        action = WidgetAction.create(currentData.optJSONObject("action"));
                                    }

                                    metaData = currentData.optJSONObject("meta-data");
                                }
                            }
                            final QueryHandlerData qhd = new QueryHandlerData(query, action, metaData);
                            handlerData.put(name, qhd);
                        }

                    }
                }
            }
            handler = new QueryHandler(key, defaultItem, handlerData);

            return handler;
        }

        /**
         * Null input gives null. An array yields one handler per element, and a non-object element
         * adds a null; a String is parsed first, and a parse failure is printed and adds a null.
         * Any other type gives an empty list.
         */
        public static ArrayList<QueryHandler> create(Object data) {
            ArrayList<QueryHandler> queryHandlers = null;
            if (data == null) {
                return queryHandlers;
            }

            queryHandlers = new ArrayList<>();

            if (data instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)data;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject current = jsonArray.optJSONObject(i);
                    QueryHandler qh = create(current);
                    queryHandlers.add(qh);
                }
            } else if (data instanceof JSONObject) {
                JSONObject current = (JSONObject) data;
                QueryHandler qh = create(current);
                queryHandlers.add(qh);
            } else if (data instanceof String) {
                JSONObject current = null;
                try {
                    current = new JSONObject((String) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                QueryHandler qh = create(current);
                queryHandlers.add(qh);
            }

            return queryHandlers;
        }
    }

    /**
     * data keeps the whole source object; params may gain entries later through applyMetaData.
     */
    public static class Query {
        private String name;
        private JSONObject params;
        private JSONArray metaData;
        private JSONArray depends;
        private JSONObject data;
        private String panelId;
        private String key;

        public Query(String name, String key, String panelId, JSONObject params, JSONArray metaData, JSONArray depends, JSONObject data) {
            this.name = name;
            this.key = key;
            this.params = params;
            this.metaData = metaData;
            this.depends = depends;
            this.data = data;
            this.panelId = panelId;
        }

        /**
         * Each meta_data element is either a string, copying values[key] into params under the
         * same key, or an object mapping param names to sources: a string source names a key in
         * values, an object source is resolved by WidgetHelper2.constructValueFromMetaData. Null
         * results are skipped. Example: ["a", {"p":"b"}] with values {"a":1,"b":2} adds params a=1
         * and p=2.
         */
        public void applyMetaData(Map<String, Object> values) {
            if (this.metaData != null && values != null) {
                for(int i = 0; i < this.metaData.length(); i++) {
                    Object current = this.metaData.opt(i);

                    if (current instanceof JSONObject) {

                        JSONObject currentJson = (JSONObject) current;
                        JSONArray namesArr = currentJson.names();

                        // names() is null for an empty object
                        for (int j = 0; namesArr != null && j < namesArr.length(); j++) {
                            String name = namesArr.optString(j);

                            Object currentData = currentJson.opt(name);

                            if (currentData != null) {
                                if (currentData instanceof JSONObject) {
                                    // The source object is wrapped under "queryMetaData" because
                                    // constructValueFromMetaData reads it from a MetaData by that
                                    // key.
                                    final Widget2.MetaData metaData = new Widget2.MetaData();
                                    metaData.put("queryMetaData", currentData);
                                    Object metaValue = WidgetHelper2.constructValueFromMetaData(metaData, values, "queryMetaData");
                                    if (metaValue != null) {
                                        addParamData(name, metaValue);
                                    }
                                } else if (currentData instanceof String) {
                                    Object value = values.get(currentData);
                                    if (value != null) {
                                        addParamData(name, value);
                                    }
                                }
                            }
                        }
                    } else if (current instanceof String) {
                        String key = (String)current;
                        Object value = values.get(key);
                        if (value != null) {
                            addParamData(key, value);
                        }
                    }
                }
            }
        }

        /**
         * Creates params on first use; a JSONException from put is printed and that value is
         * dropped.
         */
        private void addParamData(String key, Object value) {
            if (params == null) {
                params = new JSONObject();
            }
            try {
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public JSONArray getMetaData() {
            return metaData;
        }

        public JSONObject getParams() {
            return params;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public JSONArray getDepends() {
            return depends;
        }

        public JSONObject getData() {
            return data;
        }

        public String getPanelId() {
            return panelId;
        }

        public boolean hasMetaData() {
            return metaData != null;
        }

        /**
         * Null input gives null. A single "meta_data" object is wrapped in a one-element array,
         * and a non-array "depends" is turned into its string form and wrapped the same way, so
         * callers always see arrays.
         */
        public static Query create(JSONObject data) {
            Query query = null;

            if (data != null) {
                String name = data.optString("name");
                String key = data.optString("key");
                JSONObject params = data.optJSONObject("params");
                JSONArray metaData = data.optJSONArray("meta_data");
                if (metaData == null && data.has("meta_data")) {
                    metaData = new JSONArray().put(data.optJSONObject("meta_data"));
                }
                JSONArray depends = data.optJSONArray("depends");
                if (depends == null && data.optString("depends", null) != null) {
                    depends = new JSONArray().put(data.optString("depends"));
                }

                String panlId = data.optString("panel_id");

                query = new Query(name, key, panlId, params, metaData, depends, data);
            }

            return query;
        }

        /**
         * Null input gives null; an object gives a one-item list; an array gives one query per
         * element, with null for non-object elements; any other type gives an empty list.
         */
        public static ArrayList<Query> create(Object data) {
            ArrayList<Query> queries = null;
            if (data == null) {
                return queries;
            }

            queries = new ArrayList<>();

            if (data instanceof JSONObject) {
                Query query = create((JSONObject)data);
                queries.add(query);
            } else if (data instanceof JSONArray) {
                JSONArray arrayData = (JSONArray)data;
                for (int i = 0; i < arrayData.length(); i++) {
                    JSONObject currentData = arrayData.optJSONObject(i);
                    Query currentQuery = create(currentData);
                    queries.add(currentQuery);
                }
            }

            return queries;
        }
    }
}
