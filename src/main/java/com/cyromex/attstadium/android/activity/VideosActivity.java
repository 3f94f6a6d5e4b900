/*
 * Hosts VideosFragment in the shared fragment container layout and inherits the panel and feature
 * shortcuts of VNBaseActivity; getStartIntent builds the intent that opens it.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.VideosFragment;

public class VideosActivity extends VNBaseActivity {

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, VideosActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);
        setTitle("VIDEO");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        VideosFragment fragment = VideosFragment.newInstance();
        // replace rather than add, so the container ends up holding only this fragment.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
