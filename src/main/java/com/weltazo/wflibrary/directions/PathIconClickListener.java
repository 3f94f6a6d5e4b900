package com.weltazo.wflibrary.directions;

import com.weltazo.wflibrary.content.CellEntity;

/**
 * Callbacks for taps on path icons and path lines.
 */
public interface PathIconClickListener {

    /**
     * This is called when the user clicks on an indoor portal icon
     * 
     * @param segment The segment that the icon is on
     * @param point The specific icon that was clicked
     */
    public void onIndoorPortalClick(IndoorSegment segment, IndoorPoint point);

    /**
     * This is called when the user clicks on an outdoor portal icon
     */
    public void onOutdoorPortalClick();
    
    /**
     * This is called when the user clicks on the final icon of a path.
     * 
     * @param cell The cell that the end of the path is on
     */
    public void onPathEndClick(CellEntity cell);
    
    /**
     * This is called when the user clicks on a path, rather than clicking
     * an icon. 
     * @param segment The segment that was clicked
     * @return True if the action requires the app to redraw the map, false otherwise
     */
    public boolean onPathClick(IndoorSegment segment);
    
    /**
     * A do-nothing listener for use instead of null. onPathClick returns false, so no redraw is
     * requested.
     */
    public static final PathIconClickListener NULL = new PathIconClickListener() {
        
        @Override
        public void onPathEndClick(CellEntity cell) {
        }
        
        @Override
        public boolean onPathClick(IndoorSegment segment) {
            return false;
        }
        
        @Override
        public void onOutdoorPortalClick() {
        }
        
        @Override
        public void onIndoorPortalClick(IndoorSegment segment, IndoorPoint point) {
        }
    };

}
