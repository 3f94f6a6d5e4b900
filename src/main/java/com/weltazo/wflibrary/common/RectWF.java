/*
 * Rounds a float rectangle to an integer Rect, with each edge rounded by RectF.round.
 */
package com.weltazo.wflibrary.common;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectWF extends RectF {
    public static Rect round(RectF rectF){
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }
}
