/*
 * Declares one no-argument cleanUp method for implementers to provide.
 */
package com.weltazo.dallas;

public interface CleanUpWeltazo {
	public void cleanUp();
}
