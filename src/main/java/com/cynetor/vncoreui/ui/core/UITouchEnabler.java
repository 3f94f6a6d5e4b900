/*
 * Getter and setter pair for whether the UI accepts touch input.
 */
package com.cynetor.vncoreui.ui.core;

public interface UITouchEnabler {

	boolean uiEnableTouch();
	void uiEnableTouch(boolean enabled);
}
