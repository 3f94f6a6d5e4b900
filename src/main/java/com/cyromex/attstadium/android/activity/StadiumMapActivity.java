/*
 * Shows a StadiumMapFragment for one Event under the stadium map title string. The Event travels
 * as an intent extra under the key "event": getStartIntent writes it, and onCreate reads it back
 * as a parcelable and hands it to the fragment's factory.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.StadiumMapFragment;
import com.cyromex.attstadium.android.io.api.models.Event;

public class StadiumMapActivity extends BaseActivity {
    public static Intent getStartIntent(Context context, Event event) {
        Intent intent = new Intent(context, StadiumMapActivity.class);
        // Written under "event", the same key onCreate reads with getParcelable; the two must stay
        // in step or the fragment receives null.
        intent.putExtra("event", event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle(R.string.stadium_map);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        StadiumMapFragment stadiumMapFragment = StadiumMapFragment
                .newInstance((Event)getIntent().getExtras().getParcelable("event"));
        // Uses replace, so any fragment already in fragment_container is swapped for the new map
        // fragment.
        fragmentTransaction.replace(R.id.fragment_container, stadiumMapFragment);
        fragmentTransaction.commit();

    }
}
