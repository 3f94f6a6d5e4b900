/*
 * Static facade that forwards queries for facilities, tags, maps and saved locations to the
 * database layer. Returned entity lists are widened to their public interface types by an
 * unchecked cast through List<?>. Methods taking interface arguments cast them back to the
 * concrete entity classes, so any other implementation fails with ClassCastException.
 */
package com.weltazo.wflibrary.content;

import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.database.TagQueries;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.SavedLocation;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.map.WFSavedLocation;

import java.util.List;

@Api
public class WFContentProvider
{
  /**
   * Private, so the class is used only through its static methods.
   */
  private WFContentProvider()
  {

  }

  @Api
  public static List<WFFacility> getFaciltiesInMap(WFMapEntity map)
  {
    // The map must be a MapEntity, which supplies the id for the map-level query.
    MapEntity newMap = (MapEntity) map;
    // The double cast reuses the list returned by the database layer rather than copying it.
    return (List<WFFacility>) (List<?>) Database.getFacilitiesIn(Database.Granularity.MAP, newMap.getId());
  }

  @Api
  public static List<WFFacility> getFaciltiesInVenue()
  {
    // Venue-wide query scoped by Globals.VENUE_ID.
    return (List<WFFacility>) (List<?>) Database.getFacilitiesIn(Database.Granularity.VENUE, Globals.VENUE_ID);
  }

  @Api
  public static List<WFSavedLocation> getAllSavedLocations()
  {
    return (List<WFSavedLocation>) (List<?>) Database.getAllSavedLocations();
  }

  @Api
  public static WFSavedLocation getSavedLocation(String name)
  {
    return Database.getSavedLocation(name);
  }

  @Api
  public static void saveLocation(String name)
  {
    LocationEntity location = ServiceProvider.getLocationProvider().getLastResult();
    // The map, cell and coordinates come from the location provider's last result, saved under the
    // current venue with -1 passed as the second argument.
    Database.insertSavedLocation(Globals.VENUE_ID, -1L, location.mapId, location.cellId, location.xCoordinate,
        location.yCoordinate, name);
  }

  @Api
  public static List<WFTag> getAllTags()
  {
    return (List<WFTag>) (List<?>) TagQueries.getAllTags();
  }

  @Api
  public static List<WFFacility> getAllFacilitiesWithTag(WFTag tag)
  {
    return (List<WFFacility>) (List<?>) Database.getAllFacilitiesWithTag((TagEntity) tag);
  }

  @Api
  public static List<WFFacility> getAllFacilitiesWithTagsLike(List<String> tags)
  {
    return (List<WFFacility>) (List<?>) Database.getAllFacilitiesWithTagsLike(tags);
  }

  @Api
  public static boolean deleteSavedLocation(WFSavedLocation savedLocation)
  {
    // The location must be a SavedLocation, the concrete class the database layer deletes.
    return Database.deletedSavedLocation((SavedLocation) savedLocation);
  }

  @Api
  public static WFMapEntity getMapWithFloor(int floor)
  {
    return Database.getMapWithFloorNumber(floor);
  }

  @Api
  public static WFMapEntity getMap(long mapId)
  {
    return Database.getMap(mapId);
  }

  @Api
  public static List<WFTag> getTagsFor(WFFacility facility)
  {
    return (List<WFTag>) (List<?>) Database.getTagsFor((FacilityEntity) facility);
  }

  @Api
  public static WFTag getTagWithName(String tagName)
  {
    return Database.getTagWithName(tagName);
  }
}
