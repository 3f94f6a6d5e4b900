/*
 * Declares two-way conversion of PointF values between view and map coordinates.
 */
package com.weltazo.wflibrary.map;

import android.graphics.PointF;

interface CoordinateTransformer {
  public PointF viewToMap(PointF viewCoordinates);
  public PointF mapToView(PointF mapCoordinates);
}
