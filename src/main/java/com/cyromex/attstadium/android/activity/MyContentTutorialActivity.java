/*
 * Shows the no_my_content layout and logs a locker analytics event whose screen parameter is the
 * tutorial string.
 */
package com.cyromex.attstadium.android.activity;

import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;

public class MyContentTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.no_my_content);
        
        // Event tracking for tutorial
        HashMap<String, String> params = new HashMap<String, String>();
        // Logged under the same locker event name as the gallery, with the screen parameter
        // telling the two apart.
        params.put(getString(R.string.analytics_screen), getString(R.string.analytics_tutorial));
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_locker), params);
    }
}
