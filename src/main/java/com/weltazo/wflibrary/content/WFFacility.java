package com.weltazo.wflibrary.content;

import android.content.Context;
import android.graphics.Point;

import com.weltazo.wflibrary.api.Api;

@Api
public interface WFFacility extends WFSubContent
{

  /**
   * Coordinate of the facility within the map.
   * @return The coordinate of the location within the map which contains it.
   */
  @Api
  Point getCoordinates();

  /**
   * The url containing information about the facility
   * @return the facility url
   */
  @Api
  public String getFacilityUrl();

  /**
   * @return the user defined image url which is typically the logo of the 
   * facility or the poster.
   */
  @Api
  public String getLogoUrl();

  /**
   * Some facilities may have a phone number attached.
   * @return The phone number attached to the facility
   */
  @Api
  public String getPhoneNumber();

  /**
   * Computes and stores the path distance from the given start cell to the facility.
   * @param context
   * @param startCellId
   * @return the updated distance
   */
  @Api
  public float updateDistance(Context context, long startCellId);

  /**
   * Returns the distance stored by the last updateDistance or setDistance; it does no path search
   * itself.
   */
  @Api
  public float getLastDistance();

  @Api
  public int getFloorNumber();

  /**
   * Stores a distance without computing a path.
   */
  @Api
  public void setDistance(float distance);

  @Api
  public void setLogoUrl(String logoUrl);
}
