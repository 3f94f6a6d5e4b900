/*
 * Shows one of several image URLs picked by a state index, so an image can reflect something like
 * an on/off setting. setData reads the URL list, the starting index and an optional
 * "meta-url-state" descriptor whose "@key" names the metadata entry that sets the index. update
 * loads the URL at the current index, and the create factory returns subclasses that derive the
 * index from location or Bluetooth status.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;

import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateImageWidget extends Widget.ImageWidget {

    protected int urlStateIndex;

    /**
     * URLs ordered by state; index 0 is the first entry in "url-states".
     */
    private List<String> urlStates = new ArrayList<>();

    public StateImageWidget(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject object, String baseUrl, double width, double height, ActionListener listener) {
        super.setData(object, baseUrl, width, height, listener);

        if (object != null) {

            JSONObject metaData = object.optJSONObject("meta-url-state");
            if (metaData != null) {
                this.metaData.put("meta-url-state", metaData);
            }

            JSONArray array = object.optJSONArray("url-states");
            if (array != null) {
                urlStates = Utils.JSON.optList(array);
            }

            urlStateIndex = Utils.JSON.optInt(object, "url-state", 0);
        }

    }

    @Override
    public void applyMetaData(Map<String, Object> data) {
        super.applyMetaData(data);

        if(data == null ) { return;}

        JSONObject metaData = this.metaData.get("meta-url-state");

        if (metaData != null) {
            String key = metaData.optString("@key");

            if (key != null && data.containsKey(key)) {
                // The metadata value must be a non-null Integer, or the cast and unboxing throw.
                int urlState = (Integer) data.get(key);

                // Only a changed index passes the new URL on, so repeating the same value does
                // nothing.
                if (urlState != urlStateIndex) {
                    urlStateIndex = urlState;

                    setUrlMetaData(getUrl());

                }
            }
        }
    }

    @Override
    public void update() {


        String url = getUrl();
        // Nothing is loaded when the index is out of range or validateUrl rejects the URL; the
        // previous image stays.
        url = validateUrl(url);

        if (url != null) {
            m_Url = url;
            m_ImageControl.update(m_Url);
        }

    }

    public void setUrlStateIndex(int index) {
        if (urlStateIndex != index) {
            urlStateIndex = index;
            update();
        }

    }

    private String getUrl() {
        // Returns null for a negative index or one past the end of the list, so callers must
        // handle a missing URL.
        return urlStates != null && urlStateIndex >= 0 && urlStateIndex < urlStates.size() ?
                urlStates.get(urlStateIndex) : null;

    }

    public static Widget create(Context context, JSONObject object) {

        if (object != null) {
            JSONObject metaData = object.optJSONObject("meta-url-state");

            if (metaData != null && metaData.has("@key")) {
                String key = metaData.optString("@key", "unknown");

                // The "@key" chooses the class: the two device-status keys get subclasses that
                // compute their own index, and any other key gets the plain widget.
                switch (key) {
                    case "location_enabled":
                        return new LocationStateImage(context);
                    case "bluetooth_enabled":
                        return new BluetoothStateImage(context);
                    default:
                        return new StateImageWidget(context);

                }
            }
        }
        return new StateImageWidget(context);
    }


    public static class LocationStateImage extends StateImageWidget {

        public LocationStateImage(Context context) {
            super(context);
        }

        @Override
        public void update() {
            boolean isLocationServicesEnabled = Device.Location.isLocationServicesOn();
            // Enabled selects index 0 and disabled index 1, so "url-states" must list the enabled
            // image first; any index set earlier is overwritten.
            urlStateIndex = isLocationServicesEnabled ? 0 : 1;
            super.update();
        }

    }

    public static class BluetoothStateImage extends StateImageWidget {

        public BluetoothStateImage(Context context) {
            super(context);
        }

        @Override
        public void update() {
            boolean isBluetoothEnabled = Device.Bluetooth.isBluetoothOn();
            // Same convention as the location variant: Bluetooth on selects the first URL and off
            // the second.
            urlStateIndex = isBluetoothEnabled ? 0 : 1;
            super.update();
        }

    }

}
