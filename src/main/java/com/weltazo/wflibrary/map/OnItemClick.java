/*
 * Callback that receives the sub-content item which was clicked.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.WFSubContent;

@Api
public interface OnItemClick {

	@Api
	public void click(WFSubContent w);

}
