/*
 * Shows a ReportIncidentFragment under the title "Contact Security", placed by one fragment
 * transaction into the shared single-container layout.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.ReportIncidentFragment;

public class ReportIncidentActivity extends BaseActivity {

    /**
     * No extras are set, so the fragment's newInstance takes no arguments from the caller.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, ReportIncidentActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle("Contact Security");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ReportIncidentFragment reportIncidentFragment = ReportIncidentFragment.newInstance();
        // Uses replace, so any fragment already in fragment_container is swapped for this one.
        fragmentTransaction.replace(R.id.fragment_container, reportIncidentFragment);
        fragmentTransaction.commit();
    }
}
