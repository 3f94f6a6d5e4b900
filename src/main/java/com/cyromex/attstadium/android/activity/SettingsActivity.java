/*
 * Shows a SettingsFragment under the settings title string inside the shared single-container
 * layout.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle(R.string.settings);

        // Uses the framework android.app fragment manager rather than the support one the sibling
        // activities use, which matches SettingsFragment being held as an android.app.Fragment.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
