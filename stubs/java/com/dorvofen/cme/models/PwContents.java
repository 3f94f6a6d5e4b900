// Stand-in for the vendor SDK model com.dorvofen.cme.models.PwContents (binary SDK, not served): the
// data objects of the contents found.
package com.dorvofen.cme.models;

import org.json.JSONArray;

public class PwContents {

    private JSONArray mContents;

    public PwContents(JSONArray contents) {
        mContents = contents != null ? contents : new JSONArray();
    }

    public JSONArray getContents() {
        return mContents;
    }
}
