/*
 * Shows a TourDetailFragment for a tour id passed in the start intent, and offers a menu action
 * that opens the tour info request form. The id travels as an int under the "tourName" extra key,
 * which both getStartIntent and onCreate use.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.TourDetailFragment;

public class TourDetailActivity extends BaseActivity
{
    /**
     * Copied from the intent in onCreate, and 0 when the extra is absent.
     */
    private int mTourId;

    public static Intent getStartIntent(final Context context, int tourId)
    {
        final Intent intent = new Intent(context, TourDetailActivity.class);
        intent.putExtra("tourName", tourId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // getExtras() is null for an intent with no extras, so this activity expects to be started
        // through getStartIntent.
        final TourDetailFragment tourDetlFrag = TourDetailFragment.newInstance(getIntent().getExtras().getInt("tourName"));
        transaction.replace(R.id.fragment_container, tourDetlFrag);
        transaction.commit();
        setTitle("Tour Detail");

        mTourId = getIntent().getIntExtra("tourName", 0);
    }

   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId())
		{
		// The request-info item is handled here; every other item goes to the superclass, whose
		// answer is returned.
		case R.id.menu_item_request_info:
			launchRequestInfoActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}

    public void launchRequestInfoActivity()
    {
        ActivityAnimationHelper.startActivity(this, TourInfoRequestActivity.getStartIntent(this));
    }
}
