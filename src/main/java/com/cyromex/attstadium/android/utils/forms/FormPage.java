/*
 * Contract for a single form page: it reports whether its input is complete and gives a message
 * about it.
 */
package com.cyromex.attstadium.android.utils.forms;

public interface FormPage {
    boolean isCompleted();
    String getMessage();
}
