package com.weltazo.wflibrary.map;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.weltazo.wflibrary.common.pool.MatrixPool;
import com.weltazo.wflibrary.common.pool.RectFPool;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds the map-to-view transform and its inverse. Every write replaces both under the lock on
 * matrix, so readers holding that lock see a matching pair.
 */
class ViewMatrix extends ZoomLevelProvider implements MultiTouchHandler.ScrollHandler,
        MultiTouchHandler.FlingHandler, MultiTouchHandler.ZoomHandler, CoordinateTransformer {

    /**
     * Shared instance, so a scroll or zoom on it changes it for every user. Its huge map size
     * means the scroll clamps practically never engage.
     */
    public static final ViewMatrix NULL =
            new ViewMatrix(Integer.MAX_VALUE, Integer.MAX_VALUE, 1);
    private static final String LOG_TAG = ViewMatrix.class.getSimpleName();
    /**
     * Each applyIntertia call keeps this share of the velocity.
     */
    private static final float FRICTION = 0.5f;
    private static final boolean DEBUG = false;

    private final RectFPool rectFPool = new RectFPool(); // Object Pool to recycle RectF objects
    private final MatrixPool matrixPool = new MatrixPool();

    //Map dimensions
    private final int mapWidth;
    private final int mapHeight;

    private final Matrix matrix; // Matrix to transform from map coordinates to view coordinates.
    private final Matrix matrixInverted; // Inverted matrix is used to transform from view coordinates to map coordinates.
    private final Matrix matrixNoScale; // Copy of the initial matrix without scale.

    private final float density; //The density of the device.
    private float velocityX;
    private float velocityY;
    private int zoomLevel;
    private float scale;

    /**
     * setScale runs first so zoomLevel is valid from the start. With density 2 the matrix maps map
     * point (100, 100) to view (50, 50).
     */
    public ViewMatrix(int mapWidth, int mapHeight, float density) {
        setScale(1);
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.density = density;
        //Calculate the matrix need for density independence
        matrix = getDensityIndependentMatrix();
        matrixInverted = matrixPool.get();
        matrix.invert(matrixInverted);
        //The matrix is without scale to not affected by a scale larger than 1.0 or smaller than 1.0
        matrixNoScale = matrixPool.get();
        matrixNoScale.set(matrix);
    }

    /**
     * this method does not return a copy of the matrix
     * so if the matrix is changed before it is used a clone of the matrix should be passed.
     *
     * @return internal matrix
     */
    public Matrix getMatrix() {
        synchronized (matrix) {
            return matrix;
        }
    }

    /**
     * applies the inertia velocity to the matrix. Should be called repeatedly after a fling event.
     */
    public void applyIntertia(int viewWdith, int viewHeight) {
        // Stops once both components fall below 1e-4. Starting from 100 this takes 20 halvings,
        // since 100 / 2^20 is about 9.5e-5.
        if(Math.abs(velocityX)<1e-4f && Math.abs(velocityY)<1e-4f)
            return;
        scroll(velocityX, velocityY, viewWdith, viewHeight);

        // reduce the velocity
        velocityX = velocityX * FRICTION;
        velocityY = velocityY * FRICTION;
    }

    /**
     * Calculates the zoom level for the given scale.
     */
    private static int calculateZoomLevel(float scale) {
        // LEVEL_2 is tested first, so a scale that meets both thresholds gives 2.
        return scale >= MapConfig.LEVEL_2 ? 2 : scale >= MapConfig.LEVEL_1 ? 1 : 0;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    /**
     * calculates & returns the currently visible region of the map
     */
    public void getVisibleRegion(Rect rect, int viewWidth, int viewHeight) {
        // The result goes into the caller's rect. The pooled RectF is returned to the pool before
        // exit.
        RectF r = rectFPool.get();
        r.set(0, 0, viewWidth, viewHeight);
        synchronized (matrix) {
            matrixInverted.mapRect(r); //Maps the view rect to map coordinates.
        }
        // Adds 128 map units on each side. With an identity matrix, a 1080 x 1920 view gives
        // -128..1208 by -128..2048.
        r.left -= 128f; //Make the rect larger to load bitmaps before they are shown.
        r.top -= 128f; //Make the rect larger to load bitmaps before they are shown.
        r.right += 128f; //Make the rect larger to load bitmaps before they are shown.
        r.bottom += 128f; //Make the rect larger to load bitmaps before they are shown.
        r.round(rect); //Round the rect to work with Integer rects.
        rectFPool.release(r);
    }

    @Override
    public void scroll(float distanceX, float distanceY, int viewWidth, int viewHeight) {
        // get a clone of the matrix
        Matrix changableMatrix = matrixPool.get();
        changableMatrix.set(getMatrix());
        scroll(changableMatrix, distanceX, distanceY, viewWidth, viewHeight);
        matrixPool.release(changableMatrix);
    }

    /**
     * Applies the move to changableMatrix, pulls it back into bounds, then copies it into matrix
     * and matrixInverted. The caller keeps changableMatrix and must release it.
     */
    private void scroll(Matrix changableMatrix, float distanceX, float distanceY, int viewWdith, int viewHeight) {
        // apply the translation to the given matrix
        changableMatrix.postTranslate(distanceX, distanceY);

        RectF bounds = rectFPool.get();
        bounds.set(0, 0, viewWdith, viewHeight);
        Matrix changableMatrixInverted = matrixPool.get();
        changableMatrix.invert(changableMatrixInverted);
        // bounds now holds the visible area in map coordinates.
        changableMatrixInverted.mapRect(bounds); //Plots the matrix (the perspective) on the bounds. So shows what is visible on the screen.

        float k;
        // The map may be dragged past each edge by half of mapWidth * MAX_SCALE map units.
        float maxMove = (mapWidth * MapConfig.MAX_SCALE);
        float halfMaxMove = maxMove / 2;
        // horizontal out of bounds check: bitmap is smaller than screen
        if (bounds.width() > maxMove) {
            k = (bounds.width() - mapWidth) / 2; //Calculates the left white space
            // A preTranslate by dx moves the visible left edge to bounds.left - dx. This puts it
            // at -k and the right edge at mapWidth + k.
            changableMatrix.preTranslate((bounds.left + k), 0); //Changes the left and right white space to be the same.
        }
        // horizontal out of bounds check: left edge
        else if (bounds.left < -halfMaxMove) {
            // Leaves the visible left edge exactly at -halfMaxMove.
            changableMatrix.preTranslate((bounds.left + halfMaxMove), 0);
        }
        // horizontal out of bounds check: right edge
        else if (bounds.right > mapWidth + halfMaxMove) {
            changableMatrix.preTranslate((bounds.right - mapWidth
                    - halfMaxMove), 0);
        }


        // vertical out of bounds check: bitmap is smaller than screen
        maxMove = (mapHeight * MapConfig.MAX_SCALE);
        halfMaxMove = maxMove / 2;
        if (bounds.height() > maxMove) {
            k = (bounds.height() - mapHeight) / 2;
            changableMatrix.preTranslate(0, (bounds.top + k));
        }
        // vertical out of bounds check: top edge
        else if (bounds.top < -halfMaxMove) {
            changableMatrix.preTranslate(0, (bounds.top + halfMaxMove));
        }
        // vertical out of bounds check: bottom edge
        else if (bounds.bottom > mapHeight + halfMaxMove) {
            changableMatrix.preTranslate(0, (bounds.bottom - mapHeight
                    - halfMaxMove));
        }

        // Recomputed because the clamping preTranslates changed the matrix.
        changableMatrix.invert(changableMatrixInverted);
// Save the changes made to the matrix on the original matrix.
        synchronized (matrix) {
            matrix.set(changableMatrix);
            matrixInverted.set(changableMatrixInverted);
        }
        rectFPool.release(bounds);
        matrixPool.release(changableMatrixInverted);
    }


    @Override
    public boolean zoom(float scaleFactor, float zoomPivotX, float zoomPivotY, int viewWdith, int viewHeight) {
        float unboundedScale = scale * scaleFactor;
        // publishToAll gets the requested scale before clamping, so it may lie outside
        // MIN_SCALE..MAX_SCALE.
        publishToAll(unboundedScale);
        boolean scaleReduced;
        if (unboundedScale < MapConfig.MIN_SCALE) { //Checks for out of boundaries.
            // Recomputed so that scale * scaleFactor lands exactly on the limit. For example, with
            // MAX_SCALE 4, scale 2 and factor 3, the factor becomes 2.
            scaleFactor = MapConfig.MIN_SCALE / scale; //Reduces the scaleFactor
            scaleReduced = true;//Sets this to true so this can be returned so other classes now out of boundaries were reached.
        } else if (unboundedScale > MapConfig.MAX_SCALE) {
            scaleFactor = MapConfig.MAX_SCALE / scale;
            scaleReduced = true;//Sets this to true so this can be returned so other classes now out of boundaries were reached.
        } else {
            scaleReduced = false;
        }
        setScale(scale * scaleFactor);
        Matrix changableMatrix = matrixPool.get();
        changableMatrix.set(getMatrix());
        changableMatrix.postScale(scaleFactor, scaleFactor, zoomPivotX, zoomPivotY);
        // Save results on the original matrix
        scroll(changableMatrix, 0, 0, viewWdith, viewHeight);
        matrixPool.release(changableMatrix);
        // True when the requested scale was cut to a limit.
        return scaleReduced;
    }

    /**
     * a zoom with center of the screen as pivot point
     *
     * @param scaleFactor the factor to zoom by
     * @param viewWidth   the screen width
     * @param viewHeight  the screen height
     */
    public boolean zoom(float scaleFactor, int viewWidth, int viewHeight) {
        return zoom(scaleFactor, viewWidth / 2f, viewHeight / 2f, viewWidth, viewHeight);
    }

    /**
     * Unlike zoom, the scale is clamped before publishing. Earlier pans and zooms are discarded:
     * the matrix is rebuilt from density and scale, then shifted so that center sits mid-view.
     */
    public void setScaleTo(float scale, PointF center, int viewWidth, int viewHeight) {
        if (scale < MapConfig.MIN_SCALE) {
            scale = MapConfig.MIN_SCALE;
        } else if (scale > MapConfig.MAX_SCALE) {
            scale = MapConfig.MAX_SCALE;
        }
        publishToAll(scale);
        setScale(scale);
        Matrix changableMatrix = getDensityIndependentMatrix(); //Remove changes made from scrolling and other zooms. changableMatrix just contains density changes.
        changableMatrix.postScale(scale, scale);
        // Measured on the new matrix rather than the stored one, so the shift fits the new scale.
        PointF newCenterInViewCoordinates = mapToView(changableMatrix, center);
        scroll(changableMatrix, viewWidth / 2 - newCenterInViewCoordinates.x,
                viewHeight / 2 - newCenterInViewCoordinates.y, viewWidth, viewHeight);
        matrixPool.release(changableMatrix);
    }

    /**
     * Reads the scale and a centre in map coordinates, in the order saveState writes them. The
     * scale is neither clamped nor published.
     */
    public void loadState(ObjectInput in, int viewWidth, int viewHeight)
            throws IOException, ClassNotFoundException {
        setScale(in.readFloat());
        PointF center = new PointF(in.readFloat(), in.readFloat());
        Matrix changableMatrix = getDensityIndependentMatrix();
        changableMatrix.postScale(scale, scale);
        RectF bounds = rectFPool.get();
        bounds.set(0, 0, viewWidth, viewHeight);
        Matrix changableMatrixInverted = matrixPool.get();
        changableMatrix.invert(changableMatrixInverted);
        changableMatrixInverted.mapRect(bounds);
        float xDiff = bounds.centerX() - center.x;
        float yDiff = bounds.centerY() - center.y;
        rectFPool.release(bounds);
        // Moves the visible centre from bounds.centerX() to bounds.centerX() - xDiff, which is
        // center.x, and likewise for y.
        changableMatrix.preTranslate(xDiff, yDiff);
        scroll(changableMatrix, 0, 0, viewWidth, viewHeight);
        matrixPool.release(changableMatrix);
    }

    /**
     * Writes the scale, then the map point at the view centre, in the order loadState reads them.
     */
    public void saveState(ObjectOutput out, int viewWdith, int viewHeight) throws IOException {
        out.writeFloat(this.scale);
        float[] point = new float[] { viewWdith / 2f, viewHeight / 2f };
        synchronized (matrix) {
            matrixInverted.mapPoints(point);
        }
        out.writeFloat(point[0]);
        out.writeFloat(point[1]);
    }

    /**
     * Returns a pooled matrix that only undoes density. The caller owns it and releases it to the
     * pool.
     */
    private Matrix getDensityIndependentMatrix() {
        Matrix changableMatrix = matrixPool.get();
        changableMatrix.postScale(1f / density, 1f / density);
        return changableMatrix;
    }

    @Override
    public void setVelocity(float velocityX, float velocityY) {
        // Fling velocity is cut to a tenth, so 1000 gives a first inertia step of 100.
        this.velocityX = velocityX / 10;
        this.velocityY = velocityY / 10;
    }

    @Override
    public PointF viewToMap(PointF viewCoord) {
        float[] point = new float[]{viewCoord.x, viewCoord.y};
        synchronized (matrix) {
            matrixInverted.mapPoints(point);
        }
        return new PointF(point[0], point[1]);
    }

    @Override
    public PointF mapToView(PointF mapCoord) {
        synchronized (matrix) {
            return mapToView(matrix, mapCoord);
        }
    }

    private static PointF mapToView(Matrix matrix, PointF mapCoord) {
        float[] point = new float[]{mapCoord.x, mapCoord.y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public Point getPositionOnMap(int viewWidth, int viewHeight) {
        // Halved by shift. The int cast truncates the map point toward zero.
        float[] point = new float[] { viewWidth >> 1, viewHeight >> 1 };
        synchronized (matrix) {
            matrixInverted.mapPoints(point);
        }
        return new Point((int) point[0], (int) point[1]);
    }

    public void centerMap(int viewWidth, int viewHeight) {
        centerAt(new PointF(mapWidth / 2f, mapHeight / 2f), viewWidth, viewHeight);
    }

    public void centerAt(Point center, int viewWidth, int viewHeight){
        centerAt(new PointF(center), viewWidth, viewHeight);
    }

    /**
     * Keeps the current scale and moves center to the middle of the view, subject to the scroll
     * clamps.
     */
    public void centerAt(PointF center, int viewWidth, int viewHeight) {
        PointF newCenterInViewCoordinates = mapToView(center); //Get the new center coordinates of the map.
        scroll(viewWidth / 2 - newCenterInViewCoordinates.x,
                viewHeight / 2 - newCenterInViewCoordinates.y, viewWidth, viewHeight);
    }

    @Override
    public Float getLastResult() {
        return null;
    }

    private void setScale(float scale) {
        this.scale = scale;
        zoomLevel = calculateZoomLevel(scale);
    }

}
