/*
 * Hosts the tickets list in a plain fragment container. Callers build the launch intent with
 * getStartIntent, and onCreate sets the title and puts a new MyTicketsFragment into the container.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.MyTicketsFragment;

/**
 * The activity for displaying the user's tickets
 */
public class MyTicketsActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, MyTicketsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        setTitle("My Tickets");

        // Display the tickets fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MyTicketsFragment fragment = MyTicketsFragment.newInstance();
        // replace removes whatever fragment the container already holds before adding the new one.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
