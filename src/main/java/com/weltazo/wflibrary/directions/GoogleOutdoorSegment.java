package com.weltazo.wflibrary.directions;

import android.text.Html;
import android.text.Spanned;

import com.weltazo.wflibrary.api.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the travel between two points outside the range of the building.
 * <p>
 * An {@link OutdoorPath} is made up multiple {@link GoogleOutdoorSegment}s.
 * Each {@link GoogleOutdoorSegment} has many informations such as instructions and polyline.
 * </p>
 * Instructions are directions in HTML format, so it must be treated.
 */
@Api
public class GoogleOutdoorSegment extends OutdoorSegment {
    private Spanned instruction;
    private long duration;
    private int distance;
    private List<OutdoorSegment> segments = new ArrayList<>();

    /**
     * @param startPoint Starting point geographic position
     * @param endPoint Ending point geographic position
     */
    public GoogleOutdoorSegment(OutdoorPoint startPoint, OutdoorPoint endPoint) {
        super(startPoint, endPoint);
    }

    /**
     * Only opening tags written as "<div " with a trailing space are rewritten; a bare "<div>" is
     * left as it is. The instruction must not be null.
     */
    public void setInstuction(String instruction) {
        // Replace <div> tags with <span> to keep the elements on the same line.
        final String s = instruction.replaceAll("<div ", " <span ")
                .replaceAll("</div>", "</span>");
        this.instruction = Html.fromHtml(s);
    }

    @Api
    public Spanned getInstruction() {
        return instruction;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Api
    public long getDuration() {
        return duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Api
    public int getDistance() {
        return distance;
    }

    /**
     * Each pair of neighbouring points becomes one segment, so 4 points give 3 segments and fewer
     * than 2 give none. New segments are appended, so a second call keeps the segments from the
     * first.
     */
    public void setPolyline(List<OutdoorPoint> polyline) {
        OutdoorPoint previousPoint = null;
        for (OutdoorPoint point : polyline) {
            if (previousPoint == null) {
                previousPoint = point;
            } else {
                OutdoorSegment segment = new OutdoorSegment(previousPoint, point);
                segments.add(segment);
                previousPoint = point;
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers show up in this segment.
     */
    public List<OutdoorSegment> getPolyline() {
        return segments;
    }
}
