/*
 * Package-private callback for pinch-zoom factor and focus center.
 */
package com.weltazo.wflibrary.map;

interface OnZoomListenerWF {

	void onZoom(float factor, float centerX, float centerY);
}
