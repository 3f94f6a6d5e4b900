/*
 * Activities extending this show an Up arrow in the support action bar and handle it as the back
 * key, so Up returns to the previous screen in the back stack.
 */
package com.cyromex.attstadium.android.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the action bar's Up button goes back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Screens whose theme has no action bar get null here and skip the Up arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the item as handled; any other item goes to the default
            // handling.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
