package com.weltazo.dallas.utils;

/**
 * Implemented by fragments that want the chance to consume a back press.
 */
public interface OnBackPressedWF {

    /**
     * Called when the back button is pressed
     * @return false : if the Fragment doesn't want to handle the onBackPressed event, true if it does
     */
    boolean onBackPressed();
}
