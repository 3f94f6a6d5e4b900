/*
 * A parcelable item tied to a cell that exposes its facility.
 */
package com.weltazo.wflibrary.content;

import android.os.Parcelable;

import com.weltazo.wflibrary.api.Api;

@Api
public interface WFItem extends Parcelable
{
  public long getCellId();
  
  @Api
  public WFFacility getFacility();
}
