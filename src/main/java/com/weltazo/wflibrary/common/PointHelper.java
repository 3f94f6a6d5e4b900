/*
 * Converts a float point to an integer point by applying Math.round to each coordinate.
 */
package com.weltazo.wflibrary.common;

import android.graphics.Point;
import android.graphics.PointF;

public class PointHelper {
    public static Point round(PointF original){
        return new Point(Math.round(original.x), Math.round(original.y));
    }
}
