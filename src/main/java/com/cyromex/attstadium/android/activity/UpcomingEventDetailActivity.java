/*
 * Shows one Event, passed as a Parcelable extra, in an UpcomingEventDetailFragment and reports
 * analytics for it. Analytics cover a view on first creation, a timed event from each resume to
 * the following pause, and events for sharing and for opening the tickets page. Each analytics
 * call uses the title with HTML markup removed through getPlainTextTitle. The action bar title
 * keeps the styled text Html.fromHtml produces. Sharing opens a ShareDialogFragment from the
 * options menu, and openTicketsURL is public so code outside this class can call it.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.ShareDialogFragment;
import com.cyromex.attstadium.android.fragment.UpcomingEventDetailFragment;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class UpcomingEventDetailActivity extends BaseActivity
{
    /** Intent extra key for the event this Activity shows. */
    public static final String EXTRA_UPCOMING_EVENT = "UPCOMING_EVENT";

    /**
     * Set in onCreate before any other use; the lifecycle, menu and share methods below all
     * dereference it.
     */
    private Event mEvent;

    /**
     * Create Intent to launch this Activity.
     * 
     * @param context the context in which you are working
     * @param event The Event this Activity should load details for
     * @return The Intent to start the Event Detail Activity
     */
    public static Intent getStartIntent(final Context context, final Event event)
    {
        final Intent intent = new Intent(context, UpcomingEventDetailActivity.class);
        intent.putExtra(EXTRA_UPCOMING_EVENT, event);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);

        // Read from the intent rather than savedInstance, so the same event is loaded again on
        // every create.
        mEvent = (Event) getIntent().getExtras().getParcelable(EXTRA_UPCOMING_EVENT);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final UpcomingEventDetailFragment fragment = UpcomingEventDetailFragment.newInstance(mEvent);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        setTitle(Html.fromHtml(mEvent.getTitle()));

        // savedInstance is null only on a first creation, so a rotation does not log another
        // detail view.
        if (savedInstance == null)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put(getString(R.string.analytics_event_detail), getPlainTextTitle());
            PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_events), params);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Track time on page for detail page visits.
        HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.analytics_timed_event_detail), getPlainTextTitle());
        // Paired with the end call in onPause under the same name and params, so each visible
        // stretch of the screen is timed on its own.
        PwAnalyticsModule.startTimedEventWithParameters(this, getString(R.string.analytics_timed_events), params);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Track time on page for detail page visits.
        HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.analytics_timed_event_detail), getPlainTextTitle());
        // Ends the timing started in onResume; both build identical params from the title, so the
        // two calls match.
        PwAnalyticsModule.endTimedEventWithParameters(this, getString(R.string.analytics_timed_events), params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean status;

        switch (item.getItemId())
        {
            case R.id.menu_item_share:
                shareEvent();
                status = true;
                break;

            default:
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;
    }

    private void shareEvent()
    {
        // The pattern gives weekday, short month, day and year, in the device's default locale
        // because no Locale is passed.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");
        DialogFragment shareFragment = ShareDialogFragment.newEventInstance(this, mEvent.getTitle(), mEvent.getTitle(), dateFormat.format(mEvent.getDate()), mEvent.getEventURL());
        shareFragment.show(getSupportFragmentManager(), "dialog");

        HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.analytics_share), getPlainTextTitle());
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_events), params);
    }

    public void openTicketsURL()
    {
        ActivityAnimationHelper.startActivity(this, GenericWebViewActivity.getStartIntent(this, mEvent.getTicketsURL()));
        HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.analytics_buy), getPlainTextTitle());
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_events), params);
    }

    private String getPlainTextTitle()
    {
        // Html.fromHtml turns markup and entities into styled text and toString drops the styling,
        // so for example "Rock &amp; Roll" becomes "Rock & Roll".
        String title = Html.fromHtml(mEvent.getTitle()).toString();
        return title;
    }

}
