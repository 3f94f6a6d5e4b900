// Stand-in for the vendor SDK model com.dorvofen.cme.models.PwStructures (binary SDK, not served).
package com.dorvofen.cme.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PwStructures {

    private List<PwStructure> mStructures = new ArrayList<PwStructure>();

    public PwStructures(JSONArray json) {
        for (int i = 0; json != null && i < json.length(); i++) {
            mStructures.add(new PwStructure(json.optJSONObject(i)));
        }
    }

    public List<PwStructure> getStructures() {
        return mStructures;
    }
}
