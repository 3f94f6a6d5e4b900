/*
 * Shows driving and parking details for one event. getStartIntent stores the Event under the
 * "event" extra, and onCreate passes it to a DrivingAndParkingFragment placed in the single
 * container.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.DrivingAndParkingFragment;
import com.cyromex.attstadium.android.io.api.models.Event;

public class DrivingAndParkingActivity extends BaseActivity {

    public static Intent getStartIntent(Context context, Event event) {
        Intent intent = new Intent(context, DrivingAndParkingActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        setTitle(R.string.driving_parking);

        // Runs on every creation, including recreation, and replaces the container with a fresh
        // fragment each time. The intent must carry extras, because getExtras() is dereferenced
        // directly.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        DrivingAndParkingFragment fragment = DrivingAndParkingFragment.newInstance(getIntent()
                .getExtras().<Event>getParcelable("event"));

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
