/*
 * Shows the locker gallery screen, titled "LOCKER" in the support action bar, and logs a locker
 * analytics event with a screen parameter.
 */
package com.cyromex.attstadium.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.cyromex.attstadium.android.R;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;

public class MyContentGalleryActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

        setContentView(R.layout.activity_my_content_gallery);
        
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("LOCKER");

        // Event tracking for gallery
        HashMap<String, String> params = new HashMap<String, String>();
        // The screen value reuses the locker event name string, so the event and the screen carry
        // the same label.
        params.put(getString(R.string.analytics_screen), getString(R.string.analytics_event_locker));
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_locker), params);
	}
	

}
