package com.weltazo.wflibrary.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.weltazo.wflibrary.utilities.ResourseUtils;

/**
 * This class wraps a bitmap drawable, adding weltazo related functions, such as able
 * to draw a bitmap in a centered position, checking regions, etc. It also puts
 * a lock around the drawable.
 */
public class DrawableBitmapWF implements DrawableWF {
  public static final DrawableBitmapWF NULL = new DrawableBitmapWF(new BitmapDrawable());
  private final BitmapDrawable drawable;

  public DrawableBitmapWF(BitmapDrawable drawable) {
    this.drawable = drawable;
    this.drawable.setAntiAlias(true);
  }

  /**
   * Creates a drawable using the resource's name
   *
   * @param ctx
   * @param resourceName
   */
  public DrawableBitmapWF(Context ctx, String resourceName) {
    // The named resource must yield a BitmapDrawable, otherwise the cast throws
    // ClassCastException.
    this((BitmapDrawable) ResourseUtils.getDrawable(ctx, resourceName));
  }

  /**
   * Updates the bitmap drawable position, centering it at the given point
   *
   * @param p
   */
  public void centerAt(Point p) {
    int w = this.drawable.getIntrinsicWidth();
    int h = this.drawable.getIntrinsicHeight();

    // Integer halving means a width of 5 centred at x=10 gives bounds 8 to 13, so odd sizes lean
    // one pixel right or down.
    int x = p.x - w / 2;
    int y = p.y - h / 2;
    int xMax = x + w;
    int yMax = y + h;

    this.drawable.setBounds(new Rect(x, y, xMax, yMax));
  }

  /**
   * Draw the underlying drawable Put a lock around the bitmap, to avoid
   * drawing a recycled bitmap
   */
  public void draw(Canvas canvas) {
    if (this.drawable != null) {
      // This shares the monitor with recycle, isRecycled and getBitmap, so the bitmap cannot be
      // recycled between the check and the draw.
      synchronized(this) {
        Bitmap bitmap = this.drawable.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
          this.drawable.draw(canvas);
        }
      }
    }
  }

  public boolean overlap(Rect region) {
    // This uses the bounds last set by centerAt, which are empty until centerAt is called.
    return Rect.intersects(region, this.drawable.getBounds());
  }

  /**
   * Check if the bitmap holds a given point in its bounds
   *
   * @param p
   */
  public boolean contains(Point p) {
    return this.drawable.getBounds().contains(p.x, p.y);
  }

  /**
   * Returns the bounds of the underlying drawable
   */
  public Rect getBounds() {
    // A copy is returned, so changing it does not move the drawable.
    return this.drawable.copyBounds();
  }

  public Bitmap getBitmap() {
    synchronized(this) {
      return this.drawable.getBitmap();
    }
  }

  /**
   * Triggers the recycle function of the underlying bitmap Put a lock around
   * the bitmap, to avoid recycling a recycled bitmap
   */
  public void recycle() {
    synchronized(this) {
      Bitmap bitmap = this.drawable.getBitmap();
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
  }

  public boolean isRecycled() {
    synchronized(this) {
      Bitmap bitmap = this.drawable.getBitmap();
      return bitmap != null && bitmap.isRecycled();
    }
  }

  /**
   * Getter for the underlying drawable
   */
  public Drawable getDrawable() {
    return this.drawable;
  }
}
