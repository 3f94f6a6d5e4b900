/*
 * Follows the app from MainActivity through the at-the-stadium screen to my tickets, then checks
 * its two buttons. One starts GenericWebViewActivity with the tickets login page URL. The other
 * opens TicketMasterActivity hosting an AmgrSdkGatewayFragment; clicking the fragment's second
 * child view makes the activity log a failed login result. Each step builds the next activity with
 * Robolectric from the intent the previous screen started.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** My tickets and the ticket account screen, reached from at the stadium. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @Before
    public void setUp() {
        StandInServer.startInProcess();
    }

    /** The app's start, its at-the-stadium button, then my tickets. */
    private static MyTicketsActivity openMyTickets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.atStadiumButton).performClick();
        // TestHost.next gives the activity started from MainActivity, cast to the expected screen,
        // so any other screen fails the cast.
        AtTheStadiumActivity atStadium = (AtTheStadiumActivity) TestHost.next(main);
        TestHost.runFor(300);
        atStadium.findViewById(R.id.myTicketsButton).performClick();
        Intent intent = shadowOf(atStadium).getNextStartedActivity();
        assertEquals(MyTicketsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so my tickets is built
        // here from the recorded intent.
        return Robolectric.buildActivity(MyTicketsActivity.class, intent).setup().get();
    }

    @Test
    public void myTicketsOpensTheWebLoginPage() throws Exception {
        MyTicketsActivity myTickets = openMyTickets();
        myTickets.findViewById(R.id.ticketsButton).performClick();
        Intent web = shadowOf(myTickets).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/tickets/my/login.html", web.getStringExtra("url"));
    }

    @Test
    public void ticketScreenShowsTheGatewayAndReceivesTheLoginEvent() throws Exception {
        MyTicketsActivity myTickets = openMyTickets();
        myTickets.findViewById(R.id.ticketManagerButton).performClick();
        Intent intent = shadowOf(myTickets).getNextStartedActivity();
        assertEquals(TicketMasterActivity.class.getName(), intent.getComponent().getClassName());
        TicketMasterActivity tickets = Robolectric.buildActivity(TicketMasterActivity.class, intent).setup().get();

        Fragment gateway = tickets.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(gateway instanceof AmgrSdkGatewayFragment);
        // all_events is the launch_page argument the activity hands to the gateway fragment.
        assertEquals("all_events", gateway.getArguments().getString("launch_page"));

        ((ViewGroup) gateway.getView()).getChildAt(1).performClick();
        ShadowLog.LogItem result = ShadowLog.getLogsForTag("TicketMasterActivity").get(0);
        // The log message doubles as the assertion message, so an unexpected log line shows up in
        // the failure.
        assertTrue(result.msg, result.msg.startsWith("Got Login Result, isSuccess = false"));
    }
}
