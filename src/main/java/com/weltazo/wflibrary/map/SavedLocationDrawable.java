/*
 * Loads the saved-location marker bitmap by resource name, centers it on the given point and
 * records which map it belongs to.
 */
package com.weltazo.wflibrary.map;

import android.content.Context;
import android.graphics.Point;

public class SavedLocationDrawable extends DrawableBitmapWF {

    public final long mapId;

    public SavedLocationDrawable(Context context, long mapId, Point pos) {
        super(context, "ic_marker_saved_location");
        this.mapId = mapId;
        centerAt(pos);
    }
}
