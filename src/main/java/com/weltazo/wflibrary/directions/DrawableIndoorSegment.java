/*
 * Draws one indoor part of a route as a line of moving arrow markers, with an icon at each end,
 * and turns taps on the icons or the line into listener calls. The constructor picks each icon
 * from the segment's start and end point types and centres it on that point. When a portal icon
 * would cover the other icon, it pushes the two icons apart and replaces the given path with a
 * straight line between their new centres. drawIcons records the current zoom, and draw() uses it
 * on the next frame to keep marker size and spacing constant on screen. Paint, marker template and
 * animation phase are static, so every instance shares them.
 */
package com.weltazo.wflibrary.directions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathDashPathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.map.Clickable;
import com.weltazo.wflibrary.map.DrawableBitmapWF;
import com.weltazo.wflibrary.map.DrawableWF;
import com.weltazo.wflibrary.utilities.ResourseUtils;

/**
 * Drawable instance for indoor portion of the path.
 */
public class DrawableIndoorSegment implements DrawableWF, Clickable {

    private static final String LOG_TAG = DrawableIndoorSegment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Phase advance per millisecond of uptime, in path units at zoom 1.
     */
    private static final float PHASE_SPEED = 0.06f;
    private static final int PATH_MARKER_SCALE = 2;
    /**
     * Half the side of the square hit box around each sample point, in the canvas coordinates that
     * onClick receives.
     */
    private static final int PATH_TOUCH_AREA = 20; //in pixels

    private final RectF pathBoundsExact = new RectF();
    private final Rect pathBounds = new Rect();
    private final Matrix markerScaleMatrix = new Matrix();
    private final android.graphics.Path drawPathMarker = new android.graphics.Path();
    /**
     * Unscaled marker template, shared by all instances; drawPathMarker holds each instance's
     * zoom-scaled copy.
     */
    private static final android.graphics.Path pathMarker = new android.graphics.Path();
    private static final Paint pathPaint = new Paint();
    private static final CornerPathEffect cornerEffect = new CornerPathEffect(20);
    /**
     * Shared with phase, so each draw() of any instance moves the animation forward by the time
     * since the last draw() of any instance.
     */
    private static long lastUpdated;
    private static float phase;
    private float markerScale = 1f;
    private final android.graphics.Path path;
    private final IndoorSegment segment;
    private final PathMeasure measure;
    private DrawableBitmapWF startIcon = DrawableBitmapWF.NULL;
    private DrawableBitmapWF endIcon = DrawableBitmapWF.NULL;
    private PathIconClickListener iconClickListener = PathIconClickListener.NULL;

    static {
        // Chevron 24 units long and 16 high, with its tip at the origin pointing toward negative
        // x; ROTATE style turns it along the path tangent.
        pathMarker.moveTo(0, 0);
        pathMarker.lineTo(8, -8);
        pathMarker.lineTo(24, -8);
        pathMarker.lineTo(16, 0);
        pathMarker.lineTo(24, 8);
        pathMarker.lineTo(8, 8);
        lastUpdated = SystemClock.uptimeMillis();
        phase = 0;
    }

