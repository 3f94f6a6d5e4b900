/*
 * Lists upcoming events by placing an UpcomingEventListFragment, built through its newInstance
 * factory, in the shared fragment container under the title "Events".
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.UpcomingEventListFragment;
import com.cyromex.attstadium.android.io.api.models.Event;

public class EventsActivity extends BaseActivity {

    public static Intent getStartIntent(Context context, Event event) {
        Intent intent = new Intent(context, EventsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        setTitle("Events");

        // Replace discards any fragment the container already holds, including one restored after
        // the activity is recreated, so the container ends up with only the new list fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        UpcomingEventListFragment fragment = UpcomingEventListFragment.newInstance();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

}
