package com.weltazo.dallas.userprofile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltazo.dallas.R;

/**
 * An activity that shows a list of available sections of a stadium
 * from which the user can choose their section.
 */
public class SectionsListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sections_list_activity);
		SectionsListFragment fragment = new SectionsListFragment();
		// The launching intent's extras become the fragment's arguments. The fragment reads the
		// preselected section from them.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
		    .beginTransaction()
		    .replace(R.id.sections_list_container, fragment)
		    .commit();
	}
	
}
