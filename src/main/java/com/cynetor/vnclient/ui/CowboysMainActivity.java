/*
 * Captures the launching intent's "action" extra before the base setup runs; CowboysMainPanel
 * reads this field to pick its home panel.
 */
package com.cynetor.vnclient.ui;

import android.os.Bundle;

import com.cynetor.vnshared.ui.MainActivity;

public class CowboysMainActivity extends MainActivity {
    String action = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        action = getIntent().getStringExtra("action");
        super.onCreate(savedInstanceState);
    }
}
