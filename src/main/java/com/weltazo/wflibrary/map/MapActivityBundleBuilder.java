package com.weltazo.wflibrary.map;

import android.os.Bundle;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.main.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is used to create and initialize a <code>Bundle</code> object to
 * be passed to the <code>MapActivity</code> when it is started. <code>Bundle
 * </code> will contain the following information:
 * <ul>
 * <li>which map should be shown</li>
 * <li>which destination to navigate to</li>
 * </ul>
 * 
 * 
 */
@Api
public final class MapActivityBundleBuilder {
	private static final String LOG_TAG;
	static {
		LOG_TAG = MapActivityBundleBuilder.class.getSimpleName();
	}

	/**
	 * Package.toString() adds a "package " prefix, so the key reads "package
	 * com.weltazo.wflibrary.map.Map". These fields are non-final, so readers must use them rather
	 * than literals.
	 */
	@Api
	public static String EXTRA_MAP = MapActivityBundleBuilder.class
			.getPackage() + ".Map";

	/**
	 * Extra used to specify the Location to navigate to. The value of the extra
	 * is a serializable wfFacility object
	 */
	public static String EXTRA_PATH_DESTINATION = MapActivityBundleBuilder.class
			.getPackage() + ".PathDestination";

	/**
	 * The map to show initially. The default is the current map (i.e. the map
	 * where the user currently is)
	 */
	private WFMapEntity mapToShow = null;

	/**
	 * The facility to set
	 */
	private WFFacility facilityToShow = null;

	public MapActivityBundleBuilder() {
	}

	/**
	 * @return A list containing all the maps in the current venue
	 */
	public List<WFMapEntity> getAvailableMaps() {
		// The double cast through the raw List changes the element type without copying, and is
		// unchecked.
		return (List<WFMapEntity>) (List) Database.getAllMapsInVenue(Globals.VENUE_ID);
	}

	/**
	 * @return The current map (i.e. the map where the user currently is)
	 */
	@Api
	public WFMapEntity getCurrentMap() {
		return Database.getMap(Globals.MAP_ID);
	}

	/**
	 * @return The current building (i.e. the building where the user currently
	 *         is)
	 */
	public WFBuilding getCurrentBuilding() {
		return Database.getBuilding(Globals.BUILDING_ID);
	}

	/**
	 * Sets the map to show
	 * 
	 * @param map
	 *            the map to set
	 */
	@Api
	public void setMap(final WFMapEntity map) {
		mapToShow = map;
	}

	/**
	 * @param map
	 *            the map to get the facilities from
	 * @return A list containing all the facilities in the given map
	 */
	public List<WFFacility> getListOfFacilities(final WFMapEntity map) {
		// Throws ClassCastException for any WFMapEntity that is not a MapEntity.
		final MapEntity mapToGetFacilitiesFrom = (MapEntity) map;
		final List<WFFacility> facilities = new ArrayList<WFFacility>();
		for (final FacilityEntity facility : Database.getFacilitiesIn(
				Database.Granularity.MAP, mapToGetFacilitiesFrom.getId())) {
			facilities.add(facility);
		}
		return facilities;
	}

	/**
	 * @return A list containing all the buildings in the current venue
	 */
	public List<WFBuilding> getListOfBuildings() {
		return (List<WFBuilding>) (List) Database.getAllBuildingsInVenue(Globals.VENUE_ID);
	}

	/** @return A Bundle containing all extras */
	@Api
	public Bundle build() {
		final Bundle result = new Bundle();

		// if no map is set from external by calling the setMap method,
		// the current map is set
		if (mapToShow == null) {
			// A MAP_ID of 0 means there is no current map, and MapEntity.NULL is used instead. The
			// choice is stored, so later build() calls reuse it.
			if (Globals.MAP_ID == 0) {
				mapToShow = MapEntity.NULL;
			} else {
				mapToShow = getCurrentMap();
			}
		}

		result.putSerializable(EXTRA_MAP, mapToShow);

		// The extra is omitted entirely when no facility is set.
		if (facilityToShow != null)
			result.putSerializable(EXTRA_PATH_DESTINATION, facilityToShow);

		return result;
	}
}
