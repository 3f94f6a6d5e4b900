package com.weltazo.wflibrary.map;

import android.graphics.Point;

/**
 * Simple interface that allows the drawable object to return the object they are displaying
 * if a tap occurs on that point.
 *
 */
public interface Clickable {

  /**
   * Returns the object that should be displayed when a tap at the point occurs.
   * @param point The pixel coordinate that was clicked.
   * @return The clicked on object.
   */
  public Object onClick(Point point);
}
