/*
 * Outdoor content positioned by latitude and longitude, with a title, description and icon id. The
 * position field is transient, so the private writeObject and readObject hooks persist it by hand
 * as a presence flag followed by the two coordinates. Both hooks must keep that same order.
 */
package com.weltazo.wflibrary.content;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.google.android.gms.maps.model.LatLng;
import com.weltazo.wflibrary.api.Api;

@Api
public abstract class WFOutdoorContent implements WFSubContent
{
  private static final long serialVersionUID = -500561984269946214L;

  private transient LatLng location;
  private final String name;
  private final String description;
  private final int iconId;

  @Api
  public WFOutdoorContent(LatLng location, String name, String description)
  {
    // Icon id 0 is used when none is given.
    this(location, name, description, /*defaultIconId*/0);
  }

  @Api
  public WFOutdoorContent(LatLng location, String name, String description, int iconId)
  {
    this.location = location;
    this.name = name;
    this.description = description;
    this.iconId = iconId;
  }

  @Api
  @Override
  public String getTitle()
  {
    return name;
  }

  @Api
  @Override
  public String getDescription()
  {
    return description;
  }

  @Api
  public double getLatitude()
  {
    // Throws NullPointerException when the content was built with a null location or deserialized
    // without one.
    return location.latitude;
  }

  @Api
  public double getLongitude()
  {
    return location.longitude;
  }

  @Api
  public int getIconId()
  {
    return this.iconId;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    // The flag is written first so readObject knows whether two doubles follow; a null location
    // round-trips as null.
    out.writeBoolean(location != null);
    if (location != null)
    {
      out.writeDouble(location.latitude);
      out.writeDouble(location.longitude);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // Reads in the exact order writeObject wrote: flag, then latitude, then longitude.
    if (in.readBoolean())
    {
      double latitude = in.readDouble();
      double longitude = in.readDouble();
      location = new LatLng(latitude, longitude);
    }
  }

}
