/*
 * Holds an outdoor route as a list of Google-style segments, with a name and names for its two
 * ends. Segments are added only through addGoogleSegment, because addSegment always throws.
 * getSegments flattens each segment's polyline into one new list of OutdoorSegment, in order.
 * getCost sums the segment distances.
 */
package com.weltazo.wflibrary.directions;

import com.weltazo.wflibrary.api.Api;

import java.util.ArrayList;
import java.util.List;

@Api
public class GoogleOutdoorPath extends OutdoorPath {
	
	private final long id;
	private final String name;
	private final List<GoogleOutdoorSegment> segments = new ArrayList<>();
	private final String startName;
	private final String endName;
	
	public GoogleOutdoorPath(String name, String startName,
									String endName) {
		// Uses the creation time in milliseconds, so two paths made in the same millisecond share
		// an id.
		this.id = System.currentTimeMillis();
		this.name = name;
		this.startName = startName;
		this.endName = endName;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getStartPointName() {
		return this.startName;
	}

	public String getEndPointName() {
		return this.endName;
	}
	
	public void addGoogleSegment(GoogleOutdoorSegment segment){
		this.segments.add(segment);
	}

	@Api
	public List<GoogleOutdoorSegment> getGoogleSegments(){
		// Returns the internal list itself, so changes made by callers change this path.
		return this.segments;
	}
	
	@Override
	public void addSegment(OutdoorSegment segment) {
		throw new IllegalStateException("Method is not supported. Use addGoogleSegment instead.");		
	}

	@Override
	public List<OutdoorSegment> getSegments() {
		// A new list is built on each call, so changes to it do not affect the stored segments.
		List<OutdoorSegment> result = new ArrayList<>();
		List<GoogleOutdoorSegment> segments = getGoogleSegments();
		for(GoogleOutdoorSegment segment: segments){
			result.addAll(segment.getPolyline());
		}		
		return result;
	}

	public int getCost() {
		int cost = 0;
		for(GoogleOutdoorSegment segment: this.segments){
			cost += segment.getDistance();
		}
		return cost;
	}
}
