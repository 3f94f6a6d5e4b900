package com.weltazo.wflibrary.map;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Holds data for a drawable object (i.e. image or other drawing)
 */
public interface DrawableWF {
  /**
   * Draws the drawable object using the graphics provider<br />
   *
   * @param canvas must be intialized
   */
  public void draw(Canvas canvas);

  /**
   * Gets the bounds of the object in the map's coordinate system
   *
   * @return Rect map rectangular space
   */
  public Rect getBounds();

  /**
   * Empty Drawable, when we don't want to draw anything
   */
  public static DrawableWF NULL = new DrawableWF() {
    // Every call returns this same instance, so callers must not modify it.
    private final Rect NULL_RECT = new Rect();

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public Rect getBounds() {
      return this.NULL_RECT;
    }
  };
}
