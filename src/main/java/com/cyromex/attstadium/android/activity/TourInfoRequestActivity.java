/*
 * Hosts a TourInfoRequestFragment under the request-form title; it takes no extras, so
 * getStartIntent only names the class.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.TourInfoRequestFragment;

public class TourInfoRequestActivity extends BaseActivity
{
    /**
     * Intent launcher for the Activity.
     * 
     * @param context The context in which you are working
     * @return The intent to start this Activity
     */
    public static Intent getStartIntent(final Context context)
    {
        final Intent intent = new Intent(context, TourInfoRequestActivity.class);
        return intent;
    }
    
    @Override
    protected void onCreate (final Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        
        setContentView(R.layout.activity_fragment_container);
        
        setTitle(R.string.request_form);
        
        // Using replace rather than add means a restored activity ends up with one new fragment in
        // the container instead of two stacked copies.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final TourInfoRequestFragment fragment = TourInfoRequestFragment.newInstance();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
