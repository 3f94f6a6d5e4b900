package com.cyromex.attstadium.android.utils;

import android.text.TextWatcher;

/**
 * Empty defaults so each field watcher only overrides afterTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
