/*
 * Contract for a form's host: it supplies the shared form data as a Bundle, is told which
 * FormPage's data changed, and moves the form on to the next step.
 */
package com.cyromex.attstadium.android.utils.forms;

import android.os.Bundle;

public interface FormCallback {

    Bundle getFormData();

    void onDataChanged(FormPage fragment);

    void clickNext();
}
