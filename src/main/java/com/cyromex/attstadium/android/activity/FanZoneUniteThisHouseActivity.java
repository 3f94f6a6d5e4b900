/*
 * Shows one fragment, created with no arguments, in the shared fragment container under a fixed
 * title; the start intent carries no extras.
 */
package com.cyromex.attstadium.android.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.FanzoneUniteThisHouseFragment;

public class FanZoneUniteThisHouseActivity extends BaseActivity {

    /**
     * Returns intent for {@link FanZoneUniteThisHouseActivity}
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, FanZoneUniteThisHouseActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);

        setTitle(R.string.new_way_to_cheer_cowboys);

        // Runs on every creation, including recreation, and replace swaps any restored fragment in
        // the container for a new instance.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        FanzoneUniteThisHouseFragment fragment = new FanzoneUniteThisHouseFragment();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
