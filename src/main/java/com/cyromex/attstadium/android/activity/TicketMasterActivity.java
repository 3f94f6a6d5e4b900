/*
 * Hosts a ticketing SDK screen. onCreate first configures and initializes the SDK through
 * AmgrGlobal and records success or failure with TmHelper. Only on a fresh start, and when
 * TmHelper.isSdkInitDone is true, does it add an AmgrSdkGatewayFragment with a launch_page
 * argument. The fragment reports back through onAmgrSdkEvent. Login events are written to the
 * debug log there, and every other event is ignored.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.TmHelper;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.ExperienceConfigWrapper;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.dranotix.amgr.sdk.objects.TmServiceParams;

public class TicketMasterActivity extends BaseActivity implements AmgrSdkGatewayFragment.OnAmgrSdkEventListener
{
    private static final String TAG = "TicketMasterActivity";

    /**
     * Starts TicketMasterActivity.
     *
     * @param context The context in which you are working.
     * @return The intent to start TicketMasterActivity.
     */
    public static Intent getStartIntent(final Context context)
    {
        final Intent intent = new Intent(context, TicketMasterActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        setTitle("TicketMaster");
        // Runs on every create, restores included, and before the isSdkInitDone check below, so
        // that check follows this attempt.
        initTicketMaster();

        // On a restore the fragment manager re-adds the earlier fragment itself, so adding another
        // here would stack a second copy.
        if (savedInstance == null && TmHelper.isSdkInitDone())
        {
            final AmgrSdkGatewayFragment fragment = AmgrSdkGatewayFragment.getInstance();
            final Bundle bundle = new Bundle();
            bundle.putString("launch_page", "all_events");
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onAmgrSdkEvent(AmgrSdkEvent amgrSdkEvent)
    {
        // Only login events are handled; any other event type falls through with no effect.
        if (amgrSdkEvent instanceof AmgrSdkLoginEvent)
        {
            final AmgrSdkLoginEvent loginEvent = (AmgrSdkLoginEvent)amgrSdkEvent;
            Log.d(TAG, String.format("Got Login Result, isSuccess = %s, email = '%s', AccountNumber = '%s', message = '%s'",
                    Boolean.toString(loginEvent.isSuccess),
                    loginEvent.email,
                    loginEvent.accountNumber,
                    loginEvent.message));
        }
    }

    private void initTicketMaster()
    {
        // Builds the SDK look and behaviour from app resources: action bar color, a launch
        // background, header text color, navigation and account link shown, verbose mode on, and
        // the team name string. The ExperienceConfigWrapper is built from a builder with no
        // options set.
        final AmgrConfig config = new AmgrConfig();
        config.setPrimaryColor(ContextCompat.getColor(this, R.color.actionbar_bg));
        config.setLaunchBackground(R.drawable.att102_android_attstadium_tours_background);
        config.setHeaderTextColor(R.color.black);
        config.setShowNavigation(true);
        config.setShowAccountLink(true);
        config.setVerboseMode(true);
        config.setTeamName(getResources().getString(R.string.cowboys_team_app));
        final ExperienceConfigWrapper.Builder builder = new ExperienceConfigWrapper.Builder();
        config.setExperienceConfigWrapper(builder.build());

        // Endpoint, key, id and help page address are fixed literals, so pointing at another
        // environment means editing them here.
        final TmServiceParams serviceParams = new TmServiceParams("https://oss.dranotix.com/api/v1",
                "cowboys",
                "YOUR_TICKETMASTER_APP_ID",
                "https://oss.dranotix.com/aps/cowboys/EN/faq/am/home page",
                3000);

        // An exception from initializeEx is caught and logged, and TmHelper is told the SDK is not
        // initialized, so the activity does not crash here.
        try
        {
            AmgrGlobal.initializeEx(this, config, serviceParams);
            TmHelper.setSdkInitialized(true);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
            TmHelper.setSdkInitialized(false);
        }
    }
}
