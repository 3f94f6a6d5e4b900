package com.weltazo.wflibrary.directions;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class just wraps lines and moves, so that I am able to return
 * the resulting lines for later splitting. Note that this class allows
 * for extraneous lines since it is intended only for rendering paths.
 */
class GraphicsPath extends android.graphics.Path {
    private static final String LOG_TAG = GraphicsPath.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Each vertex keeps whether it came from moveTo or lineTo, so split can replay the path piece
     * by piece.
     */
    private static class Point extends PointF {
        private enum Type {
            MOVE_TO,
            LINE_TO
        }
        public final Type type;
        public Point(float pX, float pY, Type type) {
            super(pX, pY);
            this.type = type;
        }
    }

    private ArrayList<Point> points = new ArrayList<Point>();

    /**
     * Only moveTo and lineTo are recorded. Other Path calls still draw, but split never replays
     * them.
     */
    @Override
    public void moveTo(float x, float y) {
        points.add(new Point(x, y, Point.Type.MOVE_TO));
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        points.add(new Point(x, y, Point.Type.LINE_TO));
        super.lineTo(x, y);
    }

    /**
     * Splits the given path into several paths that are less than a given size.
     * @param path The path to split
     * @param maxWidth
     * @param maxHeight
     * @return A collection of paths that are about maxWidth x maxHeight or smaller.
     */
    public static android.graphics.Path[] split(GraphicsPath path, float maxWidth, float maxHeight) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        // The test is strict, so a path exactly maxWidth wide is still split. A small path is
        // returned as the same object.
        if (bounds.width() < maxWidth && bounds.height() < maxHeight) {
            return new android.graphics.Path[] { path };
        }

        final ArrayList<android.graphics.Path> paths = new ArrayList<android.graphics.Path>();

        Point point;
        Point prevPoint = null;

        float x;
        float y;

        android.graphics.Path p = null;

        for (Iterator<Point> it = path.points.iterator(); it.hasNext(); prevPoint = point) {
            point = it.next();
            x = point.x;
            y = point.y;

            // A point equal to the one before it is skipped, but prevPoint still moves on through
            // the loop update.
            if (prevPoint != null && prevPoint.x == x && prevPoint.y == y) {
                continue;
            }

            if (point.type == Point.Type.MOVE_TO) {
                // A moveTo on a piece that is still empty reuses that piece, so no empty paths are
                // added.
                if (p == null || !p.isEmpty()) {
                    if (p != null) {
                        paths.add(p);
                    }
                    p = new android.graphics.Path();
                    p.moveTo(x, y);

                    // An empty rect moved to (x, y) makes the next union grow from the move point.
                    bounds.setEmpty();
                    bounds.offsetTo(x, y);
                } else {
                    p.moveTo(x, y);
                    bounds.setEmpty();
                    bounds.offsetTo(x, y);
                }
            } else { // lineto
                // A lineTo before any moveTo starts a piece from Path's default origin.
                if (p == null) {
                    p = new android.graphics.Path();
                    bounds.setEmpty();
                }

                bounds.union(x, y);
                if (prevPoint != null) {
                    // When this point would push the piece past the max box, the piece is closed.
                    // The next one restarts at the previous point, so pieces join without a gap. A
                    // single line longer than the max still stays whole in one piece.
                    if (bounds.width() > maxWidth || bounds.height() > maxHeight) {
                        paths.add(p);
                        p = new android.graphics.Path();
                        p.moveTo(prevPoint.x, prevPoint.y);

                        bounds.setEmpty();
                        bounds.offsetTo(prevPoint.x, prevPoint.y);
                        bounds.union(x, y);
                    }
                }
                p.lineTo(x, y);
            }
        }
        if (p != null) {
            paths.add(p);
        }

        android.graphics.Path[] result = new android.graphics.Path[paths.size()];
        paths.toArray(result);

        return result;
    }
}
