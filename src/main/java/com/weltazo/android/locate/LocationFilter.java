package com.weltazo.android.locate;

import com.weltazo.wflibrary.common.Disposable;

/**
 * <p>
 * A Filter for a locator. This class is given an location and should clean it
 * up in some fashion.
 * </p>
 * 
 * <p>
 * An example of a use of this could be if you have a list of previous values
 * and the are some hueristic method you want to use to clean up those values you can use a Filter
 * to store that list.
 * </p>
 * 
 * 
 */
public interface LocationFilter extends Disposable {

	/**
	 * A method to perform filtering on this location. This should return the
	 * filtered location.
	 * 
	 * @param next
	 * @return
	 */
	LocationEntity filter(LocationEntity next);
}
