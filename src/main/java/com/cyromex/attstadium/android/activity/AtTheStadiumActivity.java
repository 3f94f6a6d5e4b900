/*
 * Screen that puts an AtTheStadiumFragment, created with a null argument, into the shared fragment
 * container layout under the at-the-stadium title.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.AtTheStadiumFragment;

/**
 * Hosts AtTheStadiumFragment in the shared fragment container layout; the fragment's map, seat and
 * parking-spot buttons call this activity's VNBaseActivity features.
 */
public class AtTheStadiumActivity extends VNBaseActivity {
    /**
     * Builds an explicit intent with no extras, and the caller starts it.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, AtTheStadiumActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle(R.string.item_at_the_stadium);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, and replacing it again would throw away its saved state.
        if (savedInstance == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, AtTheStadiumFragment.newInstance(null));
            fragmentTransaction.commit();
        }
    }
}