    public DrawableIndoorSegment(Context context, GraphicsPath path,
                                 IndoorSegment segment) {
        // Sets the colour on the static paint, so the last instance built decides the colour for
        // all of them.
        pathPaint.setColor(ResourseUtils.getColor(context, "wf_indoor_path").getDefaultColor());
        // Used as the start icon unless the first switch replaces it; for start types not listed
        // there this constructor never centres it.
        startIcon = new DrawableBitmapWF(context, "ic_portal_dark_shadow");
        this.segment = segment;

        // Stays true only when the start is a portal type (outdoor portal, stairs, escalator,
        // elevator, ramp) and the end is a portal type or a waypoint; only then are the icons
        // checked for overlap.
        boolean isOverlapping = true;
        switch (segment.getStartPointType()) {
            case OUTDOOR_PORTAL:
                setOutdoorPortalStartIcon(context);
                break;
            case STAIRS:
            case ESCALATOR:
            case ELEVATOR:
            case RAMP:
                setIndoorPortalStartIcon(context);
                break;
            case START_ICON:
                setWaypointStartIcon(context);
                isOverlapping = false;
                break;
            default:
                isOverlapping = false;
        }
        switch (segment.getEndPointType()) {
            case OUTDOOR_PORTAL:
                setOutdootPortalEndIcon(context);
                break;
            case STAIRS:
            case ESCALATOR:
            case ELEVATOR:
            case RAMP:
                setIndoorPortalEndIcon(context);
                break;
            case END_ICON:
                isOverlapping = false;
                setPathEndIcon(context);
                break;
            case WAYPOINT:
                setWaypointEndIcon(context);
                break;
            default:
                isOverlapping = false;
        }
        // For end types not listed in the switch, endIcon is still DrawableBitmapWF.NULL, but
        // isOverlapping is then false, so its bounds are not used.
        Rect endRect = endIcon.getBounds();
        Point endIconCenter = new Point(endRect.centerX(), endRect.centerY());
        if (isOverlapping && startIcon.contains(endIconCenter)) {
            Rect startRect = startIcon.getBounds();
            Point startIconCenter = new Point(startRect.centerX(), startRect.centerY());

            // direction in which the icons are pushed apart
            int xDiff = startIconCenter.x - endIconCenter.x;
            // Reduces the difference to its sign; zero becomes 1 so identical centres are still
            // pushed apart. Example: start centre x 40, end centre x 100 gives -60, then -1, so
            // the start shifts left by half its width and the end shifts right by half its width.
            xDiff = xDiff == 0 ? 1 : (xDiff / Math.abs(xDiff));

            Point currentStartPoint = segment.getStartPoint().getPoint();
            Point newStartPoint = new Point(currentStartPoint.x + (startRect.width() * xDiff / 2),
                    currentStartPoint.y);
            startIcon.centerAt(newStartPoint);

            Point currentEndPoint = segment.getEndPoint().getPoint();
            Point newEndPoint = new Point(currentEndPoint.x + (-xDiff * endRect.width() / 2),
                    currentEndPoint.y);
            endIcon.centerAt(newEndPoint);

            // The given path is dropped; the new straight line runs from the shifted end centre to
            // the shifted start centre, so the markers join the two moved icons.
            path = new GraphicsPath();
            path.moveTo(newEndPoint.x, newEndPoint.y);
            path.lineTo(newStartPoint.x, newStartPoint.y);
            Log.d(LOG_TAG, "moving icons to " + newStartPoint.x + "," + newStartPoint.y + " and "
                    + newEndPoint.x + "," + newEndPoint.y);
        }
        this.path = path;
        // Measures the final path, including a replaced one; onClick samples it for hit testing.
        this.measure = new PathMeasure(path, false);
        // Markers use the unscaled template until the first drawIcons call.
        drawPathMarker.set(pathMarker);

    }

    @Override
    public Rect getBounds() {
        // Bounds come from the path's control points (exact is false), and RectF.round rounds to
        // the nearest integer. The same Rect instance is returned and overwritten on each call.
        this.path.computeBounds(pathBoundsExact, false);
        pathBoundsExact.round(pathBounds);
        return pathBounds;
    }

    public void setIndoorPortalStartIcon(Context parent) {
        startIcon = new DrawableBitmapWF(parent, "ic_portal_dark_shadow");
        startIcon.centerAt(segment.getStartPoint().getPoint());
    }

    public void setOutdoorPortalStartIcon(Context parent) {
        startIcon = new DrawableBitmapWF(parent, "ic_portal_light_shadow");
        startIcon.centerAt(segment.getStartPoint().getPoint());
    }

    public void setWaypointStartIcon(Context parent) {
        startIcon = new DrawableBitmapWF(parent, "presence_online");
        startIcon.centerAt(segment.getStartPoint().getPoint());
    }

    public void setIndoorPortalEndIcon(Context parent) {
        endIcon = new DrawableBitmapWF(parent, "ic_portal_dark_shadow");
        endIcon.centerAt(segment.getEndPoint().getPoint());
    }

    public void setOutdootPortalEndIcon(Context parent) {
        endIcon = new DrawableBitmapWF(parent, "ic_portal_light_shadow");
        endIcon.centerAt(segment.getEndPoint().getPoint());
    }

    public void setPathEndIcon(Context parent) {
        endIcon = new DrawableBitmapWF(parent, "ic_marker_path_end");
        endIcon.centerAt(segment.getEndPoint().getPoint());
    }

    public void setWaypointEndIcon(Context parent) {
        endIcon = new DrawableBitmapWF(parent, "presence_online");
        endIcon.centerAt(segment.getEndPoint().getPoint());
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long elapsed = (now - lastUpdated);
        // Example: 100 ms at markerScale 1 adds 6; at 2x zoom markerScale is 0.5 and it adds 3
        // path units, which is still 6 screen pixels.
        phase += (elapsed * PHASE_SPEED) * markerScale;
        // Rebuilt every frame because the phase changes. The 36-unit advance is scaled by
        // markerScale, so markers stay 36 screen pixels apart at any zoom.
        PathDashPathEffect dashEffect = new PathDashPathEffect(drawPathMarker, markerScale * 18 * PATH_MARKER_SCALE, phase, PathDashPathEffect.Style.ROTATE);
        // Corners are rounded by the inner effect first, then markers are stamped along the
        // rounded path.
        ComposePathEffect compositeEffect = new ComposePathEffect(dashEffect, cornerEffect);
        pathPaint.setPathEffect(compositeEffect);
        lastUpdated = now;
        canvas.drawPath(this.path, pathPaint);

    }

