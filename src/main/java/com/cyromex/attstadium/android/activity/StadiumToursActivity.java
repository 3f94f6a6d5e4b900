/*
 * Shows a StadiumToursFragment under the fixed title "Stadium Tours", placed by a single fragment
 * transaction into the shared one-container layout also used by the other fragment-hosting
 * activities. getStartIntent only names this class as the target.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.StadiumToursFragment;
import com.cyromex.attstadium.android.io.api.models.Event;

public class StadiumToursActivity extends BaseActivity {
    public static Intent getStartIntent(Context context, Event event) {
        Intent intent = new Intent(context, StadiumToursActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle("Stadium Tours");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        StadiumToursFragment stadiumToursFragment = StadiumToursFragment.newInstance();
        // Uses replace rather than add, so any fragment already in fragment_container is swapped
        // for this one.
        fragmentTransaction.replace(R.id.fragment_container, stadiumToursFragment);
        fragmentTransaction.commit();
    }
}
