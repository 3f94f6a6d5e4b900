/*
 * Coordinates a Widget2Container's widget with a DataSource, an optional Widget2Model and the
 * panel's stack. Activation drains a batch list of queries, reusing cached results by query key or
 * running the query, then falls back to the model's values when the widget has no queries. Query
 * results, model values and click actions all end in panel.applyWidgetMetaData, after the model
 * has merged its initialValues into them. Clicks are routed per action to analytics, then to
 * metadata application, a query, or the stack. setPanel must be called before activation or any
 * click, since those paths use panel without a null check.
 */
package com.cynetor.vncoreui.ui.core;

import android.content.Context;
import android.content.Intent;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnlocationservice.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Widget2Controller implements Widget2.OnWidgetClickListener {

    protected Widget2Container panel;
    protected Widget2Model model;
    protected Context context;
    /**
     * Last non-empty result of each query, keyed by query key, so reactivation can reapply results
     * without querying again.
     */
    private Map<String, Map<String, Object>> cacheQueriesData = new HashMap<>();
    /**
     * Non-null only during activateWidget; it holds the batch of queries still to handle.
     */
    private List<DataSource.Query> cacheQueries;

    public Widget2Controller(Context context, Widget2Model model) {
        this.model = model;
        if (model != null) {
            // When prepareMetaValues reports changed initial values, the updated map is pushed to
            // the panel again. This does not loop: that call passes initialValues itself, so no
            // key conflicts are found and no second notification fires.
            model.setListener(new Widget2Model.ModelDataListener() {
                @Override
                public void onInitialDataChanged() {
                    applyPanelMetaData(getModel().initialValues);
                }
            });
        }
        this.context = context;
    }

    public void setPanel(Widget2Container panel) {
        this.panel = panel;
    }

    public void activateWidget() {
        // Set before activate() so the list exists while the widget activates.
        cacheQueries = new ArrayList<>();
        panel.getWidget().activate();

        // Check if there's any queries in panel
        while (cacheQueries.size() > 0) {
            // The batch is swapped out before it is processed, so any query added while processing
            // forms the next batch and the loop ends only when a batch comes back empty.
            List<DataSource.Query> queriesCache = cacheQueries;
            cacheQueries = new ArrayList<>();

            for (DataSource.Query query : queriesCache) {
                String queryKey = query.getKey();
                Map<String, Object> queryCachedMetaData = cacheQueriesData.get(queryKey);

                if (queryCachedMetaData != null) {
                    panel.applyWidgetMetaData(queryCachedMetaData);
                } else {
                    doQuery(query);
                }
            }
        }

        // Release queries from memory
        cacheQueries = null;

        // If there's no query, apply the model's initial values
        int queriesCount = panel.getWidget().getQueriesCount();
        // The fallback applies only to query-less widgets, so data-driven widgets are not first
        // painted with bare model values.
        if (queriesCount == 0) {
            Map<String, Object> initialValues = new HashMap<>();

            if (model != null) {
                model.prepareMetaValues(initialValues);
            }

            // An empty map (no model, or a model with nothing to add) is not applied.
            if (initialValues.size() > 0) {
                panel.applyWidgetMetaData(initialValues);
            }
        }
    }

    public void deactivateWidget() {
        panel.getWidget().deactivate();
    }

    public void doQuery(final DataSource.Query query) {
        if (query != null) {
            Map<String, Object> initialValues = new HashMap<>();

            if (model != null) {
                model.prepareMetaValues(initialValues);

                if (query != null) {
                    query.applyMetaData(initialValues);
                }
            }

            DataSource dataSource = DataSource.getInstance();
            // The callback merges model values into the result before didQuery caches it and
            // applies it.
            dataSource.doQuery(query, new DataSource.QueryCallback() {
                @Override
                public void onQueryComplete(Map<String, Object> values) {
                    if (model != null) {
                        model.prepareMetaValues(values);
                    }

                    didQuery(query, values);
                }
            });
        }
    }

    public void prepareQueryInputMetaData(final DataSource.Query query) {

    }

    public void performQuery(final DataSource.Query query) {
        doQuery(query);
    }

    public void didQuery(DataSource.Query query, Map<String, Object> values) {

        // Null or empty results are not cached, so the next activation runs the query again, but
        // they are still handed to the panel below.
        if (values != null && !values.isEmpty()) {
            String queryKey = query.getKey();
            cacheQueriesData.put(queryKey, values);
        }

        panel.applyWidgetMetaData(values);
    }


    /**
     * Model values are merged into the given map in place, so the caller's map is changed.
     */
    public void applyPanelMetaData(Map<String, Object> values) {
        if (model != null) {
            model.prepareMetaValues(values);
        }

        panel.applyWidgetMetaData(values);
    }

    public Widget2Model getModel() {
        return model;
    }

    /**
     * Model values are applied to the action before its params are read, and the action goes to
     * the panel's stack by name. With no stack the action is dropped.
     */
    public void onAction(WidgetAction action) {
        String actionName = action.getName();
        HashMap<String, Object> values = new HashMap<>();

        if (model != null) {
            model.prepareMetaValues(values);
        }

        action.applyMetaData(values);
        JSONObject params = action.getParams();

        ContentPanelStack stack = panel.getStack();
        if (stack != null) {
            stack.doAction(actionName, params);
        }
    }

    @Override
    public void onClick(Widget2 widget) {
        // Each action runs analytics first and then exactly one branch: metadata application, a
        // "query" action, or the generic stack action.
        if (widget != null && widget.getActions() != null && !widget.getActions().isEmpty()) {
            for (WidgetAction action : widget.getActions()) {

                processAnalytics(action);
                processExternalAnalytics(action);

                // APPLY META-DATA //
                if (isApplyMetaData(action)) {

                    Map<String, Object> values = new HashMap<>();
                    DataSource.Query actionQuery = action.getQuery();

                    // For a query named utils.apply_meta_data, the query's params are converted
                    // with its key. Otherwise the action's own params are converted with an empty
                    // key.
                    if (actionQuery != null && "utils.apply_meta_data".equals(actionQuery.getName())) {
                        JSONObject params = actionQuery.getParams();
                        values = Utils.JSON.convertToMap(true, actionQuery.getKey(), params);
                    } else {
                        JSONObject params = action.getParams();
                        values = Utils.JSON.convertToMap(true, "", params);
                    }

                    panel.applyWidgetMetaData(values);
                } else if ("query".equals(action.getName())) {
                    DataSource.Query query = action.getQuery();
                    doQuery(query);
                } else {
                    onAction(action);
                }
            }
        }
    }

    /**
     * True when the action is named apply_meta_data or utils.apply_meta_data, or when its query is
     * named utils.apply_meta_data.
     */
    private boolean isApplyMetaData(WidgetAction action) {
        String actionName = action.getName();
        boolean applyMetaData = "apply_meta_data".equals(actionName) || "utils.apply_meta_data".equals(actionName);

        if (!applyMetaData) {
            DataSource.Query actionQuery = action.getQuery();

            if (actionQuery != null && "utils.apply_meta_data".equals(actionQuery.getName())) {
                applyMetaData = true;
            }
        }

        return applyMetaData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing
    }

    /**
     * Returns true when the back press was handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A non-empty class name is loaded by reflection and must be a Widget2Controller subclass with
     * a public (Context, Widget2Model) constructor. Any failure prints the stack trace and returns
     * null. An empty name yields a plain Widget2Controller.
     */
    public static Widget2Controller createController(Context context, String controllerClassName, Widget2Model model) {
        Widget2Controller controller = null;

        if (Utils.Str.lenght(controllerClassName) > 0) {
            try {
                Class<?> customControllerClass = Class.forName(controllerClassName);
                controller = (Widget2Controller) customControllerClass.getConstructor(Context.class, Widget2Model.class).newInstance(context, model);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            controller = new Widget2Controller(context, model);
        }

        return controller;
    }

    public void processExternalAnalytics(WidgetAction action) {
        Analytics.getInstance().processExternalAnalyticsAction(action.getLocalytics(), action.getParams());
    }

    public void processAnalytics(WidgetAction action) {
        Analytics.getInstance().processAnalyticsAction(action.getAnalytics(), action.getParams());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * initialValues may be null. Values already held there override matching keys in every map
     * passed through prepareMetaValues.
     */
    public static class Widget2Model {
        public Map<String, Object> initialValues;
        protected ModelDataListener listener;

        public Widget2Model(Map<String, Object> initialValues) {
            this.initialValues = initialValues;
        }

        public void setListener(ModelDataListener listener) {
            this.listener = listener;
        }

        /**
         * Conflicting incoming values first overwrite initialValues. putAll then copies the merged
         * initialValues back into values, so both maps agree on shared keys. The listener fires
         * only after both steps, and only if initialValues changed.
         */
        public void prepareMetaValues(Map<String, Object> values) {
            boolean updated = updateInitialValues(values);

            if (initialValues != null) {
                values.putAll(initialValues);
            }

            if (listener != null && updated) {
                listener.onInitialDataChanged();
            }
        }

        /**
         * Updates initial values from the given values and returns whether initialValues changed.
         */
        private boolean updateInitialValues(Map<String, Object> values) {
            // Example: initialValues {"user": JSONObject, "user.name": "x", "user.age": 5} and
            // values {"user.name": "y"}. "user.name" differs and becomes a conflict. "user.age"
            // has parent "user", which holds a JSONObject, so "user" is marked outdated. The
            // conflict starts with "user.", so "user" is removed, leaving {"user.name": "y",
            // "user.age": 5}.
            ArrayList<String> conflicts = new ArrayList<>();
            ArrayList<String> outDated = new ArrayList<>();

            if (initialValues != null && values != null) {
                if (values != null) {
                    for (String key : initialValues.keySet()) {
                        Object eachObject = initialValues.get(key);

                        // A key counts as a conflict only if values contains it with a different
                        // value. Keys that are equal or absent are checked for a JSONObject parent
                        // instead.
                        if (values.containsKey(key) && !values.get(key).equals(eachObject)) {
                            conflicts.add(key);
                        } else {
                            String parentObject = getParentKey(key);

                            if (initialValues.containsKey(parentObject) && initialValues.get(parentObject) instanceof JSONObject) {
                                outDated.add(parentObject);
                            }
                        }
                    }
                }
            }

            boolean updated = false;

            if (!conflicts.isEmpty()) {
                for (String eachConflict : conflicts) {
                    initialValues.put(eachConflict, values.get(eachConflict));
                    updated = true;
                }
            }

            // May hold the same key more than once, because a parent can be marked outdated once
            // per child key. The containsKey check below makes removal happen only once.
            ArrayList<String> outdatedJsonValues = new ArrayList<>();
            if (!outDated.isEmpty() && !conflicts.isEmpty()) {
                for (String each : outDated) {
                    for (String conflict : conflicts) {
                        // Matches the parent key itself or a key under it after the dot.
                        if (conflict.equals(each) || conflict.startsWith(each + ".")) {
                            if (initialValues.containsKey(each)) {
                                outdatedJsonValues.add(each);
                            }
                        }
                    }
                }
            }

            if (!outdatedJsonValues.isEmpty()) {
                for (String each : outdatedJsonValues) {
                    if (initialValues.containsKey(each)) {
                        initialValues.remove(each);
                        updated = true;
                    }
                }
            }

            return updated;
        }

        /**
         * Returns the text before the first dot: "user.name" gives "user". "name" and ".name" give
         * "", because a dot at index 0 is not accepted.
         */
        private String getParentKey(String key) {
            if (Utils.Str.isNotEmpty(key)) {
                int index = key.indexOf(".");
                if (index > 0) {
                    return key.substring(0, index);
                }
            }
            return "";
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }

        /**
         * A concrete class with a no-op default, so callers override only what they need.
         */
        public static class ModelDataListener {
            public void onInitialDataChanged() {
            }
        }
    }
}
