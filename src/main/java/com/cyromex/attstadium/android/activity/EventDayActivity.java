/*
 * Shows the event day schedule by hosting an EventDayFragment in the shared fragment container
 * layout; callers open it with the intent from getStartIntent.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.EventDayFragment;

public class EventDayActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, EventDayActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        setTitle("Event day schedule");

        // Replace rather than add swaps out whatever the container already holds, including a
        // fragment restored after recreation, so only the new fragment remains.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        EventDayFragment fragment = new EventDayFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
