/*
 * Builds analytics events from JSON configuration, resolving attribute values against a separate
 * parameter object. create accepts only entries with a non-empty name and converts the
 * "attributes" object through buildAttributesFrom. That method keeps only non-empty string values,
 * each passed through buildActionValue, which either copies the string or looks up an
 * "action.params." path in the parameters. The nested List builds events from a JSON array and
 * skips entries that yield no event.
 */
package com.cynetor.vnlocationservice.localytics;

import com.cynetor.vncoredata.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalyticsEvent {

    private String name;
    private Map<String, String> attributes;

    public LocalyticsEvent(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns null when jsonData is null or its name is missing or empty; the attributes may be
     * null even when an event is returned.
     */
    public static LocalyticsEvent create(JSONObject jsonData, JSONObject params) {
        LocalyticsEvent event = null;
        if (jsonData != null) {
            String name = jsonData.optString("name");
            if (!Utils.Str.isEmpty(name)) {
                JSONObject attributesJson = jsonData.optJSONObject("attributes");
                Map<String, String> attributes = buildAttributesFrom(attributesJson, params);
                event = new LocalyticsEvent(name, attributes);
            }
        }
        return event;
    }

    private static Map<String, String> buildAttributesFrom(JSONObject attributesJson, JSONObject params) {
        Map<String, String> localyticsAttributes = null;
        if (attributesJson != null) {
            localyticsAttributes = new HashMap<String, String>();
            // Only string values are used; numbers, booleans and nested objects are skipped.
            for (Iterator<?> iterator = attributesJson.keys(); iterator.hasNext();) {
                String key = (String) iterator.next();

                try {
                    if (attributesJson.get(key) instanceof String) {
                        String attribute = (String) attributesJson.get(key);
                        if (Utils.Str.isNotEmpty(attribute)) {
                            String attributeValues = buildActionValue(attribute, params);
                            // The stored value is null when an "action.params." path finds nothing
                            // in params.
                            localyticsAttributes.put(key, attributeValues);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A map left empty is replaced by null, so events without usable attributes carry null
            // attributes.
            if (localyticsAttributes.isEmpty()) {
                localyticsAttributes = null;
            }
        }
        return localyticsAttributes;
    }

    /**
     * For "action.params.seat.row" the text after the prefix, "seat.row", is looked up as a path
     * in params and the found object's toString is returned; any other string, such as "Gate A",
     * is returned unchanged.
     */
    private static String buildActionValue(String attribute, JSONObject params) {
        String actionParamsPath = "action.params.";
        String attributeValue = null;
        if (attribute.startsWith(actionParamsPath)) {

            String attributePath = attribute.substring(actionParamsPath.length(), attribute.length());
            Object attributeObj = Utils.JSON.getValueFrom(params, attributePath);
            if (attributeObj != null) {
                attributeValue = attributeObj.toString();
            }
        } else {
            attributeValue = attribute;
        }

        return attributeValue;
    }

    public static class List extends ArrayList<LocalyticsEvent> {
        public List() {}


        /**
         * A null array gives a null list rather than an empty one.
         */
        public static List create(JSONArray list, JSONObject params) {
            return list != null ? new List(list, params) : null;
        }
        protected List(JSONArray list, JSONObject params) {
            load(list, params);
        }
        protected void load(JSONArray list, JSONObject params) {
            // Loading clears existing entries first; array items that are not objects or have no
            // name are left out.
            clear();
            int count = list != null ? list.length() : 0;
            for (int index = 0; index < count; index++) {
                JSONObject jsonData = list.optJSONObject(index);
                LocalyticsEvent event = jsonData != null ? LocalyticsEvent.create(jsonData, params) : null;
                if (event != null) {
                    add(event);
                }
            }
        }
    }

}
