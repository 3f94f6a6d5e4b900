// Stand-in for the vendor SDK model com.dorvofen.cme.models.PwContainers (binary SDK, not served).
package com.dorvofen.cme.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PwContainers {

    private List<PwContainer> mContainers = new ArrayList<PwContainer>();

    public PwContainers(JSONArray json) {
        for (int i = 0; json != null && i < json.length(); i++) {
            mContainers.add(new PwContainer(json.optJSONObject(i)));
        }
    }

    public List<PwContainer> getContainers() {
        return mContainers;
    }
}
