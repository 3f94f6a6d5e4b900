/*
 * Maps a facility tag to a drawable by comparing the tag's name, exactly and case-sensitively,
 * against nine fixed names in turn. Any other name, including a different spelling, gets the
 * generic info marker.
 */
package com.weltazo.dallas.utils;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.content.WFTag;

public class TagToIcon {

	public static int tagToIcon(final WFTag tag){
		return tag.getName().equals("ATM") ? R.drawable.ic_atm : 
			tag.getName().equals("Bars & Lounges") ? R.drawable.ic_bar : 
				tag.getName().equals("Family Restrooms") ? R.drawable.ic_family : 
					tag.getName().equals("First Aid") ? R.drawable.ic_firstaid :
						tag.getName().equals("Food & Drinks") ? R.drawable.ic_concess :
							tag.getName().equals("Guest Services") ? R.drawable.ic_guest :
								tag.getName().equals("Men's Restrooms") ? R.drawable.ic_mens :
									tag.getName().equals("Merchandise") ? R.drawable.ic_merch :
										tag.getName().equals("Women's Restrooms") ? R.drawable.ic_womens :
											R.drawable.ic_marker_info;
	}
}
