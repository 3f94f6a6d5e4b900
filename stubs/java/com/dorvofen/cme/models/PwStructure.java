// Stand-in for the vendor SDK model com.dorvofen.cme.models.PwStructure (binary SDK, not served): a
// content structure with its child structures.
package com.dorvofen.cme.models;

import java.util.List;

import org.json.JSONObject;

public class PwStructure {

    private int mId;
    private String mName;
    private List<PwStructure> mChildren;

    public PwStructure(JSONObject json) {
        mId = json.optInt("id", -1);
        mName = json.optString("name");
        mChildren = new PwStructures(json.optJSONArray("children")).getStructures();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<PwStructure> getChildrenStructures() {
        return mChildren;
    }
}
