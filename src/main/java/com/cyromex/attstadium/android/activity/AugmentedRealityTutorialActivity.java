/*
 * Tutorial screen whose text comes from the overridable getMessage, so
 * AugmentedRealityPromoActivity reuses the same layout and start button with different wording.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.vuforia.AugmentedRealityActivity;

/**
 * Explains the augmented-reality feature; the start button opens the AR camera and closes this
 * screen.
 */
public class AugmentedRealityTutorialActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AugmentedRealityTutorialActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.fragment_tutorial);
        setTitle(R.string.augmented_reality);
        ((TextView) findViewById(R.id.tv_tutorial_text)).setText(getMessage());
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAnimationHelper.startActivity(AugmentedRealityTutorialActivity.this,
                        AugmentedRealityActivity.getStartIntent(AugmentedRealityTutorialActivity.this));
                // finish removes this screen from the back stack, so leaving the AR screen does
                // not return to the tutorial.
                finish();
            }
        });
    }

    /**
     * String resource shown as the tutorial text. The base class returns the tutorial string, and
     * AugmentedRealityPromoActivity returns the promo string.
     */
    protected int getMessage() {
        return R.string.augmented_reality_tutorial;
    }
}
