/*
 * Outdoor path with a fixed name that records the start point of the first segment passed to
 * addSegment, which getOrigin returns.
 */
package com.weltazo.dallas.content;

import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPoint;
import com.weltazo.wflibrary.directions.OutdoorSegment;

import java.util.List;

/**
* A named outdoor path which remembers the start point of its first segment.
*/
public class StadiumRoutePath extends OutdoorPath {
    private final String name;
    private OutdoorPoint origin;
    
    public StadiumRoutePath(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Without a recorded origin, reads the first segment from getSegments, and returns null when
     * there are none.
     */
    public OutdoorPoint getOrigin()
    {
        OutdoorPoint origin;
        if (this.origin != null)
        {
            origin = this.origin;
        }
        else
        {
            List<OutdoorSegment> segments = getSegments();
            origin = segments.isEmpty() ? null : segments.get(0).getStartPoint();
        }
        return origin;
    }
    
    @Override
    public void addSegment(OutdoorSegment segment)
    {
        // Only the first segment with a non-null start sets origin; later segments leave it
        // unchanged.
        if (origin == null)
        {
            origin = segment.getStartPoint();
        }
        super.addSegment(segment);
    }
}
