/*
 * Lets a view report whether it wants to be shown full screen.
 */
package com.cynetor.vncoreui.ui.core;

public interface OrientationClient {
	
	abstract public boolean getWantsFullScreen();
}
