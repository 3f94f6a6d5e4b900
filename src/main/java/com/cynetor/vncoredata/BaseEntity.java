/*
 * Base for entities built from a JSON object: the constructor keeps the object and copies each of
 * its top-level keys into a map. Both fields are transient, so after Java deserialization they
 * come back null.
 */
package com.cynetor.vncoredata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseEntity implements Serializable {

    private transient JSONObject initialJSONData;
    protected transient Map<String, Object> mapData;

    public BaseEntity(JSONObject initialJSONData) {
        this.initialJSONData = initialJSONData;
        mapData = new HashMap<>();
        fillMapData();
    }

    /**
     * Runs from the base constructor, so an override sees subclass fields not yet initialized;
     * values are stored as opt returns them, with nested objects and arrays left unconverted.
     */
    protected void fillMapData() {
        if (initialJSONData != null) {
            Iterator keys = initialJSONData.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object current = initialJSONData.opt(key);
                mapData.put(key, current);
            }
        }
    }

    public JSONObject getInitialJSONData() {
        return initialJSONData;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public String toString() {
        return getClass().getSimpleName();
    }

}
