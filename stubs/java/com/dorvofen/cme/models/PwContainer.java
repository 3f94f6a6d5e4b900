// Stand-in for the vendor SDK model com.dorvofen.cme.models.PwContainer (binary SDK, not served).
package com.dorvofen.cme.models;

import org.json.JSONObject;

public class PwContainer {

    private String mId;
    private String mName;

    public PwContainer(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
