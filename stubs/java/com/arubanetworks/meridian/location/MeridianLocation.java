// Stand-in for the Meridian indoor location SDK's MeridianLocation (not served by any registry): a point
// on a map at a time.
package com.arubanetworks.meridian.location;

import android.graphics.PointF;

import com.arubanetworks.meridian.editor.EditorKey;

import java.util.Date;

public class MeridianLocation {
    private final EditorKey map;
    private final PointF point;
    private final Date timestamp;

    public MeridianLocation(EditorKey map, PointF point, Date timestamp) {
        this.map = map;
        this.point = point;
        this.timestamp = timestamp;
    }

    public EditorKey getMap() {
        return map;
    }

    public PointF getPoint() {
        return point;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
