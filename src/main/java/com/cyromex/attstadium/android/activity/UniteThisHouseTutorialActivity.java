/*
 * Shows the tutorial fragment and logs an analytics event each time the activity is created. The
 * fragment calls onStartClicked when the user starts. The activity then stores a done flag in
 * private shared preferences, opens FanZoneUniteThisHouseActivity and finishes. Because it has
 * finished, Back from the next screen does not return to the tutorial.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.UniteThisHouseTutorialFragment;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;

public class UniteThisHouseTutorialActivity extends BaseActivity implements UniteThisHouseTutorialFragment.UniteThisHouseTutorialFragmentCallback
{
	private static final String PREFS = "prefs_new_way_to_cheer";
	private static final String PREFS_TUTORIAL_DONE = "tutorial_done";
    
	/**
	 * Intent launcher for the Activity.
	 * 
	 * @param context The context in which you are working
	 * @return The intent to start this Activity
	 */
	public static Intent getStartIntent(final Context context)
	{
		final Intent intent = new Intent(context, UniteThisHouseTutorialActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		HashMap<String, String> params = new HashMap<>();
		// Logged with no savedInstance check, so a rotation or other re-create records the event
		// again.
		params.put(getString(R.string.analytics_screen), getString(R.string.analytics_tutorial));
		PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_uth), params);
		setContentView(R.layout.activity_fragment_container);
		setTitle(R.string.new_way_to_cheer_generic);

		Fragment f = UniteThisHouseTutorialFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
	}

	private void setTutorialDone()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_TUTORIAL_DONE, true);
		// commit writes to storage before it returns, so the flag is saved before the next
		// activity is started; apply would write in the background.
		editor.commit();
	}
	
	@Override
	public void onStartClicked()
	{
		setTutorialDone();
		ActivityAnimationHelper.startActivity(this, FanZoneUniteThisHouseActivity.getStartIntent(this));
		finish();
    }
}
