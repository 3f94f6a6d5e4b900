/*
 * Declares the operations a map view offers: picking which map to browse, saving and restoring the
 * current view, following the user's location, toggling eyeshot icons, setting sub-content
 * overlays and reporting the current building.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.WFSubContent;

import java.util.List;

public interface WFMap {
    void browseMap(WFMapEntity mapEntity);

    WFMapEntity getCurrentMap();

    void saveCurrentView();

    void restoreSavedView();

    void startFollowingUser();
    void stopFollowingUser();
    boolean isFollowingUser();

    List<EyeshotItem> getAllEyeshotIconsOnMap();

    void enableEyeshots();

    void disableEyeshots();

    void setOverLays(List<? extends WFSubContent> subContents);

    void gotoUserLocation();
    WFBuilding getCurrentBuilding();
}
