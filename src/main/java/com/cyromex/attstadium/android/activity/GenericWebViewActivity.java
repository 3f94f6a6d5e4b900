/*
 * Hosts a web view fragment that opens an optional starting URL, and lets that fragment consume
 * back presses before the activity closes.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.GenericWebViewFragment;

public class GenericWebViewActivity extends BaseActivity {

    private GenericWebViewFragment mFragment;

    /**
     * Returns intent for {@link GenericWebViewActivity} with its start up url.
     */
    public static Intent getStartIntent(Context context, String initialUrl) {
        Intent intent = new Intent(context, GenericWebViewActivity.class);
        // A null URL leaves the extra out; getStringExtra then returns null, so the fragment
        // receives null.
        if (initialUrl != null) {
            intent.putExtra("url", initialUrl);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);

        String url = getIntent().getStringExtra("url");
        mFragment = GenericWebViewFragment.getInstance(url);

        // Uses the support fragment manager, so the fragment here is a support-library fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Give the fragment a chance to handle the back key first.
        if (mFragment != null && !mFragment.handleBackKey()) {
            super.onBackPressed();
        }
    }

}
