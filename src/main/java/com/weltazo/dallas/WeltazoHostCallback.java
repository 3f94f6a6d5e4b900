/*
 * Operations a host activity offers its fragments: showing a map fragment, switching the map Mode,
 * showing overlays and setting tags.
 */
package com.weltazo.dallas;

import android.support.v4.app.Fragment;

import com.weltazo.wflibrary.content.WFSubContent;

import java.util.ArrayList;
import java.util.List;

public interface WeltazoHostCallback {
    public enum Mode {
        None,
        StadiumMap,
        ParkingMap,
        FindNearMe,
        ShowAllOnMap,
        NearMe,
    }

    public void showMapFragment(Fragment frag);
    public void setMode(Mode mode);
    public void showOverlays(List<? extends WFSubContent> overlays);
    public StadiumMapFragment getMapFragment();
    public void setTags(ArrayList<String> tags);
}
