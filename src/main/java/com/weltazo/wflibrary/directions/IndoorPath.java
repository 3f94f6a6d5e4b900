package com.weltazo.wflibrary.directions;

import android.graphics.Point;
import android.graphics.Rect;

import com.weltazo.wflibrary.map.DrawableWF;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the data used for an indoor path result.
 */
public class IndoorPath {
	/**
	 * Segments keep insertion order. cost is a separate running total and is not derived from the
	 * segments.
	 */
	private List<IndoorSegment> segments = new ArrayList<>();
    private float cost = 0;

    public void addSegment(IndoorSegment segment) {
    	segments.add(segment);
    }

    public void addCost(float cost) {
        this.cost += cost;
    }

    public float getCost() {
        return cost;
    }

    /**
     * The first segment on this map whose drawable takes the click wins; returns false when none
     * does. Segments on this map must already have their drawable.
     */
    public boolean handleClick(Point coordinates, long mapId, PathIconClickListener listener) {
        boolean result = false;
        for (IndoorSegment segment : segments) {
            if (segment.getMapId() == mapId) {
                DrawableIndoorSegment drawable = segment.getDrawable();
                if (drawable.onClick(coordinates, listener)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Get all segments in the path that are in the specified mapId.
     */
    public List<IndoorSegment> getSegments(long mapId) {
        // A new list is built on each call; it is empty when no segment is on that map.
        List<IndoorSegment> segments = new ArrayList<>();
        for (IndoorSegment segment : this.segments) {
            if (segment.getMapId() == mapId) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * Returns a copy, so changes to it do not affect this path.
     */
    public List<IndoorSegment> getSegments() {
        List<IndoorSegment> segments = new ArrayList<>();
        segments.addAll(this.segments);
        return segments;
    }

    /**
     * Get drawables that are in the defined area of the specified map.
     * @param mapId
     * @param area The drawing area
     * @param result The list to add items to
     * @return The same list that was passed in as result.
     */
    public List<DrawableWF> getDrawables(long mapId, Rect area, List<DrawableWF> result) {
        // Appends to result without clearing it, and only drawables whose bounds intersect the
        // area.
        for (IndoorSegment segment : segments) {
            if (segment.getMapId() == mapId) {
                DrawableWF drawable = segment.getDrawable();
                if (Rect.intersects(area, drawable.getBounds())) {
                    result.add(drawable);
                }
            }
        }
        return result;
    }
}