    /**
     * matrix holds the canvas matrix values in the Matrix.getValues layout. Besides drawing the
     * icons, this sets the marker scale and shape that draw() uses on the next frame.
     */
    public void drawIcons(Canvas canvas, float[] matrix) {
        markerScaleMatrix.reset();
        markerScaleMatrix.postScale(1 / matrix[Matrix.MSCALE_X], 1 / matrix[Matrix.MSCALE_Y]);
        // Always starts again from the unscaled template, so scaling does not add up over frames.
        pathMarker.transform(markerScaleMatrix, drawPathMarker);
        this.markerScale = 1f / matrix[Matrix.MSCALE_X];
        Rect bounds = startIcon.getBounds();
        int checkpoint = canvas.save();
        // Scales around the icon centre by the inverse zoom, so the icon keeps its pixel size
        // while its position follows the map.
        canvas.scale(1 / matrix[Matrix.MSCALE_X], 1 / matrix[Matrix.MSCALE_Y], bounds.exactCenterX(), bounds.exactCenterY());
        startIcon.draw(canvas);
        // Restores the canvas so this scale does not reach the end icon or later drawing.
        canvas.restoreToCount(checkpoint);

        bounds = endIcon.getBounds();
        checkpoint = canvas.save();
        canvas.scale(1 / matrix[Matrix.MSCALE_X], 1 / matrix[Matrix.MSCALE_Y], bounds.exactCenterX(), bounds.exactCenterY());
        endIcon.draw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    public void setIconClickListener(PathIconClickListener listener) {
        this.iconClickListener = listener;
    }

    @Override
    public Boolean onClick(Point point) {
        return onClick(point, this.iconClickListener);
    }

    /**
     * Icons are tested before the line, and the start icon before the end icon. A tap inside the
     * start icon whose type has no handled case, or that returns no result, is not tested against
     * the end icon and goes on to the line test.
     */
    public boolean onClick(Point clickCoordiantes, PathIconClickListener listener) {
        if (startIcon.contains(clickCoordiantes)) {
            switch (segment.getStartPointType()) {
                case STAIRS:
                case ESCALATOR:
                case ELEVATOR:
                case RAMP:
                    listener.onIndoorPortalClick(segment, (IndoorPoint) segment.getPreviousPoint());
                    return true;
                case OUTDOOR_PORTAL:
                    listener.onOutdoorPortalClick();
                    return true;
                case WAYPOINT:
                    CellEntity cell = segment.getStartPoint().getCell();
                    // A waypoint start icon takes the tap only when its cell has facilities;
                    // otherwise the tap falls through to the line test.
                    if (Database.hasFacilitiesAtCell(cell.getCellId())) {
                        listener.onPathEndClick(cell);
                        return true;
                    }
            }
        } else if (endIcon.contains(clickCoordiantes)) {
            switch (segment.getEndPointType()) {
                case STAIRS:
                case ESCALATOR:
                case ELEVATOR:
                case RAMP:
                    listener.onIndoorPortalClick(segment, (IndoorPoint) segment.getNextPoint());
                    return true;
                case OUTDOOR_PORTAL:
                    listener.onOutdoorPortalClick();
                    return true;
                case END_ICON:
                    CellEntity cell = segment.getEndPoint().getCell();
                    // Unlike the waypoint case below, the end icon opens the cell only if it has
                    // facilities; otherwise the break leads to the line test.
                    if (Database.hasFacilitiesAtCell(cell.getCellId())) {
                        listener.onPathEndClick(cell);
                        return true;
                    }
                    break;

                case WAYPOINT:
                    listener.onPathEndClick(segment.getEndPoint().getCell());
                    return true;
            }
        }

        float[] pos = new float[2];
        float length = measure.getLength();
		/*
		 * the touch is tested only at sample points along the segment, spaced
		 * twice the touch area apart, so the number of tests grows with the
		 * length of the segment.
		 */
        int count = (int) (length / (PATH_TOUCH_AREA * 2));
        boolean isClicked = false;
        for (int i = 0; i < count; i++) {
            // getPosTan returns false when there is no contour to measure; that sample is skipped.
            if (measure.getPosTan(i * length / count, pos, null)) {
                if (Math.abs(pos[0] - clickCoordiantes.x) < PATH_TOUCH_AREA
                        && Math.abs(pos[1] - clickCoordiantes.y) < PATH_TOUCH_AREA) {
                    isClicked = true;
                    break;
                }
            }
        }
        if (isClicked) {
            // The listener decides whether the tap counts as handled.
            return listener.onPathClick(this.segment);
        }
        return false;
    }
}
