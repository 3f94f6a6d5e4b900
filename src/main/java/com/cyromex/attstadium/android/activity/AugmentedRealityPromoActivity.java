package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;

import com.cyromex.attstadium.android.R;

/**
 * The AR start screen shown from the stadium tours, with the promotional text.
 */
public class AugmentedRealityPromoActivity extends AugmentedRealityTutorialActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AugmentedRealityPromoActivity.class);
    }

    @Override
    protected int getMessage() {
        return R.string.augmented_reality_promo;
    }
}
