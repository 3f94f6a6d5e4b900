/*
 * Holds what PWCMEAsyncTask needs to build a content request: a container name, an optional parent
 * id and structure name, and a paging limit and offset, plus an optional JSON payload set through
 * setData. The shorter constructors all delegate to the full one with limit 100 and offset 0,
 * leaving any omitted parent id or structure name null.
 */
package com.cyromex.attstadium.android.io.cme;

import org.json.JSONObject;

public class PWCMERequestParameters {

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject _mData) {
        this.mData = _mData;
    }

    public String mContainerName;

    public String mParentId;

    public String mStructureName;

    public int mLimit;

    public int mOffset;

    public JSONObject mData;

    public PWCMERequestParameters(String _containerName, String _parentId, String _structureName, int _limit, int _offset){
        mContainerName = _containerName;
        mParentId = _parentId;
        mStructureName = _structureName;
        mLimit = _limit;
        mOffset = _offset;
    }

    public PWCMERequestParameters(String _containerName){
        this(_containerName, null, null, 100, 0);
    }

    public PWCMERequestParameters(String _containerName, String _structureName){
        // A null parent id is later appended as the text "null" in PWCMEAsyncTask's cache key.
        this(_containerName, null, _structureName, 100, 0);
    }

    public PWCMERequestParameters(String _containerName, String _parentId, String _structureName){
        this(_containerName, _parentId, _structureName, 100, 0);
    }

    public String getContainerName() {
        return mContainerName;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStructureName() {
        return mStructureName;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }
}
