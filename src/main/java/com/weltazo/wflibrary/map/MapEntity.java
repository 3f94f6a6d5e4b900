package com.weltazo.wflibrary.map;

import java.io.Serializable;

/**
 * Implementation of {@link WFMapEntity}. Represents information about a Map.
 * Contains additional information about the relation to the outdoor map.
 * 
 * 
 */

public final class MapEntity implements WFMapEntity, Serializable {
	/**
	 * Instances travel in Bundles through putSerializable, so changing this breaks reading
	 * entities serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private static final String LOG_TAG = MapEntity.class.getSimpleName();

	private long venueId;

	private long buildingId;

	private long mapId;

	private int width;
	private int height;

	private String name;

	private int floorNumber;

	private float scalingFactor;

	/**
	 * Integer.MIN_VALUE marks the floor number as unset.
	 */
	MapEntity() {
		super();
		this.floorNumber = Integer.MIN_VALUE;
	}

	/**
	 * build() returns a copy, so later Builder setters do not change entities already built.
	 */
	private MapEntity(MapEntity e) {
		super();
		this.venueId = e.venueId;
		this.buildingId = e.buildingId;
		this.mapId = e.mapId;
		this.width = e.width;
		this.height = e.height;
		this.name = e.name;
		this.floorNumber = e.floorNumber;
		this.scalingFactor = e.scalingFactor;
	}

	/**
	 * The id of the venue that contains this map
	 */
	public long getVenueId() {
		return venueId;
	}

	/**
	 * The id of the building that contains this map
	 */
	public long getBuildingId() {
		return buildingId;
	}

	/**
	 * The id of this map
	 */
	public long getId() {
		return mapId;
	}

	/**
	 * The width of this map
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * The height of this map
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * The scaling factor of this map
	 */
	public float getScalingFactor() {
		return scalingFactor;
	}

	/**
	 * The name of this map
	 */
	public String getName() {
		return name;
	}

	/**
	 * The floor number of this map
	 */
	public int getFloorNumber() {
		return floorNumber;
	}

	/**
	 * A mapId of 0 is outdoor and a positive id is indoor. The builder default of -1 is neither.
	 */
	public boolean isOutdoor() {
		return mapId == 0;
	}

	public boolean isIndoor() {
		return mapId > 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses mapId alone, and all other fields are ignored.
		boolean result = true;
		if (obj != this) {
			if (!(obj instanceof MapEntity)) {
				result = false;
			} else {
				final MapEntity otherMap = (MapEntity) obj;
				if (mapId != otherMap.mapId) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The long id is truncated to int, so ids differing by 2^32 share a hash; equals still
		// tells them apart.
		return (int) mapId;
	}

	@Override
	public String toString() {
		String toString = "";
		toString += "name: " + name;
		toString += "\n" + "floorNumber: " + floorNumber;
		toString += "\n" + "mapId: " + mapId;
		toString += "\n" + "buildingId: " + buildingId;
		toString += "\n" + "venueId: " + venueId;
		return toString;
	}

	/* =============================- BUILDER PATTERN -============================- */

	public static class Builder {
		MapEntity map = new MapEntity();

		/**
		 * scalingFactor is not set here and stays 0 unless setScalingFactor is called.
		 */
		public Builder() {
			map.venueId = -1;
			map.buildingId = -1;
			map.mapId = -1;
			map.width = 0;
			map.height = 0;
			map.name = "";
			map.floorNumber = Integer.MIN_VALUE;
		}

		public MapEntity build() {
			return new MapEntity(map);
		}

		public Builder setVenueId(long venueId) {
			map.venueId = venueId;
			return this;
		}

		public Builder setBuildingId(long buildingId) {
			map.buildingId = buildingId;
			return this;
		}

		public Builder setMapId(long mapId) {
			map.mapId = mapId;
			return this;
		}

		public Builder setWidth(int width) {
			map.width = width;
			return this;
		}

		public Builder setHeight(int height) {
			map.height = height;
			return this;
		}

		public Builder setName(String name) {
			map.name = name;
			return this;
		}

		public Builder setFloorNumber(int floorNumber) {
			map.floorNumber = floorNumber;
			return this;
		}

		public Builder setScalingFactor(float scalingFactor) {
			map.scalingFactor = scalingFactor;
			return this;
		}

	}
}
