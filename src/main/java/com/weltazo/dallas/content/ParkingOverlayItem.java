/*
 * Outdoor map pin for a parking lot; its nested comparator orders lots by the number or letter
 * after "Lot ", else by plain title.
 */
package com.weltazo.dallas.content;

import com.google.android.gms.maps.model.LatLng;
import com.weltazo.wflibrary.common.StringUtils;
import com.weltazo.wflibrary.content.WFOutdoorContent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* This class represents a pin which is shown on the map.
*/
public class ParkingOverlayItem extends WFOutdoorContent {
    private static final long serialVersionUID = -1600407721067635194L;
    public ParkingOverlayItem(LatLng point, String title, String description, int iconId) {
        super(point, title, description, iconId);
    }
    @Override
    public String getDescriptionUrl() {
        return null;
    }
    /**
     * Both titles must match PATTERN to compare by lot word; otherwise the whole titles are
     * compared as strings.
     */
    public static class Comparator implements java.util.Comparator<ParkingOverlayItem>
    {
        /**
         * Group 1 is a run of digits or at most one capital letter: "Lot 12 East" gives "12", "Lot
         * Blue" gives "B", "Lot x" gives an empty string.
         */
        private final static Pattern PATTERN = Pattern.compile("^Lot (\\d+|[A-Z]?).*$");

        @Override
        public int compare(ParkingOverlayItem lhs, ParkingOverlayItem rhs) {
            String r = rhs.getTitle();
            String l = lhs.getTitle();
            Matcher rMatcher = PATTERN.matcher(r);
            if (rMatcher.matches())
            {
                Matcher lMatcher = PATTERN.matcher(l);
                if (lMatcher.matches())
                {
                    String rWord = rMatcher.group(1);
                    String lWord = lMatcher.group(1);
                    // Numbers compare as integers, so "Lot 9" sorts before "Lot 10", which string
                    // order would reverse; a number against a letter, like "3" and "A", uses
                    // string order.
                    if (StringUtils.isInteger(rWord) && StringUtils.isInteger(lWord))
                    {
                            Integer numberL = Integer.parseInt(lWord);
                            Integer numberR = Integer.parseInt(rWord);
                             return numberL.compareTo(numberR);
                    }
                    return lWord.compareTo(rWord);
                }
            }
            return l.compareTo(r);
        }
        
    }
    /**
     * Each parking item reports cell id 0 and id 0.
     */
    @Override
    public long getCellId() {
        return 0;
    }
    @Override
    public long getId() {
        return 0;
    }

}
