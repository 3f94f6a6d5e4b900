package com.cynetor.vnlocationservice;

import static com.cyromex.attstadium.android.TestHost.openMain;
import static org.junit.Assert.assertTrue;

import com.cynetor.vnshared.ui.MainFrame;
import com.cyromex.attstadium.android.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsListener;
import standin.StandInServer;

/** The venue SDK's analytics: events go over raw TCP to the environment's splunk host and port. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Test
    public void menuCommandEventArrivesAtTheCollector() throws Exception {
        final MainFrame frame = openMain(TestHost.stadiumMap());
        TestHost.menu(frame.getMainPanel(), "Guest Services");
        assertTrue(AnalyticsListener.received(), TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // the packet's values have their inner quotes written as '|'
                return AnalyticsListener.received().contains("action_param=\"{|name|:|guest_services|, |params|:{}}\"");
            }
        }));
    }
}
