/*
 * Launches a screen titled "Plan & Purchase" whose whole content is a PlanningYourVisitFragment
 * placed into the shared single-container layout.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.PlanningYourVisitFragment;

public class PlanningYourVisitActivity extends VNBaseActivity {
    /**
     * Adds no extras, so the fragment is built without input from the caller.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, PlanningYourVisitActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle("Plan & Purchase");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PlanningYourVisitFragment planningYourVisitFragment = PlanningYourVisitFragment.newInstance();
        // Uses replace rather than add, so whatever is already in fragment_container is swapped
        // for this new fragment and only one copy shows.
        fragmentTransaction.replace(R.id.fragment_container, planningYourVisitFragment);
        fragmentTransaction.commit();
    }
}
