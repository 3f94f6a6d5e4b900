package com.weltazo.wflibrary.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.weltazo.wflibrary.common.FloatRound;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.userlocation.UserEntity;
import com.weltazo.wflibrary.userlocation.UserLocationConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for a non persistent collection of eyeshot items
 */
public class EyeshotController implements UserLocationConsumer {
  private static final String LOG_TAG = EyeshotController.class.getSimpleName();
  private final List<EyeshotItem> items = new ArrayList<EyeshotItem>();
  private final Rect userRegion = new Rect(0, 0, 0, 0);
  private final int eyeshotRadius;
  /**
   * Until the first consume, the user region is empty and Rect.contains is false for it, so no
   * item counts as in the user region.
   */
  private long userMapId = 0;
  private final long mapId;
  private boolean visible = true;
  private EyeshotItem selectedItem;

  /**
   * This constructor has radius 0 and no items.
   */
  public EyeshotController() {
    this.eyeshotRadius = 0;
    this.mapId = 0;
  }

  public EyeshotController(long mapId) {
    this.mapId = mapId;
    float[] config = Database.getEyeshotConfiguration(mapId);
    // The radius is config[1] divided by config[0], so 20 and 4 give 5. Float division by zero
    // does not throw here.
    float radius = config[1] / config[0];
    this.eyeshotRadius = FloatRound.round(radius);

    // get items
    List<CellEntity> cells = Database.getAllCellsInMapWithContent(mapId);

    // One item is created per facility, so a cell with three facilities yields three items.
    for (CellEntity c : cells) {
      List<FacilityEntity> facilities = Database.getFacilitiesAtCell(c.getCellId());

      for (FacilityEntity facility : facilities) {
        EyeshotItem item = new EyeshotItem(facility);
        this.items.add(item);
      }
    }
  }

  /**
   * Set selected eyeshot item
   *
   * @param selected
   */
  public void setSelected(EyeshotItem selected) {
    this.selectedItem = selected;
  }

  /**
   * Get current selected eyeshot item
   */
  public EyeshotItem getSelected() {
    return this.selectedItem;
  }

  /**
   * Adds items to drawables
   *
   * @param drawables
   * @return drawables + item's drawables
   */
  public List<DrawableWF> getDrawables(Context ctx, Rect region, List<DrawableWF> drawables) {
    for (EyeshotItem item : this.items) {
      // Always-visible items are added regardless of the visible flag and of both regions.
      if (item.isAlwaysVisible()) {
        item.prepare(ctx);
        drawables.add(item);
      }
    }

    if (this.visible) {
      // Synchronize with the user's current location
      synchronized(this.userRegion) {
        for (EyeshotItem item : this.items) {
          // Do not add item if it is not in the user's region and the given region
          if (this.isItemInRegion(item, this.userRegion) && this.isItemInRegion(item, region)) {
            item.prepare(ctx);
            drawables.add(item);
          }
        }
        return drawables;
      }
    } else {
      return drawables;
    }

  }

  public void setVisibility(boolean visible) {
    this.visible = visible;
  }

  /**
   * Get item being clicked
   *
   * @param point
   * @return selected item
   */
  public EyeshotItem onClick(Point point) {
    EyeshotItem item;

    // Hit order is always-visible items first, then items in the user region; the first hit wins.
    for (EyeshotItem i : this.items) {
      if (!i.isAlwaysVisible()) {
        continue;
      }

      item = i.onClick(point);

      if (item != null) {
        return item;
      }
    }

    if (this.visible) {
      // Synchronize with the user's current location
      synchronized(this.userRegion) {
        for (EyeshotItem i : this.items) {

          // Do not set item if it is not in the user's region
          if (this.isItemInRegion(i, this.userRegion)) {
            item = i.onClick(point);

            if (item != null) {
              return item;
            }
          }
        }
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Returns an item if it's at the point. Does not hide other items or select them.
   *
   * @param point
   */
  public EyeshotItem getItem(Point point) {
    for (EyeshotItem i : this.items) {
      // Unlike onClick, this ignores the visible flag and the always-visible shortcut.
      if (!this.isItemInRegion(i, this.userRegion)) {
        continue;
      }

      EyeshotItem item = i.onClick(point);
      if (item != null) {
        return item;
      }
    }
    return null;
  }

  public boolean isItemInUserRegion(EyeshotItem item) {
    return this.isItemInRegion(item, this.userRegion);
  }

  private boolean isItemInRegion(EyeshotItem item, Rect region) {
    // Java monitors are reentrant, so callers already holding userRegion can call this without
    // deadlock.
    synchronized(region) {
      // Do not set item if it is not on the user's current map
      if (this.userMapId != item.getCell().getMapId()) {
        return false;
      }

      Point position = item.getPosition();
      return region.contains(position.x, position.y);
    }
  }

  /**
   * Get list of all items in this eyeshot controller
   */
  public List<EyeshotItem> getItems() {
    // The live internal list is returned, so changes by the caller alter what this controller
    // draws and hits.
    return this.items;
  }

  @Override
  public void consume(UserEntity userPos) {
    // Update current region of the user (clip a box with a size of twice radius
    // around the current user's position)
    synchronized(this.userRegion) {
      // The map id and the box change together under one lock, so readers never see a new map with
      // an old box.
      this.userMapId = userPos.getMapId();
      // With the user at (100,50) and radius 10, the box is (90,40) to (110,60). Rect.contains
      // excludes the right and bottom edges.
      int x = userPos.getPoint().x - this.eyeshotRadius;
      int y = userPos.getPoint().y - this.eyeshotRadius;
      int xMax = x + this.eyeshotRadius + this.eyeshotRadius;
      int yMax = y + this.eyeshotRadius + this.eyeshotRadius;
      this.userRegion.set(x, y, xMax, yMax);
    }

  }
}
