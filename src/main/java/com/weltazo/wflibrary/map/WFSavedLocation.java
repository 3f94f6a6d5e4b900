package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.WFSubContent;

/**
 * An interface used to define geographically defined points on a map that the user can identify.
 * 
 * This interface extends the {@link WFSubContent}, so any object that has location based information can be
 * described as a point on the map.
 */
@Api
public interface WFSavedLocation extends WFSubContent {

}
