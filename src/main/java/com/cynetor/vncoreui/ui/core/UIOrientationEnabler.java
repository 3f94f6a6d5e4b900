/*
 * Getter and setter pair for whether the UI allows orientation changes.
 */
package com.cynetor.vncoreui.ui.core;

public interface UIOrientationEnabler {

	boolean uiEnableOrientation();
	void uiEnableOrientation(boolean enabled);
}
