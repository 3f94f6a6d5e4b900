package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * Told when following the user's location starts and when it stops.
 */
@Api
public interface OnUserFollowListener {
	
	/**
	 * Called when user follow gets triggered
	 */
	@Api
	public void onUserFollowStarted();
	
	/**
	 * Called when user follow is stopped
	 */
	@Api
	public void onUserFollowTerminated();
}
