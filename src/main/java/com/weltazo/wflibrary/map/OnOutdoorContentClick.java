/*
 * Callback for clicks on outdoor map content items, with a do-nothing default.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.WFOutdoorContent;

@Api
public interface OnOutdoorContentClick {
	
	/**
	 * Shared no-op instance, usable where a listener is required but nothing should happen.
	 */
	OnOutdoorContentClick NULL = new OnOutdoorContentClick() {
		@Override
		public void onOutdoorContentClicked(WFOutdoorContent item) {

		}
	};
	
	@Api
	public void onOutdoorContentClicked(WFOutdoorContent item);
	
}
