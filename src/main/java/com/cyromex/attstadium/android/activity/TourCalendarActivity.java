/*
 * Shows a TourCalendarFragment in the shared fragment-container layout.
 */
package com.cyromex.attstadium.android.activity;

import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.TourCalendarFragment;

public class TourCalendarActivity extends BaseActivity {

	@Override
	protected void onCreate (final Bundle savedInstance){
		super.onCreate(savedInstance);
		
		setContentView(R.layout.activity_fragment_container);
		
		
		final TourCalendarFragment fragment = TourCalendarFragment.newInstance();

		// Calls replace on every create, restores included, so a restored fragment is swapped for
		// a new instance rather than doubled.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
}
